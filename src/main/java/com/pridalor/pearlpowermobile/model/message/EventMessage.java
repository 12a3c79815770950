/*
 * Serializes an event for creation and lends putEvent to EventModifyMessage, so both requests
 * carry identical fields and only the message type differs.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.EventItem;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a new event from the event form.
 */
public class EventMessage {

	public static void send(EventItem eventItem) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeNewEvent);
		try { putEvent(msg, eventItem); } catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeNewEvent, msg);
	}

	/**
	 * The event's fields under the names the server's replies use. DateTime goes in the server's
	 * form, "yyyy-MM-dd HH:mm:ss" in UTC; the type is left out while the form has none.
	 */
	static void putEvent(JSONObject msg, EventItem eventItem) throws JSONException {
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, out of
		// any shared state; pinning UTC means 18:00 local time at UTC+2 goes out as 16:00.
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		msg.put("EventId", eventItem.eventId);
		msg.put("Title", eventItem.title);
		msg.put("DateTime", serverFormat.format(eventItem.date.getTime()));
		msg.put("Description", eventItem.description);
		// The form may leave type null; the key is then absent rather than sent with a made-up
		// value.
		if (eventItem.type != null) {
			msg.put("Type", eventItem.type.getValue());
		}
		msg.put("Category", eventItem.category);
		msg.put("Street", eventItem.street);
		msg.put("City", eventItem.city);
		msg.put("State", eventItem.state);
		msg.put("ZipCode", eventItem.zipCode);
		msg.put("Country", eventItem.country);
		msg.put("Telephone", eventItem.telephone);
		// publicType, globalType, audience and date must be non-null here: each is dereferenced,
		// and a NullPointerException is not caught by the JSONException handler in send.
		msg.put("Public", eventItem.publicType.getValue());
		msg.put("Global", eventItem.globalType.getValue());
		msg.put("Audience", eventItem.audience.getValue());
	}
}
