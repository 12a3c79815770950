/*
 * Holds one event as public fields, finds an event by id in a list, and turns objects into bytes
 * and back. Default Java serialization skips the location field because it is transient.
 * serializeObject instead writes its latitude and longitude as two doubles after the object, and
 * deserializeObject reads them back in that same order.
 */
package com.pridalor.pearlpowermobile.model;

import android.location.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

// Class for storing Event details
public class EventItem implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public boolean headerRow;	
	public int eventId;
	public String category;
	public Types.EventType type;
	public Types.EventAudienceType audience;
	public Types.EventPublicType publicType;
	public Types.EventGlobalType globalType;
	public String title;
	public String description;
	public String street;
	public String city;
	public String state;
	public String zipCode;
	public String country;
	public String telephone;
	public Calendar date;
	public int numberOfAttendees;
	public int numberOfInvitees;
	public boolean owner;
	public boolean attending;
	public String createdByFirstName;
	public String createdByLastName;
	public boolean isSelected;
	public boolean reminder;
	
	public transient Location location = null;
	
	/**
	 * Scans the list in order and returns the first item whose eventId matches. Returns null when
	 * none matches or the list is empty.
	 */
	public static EventItem getEventItemById(List<EventItem> eventItemList, int id) {
		for(EventItem item : eventItemList) {
			if(item.eventId == id)
				return item;
		}
		return null;
	}

	/**
	 * Writes o, then this item's latitude and longitude, or 0.0 twice when location is null, so
	 * the reader always finds two doubles. Returns null on IOException.
	 */
	public byte[] serializeObject(Object o) {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
	    try {
	        ObjectOutput out = new ObjectOutputStream(bos);   
	        out.writeObject(o);
	        if(this.location != null) {
	        	out.writeDouble(location.getLatitude());
		        out.writeDouble(location.getLongitude());
	        }
	        else {
	        	out.writeDouble(0.0);
		        out.writeDouble(0.0);
	        }
	        out.close();  
	        return bos.toByteArray();
	    } catch(IOException e) {
	        return null;
	    }
	}

	/**
	 * Reads in the order serializeObject wrote: the object, then two doubles into a new Location
	 * with an empty provider. A stored 0.0 pair comes back as a Location at 0,0 rather than null.
	 * A read failure returns null.
	 */
	public Object deserializeObject(byte[] b) {
	    try {
	        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
	        Object object = in.readObject();
	        this.location = new Location("");
        	this.location.setLatitude(in.readDouble());
	        this.location.setLongitude(in.readDouble());
	        in.close(); 
	        return object;
	    } catch(ClassNotFoundException cnfe) {
	    }
	    catch(IOException ioe) {
	    }
	    return null;
	}
}
