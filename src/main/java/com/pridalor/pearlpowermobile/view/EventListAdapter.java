/*
 * Supplies the rows for an event list, inflating one of three row layouts for each item based on
 * the global view type and on whether the item is a day header. In list view the constructor
 * inserts a synthetic header item at each change of calendar day. It does this by appending the
 * headers to the caller's own list and then sorting that list with EventItemComparator, so where
 * the headers land depends on that comparator. getView reads the same list by position, which
 * means the adapter and its caller share one modified list. The fonts and formatters are built
 * once and reused for every row.
 */
package com.pridalor.pearlpowermobile.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.EventItem;
import com.pridalor.pearlpowermobile.model.EventItemComparator;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.util.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends ArrayAdapter<EventItem> {
	/**
	 * This is the same list object handed to the ArrayAdapter superclass, so header items added
	 * below also count toward the adapter's item count.
	 */
	List<EventItem> list;
	SimpleDateFormat timeFormat;
	SimpleDateFormat dayFormat;
	SimpleDateFormat mdyFormat;
	EventListView eventListView;	
	Calendar prevDate = null;
	Typeface font;
	
	public EventListAdapter(EventListView eventListView, List<EventItem> list) {
		super(Globals.currentActivity, R.layout.listrowalert, list);
		this.list = list;
		
		// Every formatter uses Locale.US, so day and month names are always English. Only the
		// day/month order in mdyFormat follows the device.
		timeFormat = new SimpleDateFormat("h:mm a", Locale.US);			
		dayFormat = new SimpleDateFormat("EEE", Locale.US);
		
		// The locale strings are compared exactly, so only en_US gets the month-first order. Any
		// other locale, including other English ones, gets the day-first order.
		if (Locale.getDefault().toString().equals(Locale.US.toString())) {
			mdyFormat = new SimpleDateFormat("MMM d yyyy", Locale.US);	
		} else {
			mdyFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
		}
		
    	this.eventListView = eventListView;
    	
    	// Headers are inserted only in list view. Month view renders every item with its own
    	// layout in getView.
    	if (Globals.eventListViewType == Types.ViewType.VIEW_LIST) {
       		List<EventItem> newItems = new ArrayList<EventItem>();
    		if (list.size() > 0) {
    			// if 1st element is not header row
    			EventItem firstEI = list.get(0);
    			if (firstEI != null) {
        			// A list whose first item is already a header is left as it is. This keeps a
        			// list that has already gone through this step from getting a second set of
        			// headers.
        			if (firstEI.headerRow == false) {
            			// Clears any stale header flag on the real events before they are
            			// regrouped.
            			for(EventItem ei:list){
            				ei.headerRow = false;
            			}    				
        				
        				// A new header is added whenever an event's Lib.cloneOnlyDate value
        				// differs from that of the previous header. Only consecutive events are
        				// grouped: days A, A, B give two headers (3 items become 5), but A, B, A
        				// give three.
        				Calendar prevDate = null;
        				for(EventItem ei:list){
        					// if not the same day
        					if (prevDate == null || prevDate.compareTo(Lib.cloneOnlyDate(ei.date)) != 0) {
        						// add a header row
        						EventItem newEI = new EventItem();
        						newEI.date = Lib.cloneOnlyDate(ei.date);
        						newEI.headerRow = true;
        						newItems.add(newEI);
        						prevDate = (Calendar) newEI.date.clone();
        					} else {
        						ei.headerRow = false;
        					}
        				}
        				
        				// The headers are appended at the end first, and the sort below moves them
        				// into position.
        				this.list.addAll(newItems);
        				
        				// Sorts the caller's list in place.
        				Collections.sort(list, new EventItemComparator());
        			}
    			}   			
     		}
    	}
		font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), "arial.ttf");
	}	
	
	/**
	 * convertView is not reused, so a fresh row is inflated on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
		View row = null;
		EventItem eventItem = list.get(position);
		try {
			// The month-view check comes before the header flag, so in month view every item uses
			// the month layout.
			if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
				row = inflater.inflate(R.layout.listroweventmonth, parent, false);
			} else if (eventItem.headerRow == false) {
				row = inflater.inflate(R.layout.listrowevent, parent, false);
			} else {
				row = inflater.inflate(R.layout.listroweventheader, parent, false);
			}
			if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
				TextView tv = (TextView) row.findViewById(R.id.eventListTimeTV);
				tv.setTypeface(font, Typeface.NORMAL);
				tv.setText(timeFormat.format(eventItem.date.getTime()));

				TextView titleTV = (TextView) row.findViewById(R.id.eventListTitleTV);
				titleTV.setTypeface(font, Typeface.BOLD);
				titleTV.setText(eventItem.title);

				// Owner takes precedence over attending. If neither is set, the layout's default
				// icon and color stay.
				if (eventItem.owner) {
					((ImageView) row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_owner);
					titleTV.setTextColor(Color.RED);
				} else if (eventItem.attending) {
					((ImageView) row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_attending);
					titleTV.setTextColor(eventListView.getResources().getColor(R.color.appDefaultColor));
					// Titles of attended events drop to normal weight, while owned and other
					// events stay bold.
					titleTV.setTypeface(font, Typeface.NORMAL);
				}
			} else if (eventItem.headerRow == false) {
				TextView tv = (TextView) row.findViewById(R.id.eventListTimeTV);					
				// The time is bold in list rows but normal in month rows.
				tv.setTypeface(font, Typeface.BOLD);
				tv.setText(timeFormat.format(eventItem.date.getTime()));
								
				TextView titleTV = (TextView) row.findViewById(R.id.eventListTitleTV);
				titleTV.setTypeface(font, Typeface.BOLD);
				titleTV.setText(eventItem.title);
				
				if (eventItem.owner) {
					((ImageView) row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_owner);
					titleTV.setTextColor(Color.RED);								
				} else if (eventItem.attending) {
					((ImageView) row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_attending);
					titleTV.setTextColor(eventListView.getResources().getColor(R.color.appDefaultColor));
					titleTV.setTypeface(font, Typeface.NORMAL);							
				}
			} else {				
				// Header rows show only the weekday and the formatted date of the synthetic item.
				TextView tv = (TextView) row.findViewById(R.id.eventListHeaderRowDayTV);
				tv.setTypeface(font, Typeface.BOLD);
				String dayInWeek = dayFormat.format(eventItem.date.getTime());
				tv.setText(dayInWeek);
				
				TextView dateTV = (TextView) row.findViewById(R.id.eventListHeaderRowDateTV);
				dateTV.setTypeface(font, Typeface.BOLD);
				String dateStr = mdyFormat.format(eventItem.date.getTime());
				dateTV.setText(dateStr);								
			}
		} catch (Throwable e){
		}
		// Any exception while binding is swallowed. The returned row may then be only partly
		// filled, or null if inflation failed.
		return row;
	}
}
