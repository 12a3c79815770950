/*
 * Orders events by date, earliest first, comparing milliseconds. Both items need a non-null date,
 * or compare throws.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.Comparator;

//Class used to sort EventItem details by date
public class EventItemComparator implements Comparator<EventItem> {
	@Override
	public int compare(EventItem e1, EventItem e2) {
	    if(e1.date.getTimeInMillis() > e2.date.getTimeInMillis()){
	        return 1;
	    } else if(e1.date.getTimeInMillis() < e2.date.getTimeInMillis()){
	        return -1;
	    } else{
	        return 0;
	    }
	}
}
