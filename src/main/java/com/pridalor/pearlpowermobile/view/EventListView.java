/*
 * Lists the user's events from the server and opens EventView to read one or add one. onResume
 * asks for the list once per created view. The reply is parsed into events, categories, the
 * reminder flag and the languages; these are kept in fields and passed on to EventView. showEvents
 * rebuilds the list from those fields whenever the mode or the picked day changes. Replies to
 * creating, changing, attending or inviting only trigger a new list request, so the list refreshes
 * after EventView's actions without this view parsing those replies.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.EventItem;
import com.pridalor.pearlpowermobile.model.EventItemComparator;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.StringSerializable;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.EventListMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's events. Month mode shows a calendar and the events of the day picked in it; list mode
 * shows every event under a header for its day. The mode is switched in the header and kept with
 * Globals.setEventListView.
 */
public class EventListView extends ExtFragment {
	/**
	 * Replaced as a whole by each list reply. showEvents filters and sorts a separate list, so
	 * this one keeps the server's order.
	 */
	List<EventItem> events = new ArrayList<EventItem>();
	/** The day picked in the calendar; a new event starts on it. */
	Calendar selectedDate = Lib.cloneOnlyDate(Calendar.getInstance());
	/**
	 * Matches eventCategoriesHideRows index by index. Both start empty so that openEvent can pass
	 * them before the first reply arrives.
	 */
	String[] eventCategories = new String[0];
	boolean[] eventCategoriesHideRows = new boolean[0];
	boolean remindersEnabled;
	/**
	 * Null when the reply has no Languages; openEvent then passes neither the languages nor the
	 * default language.
	 */
	ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
	HashMap<StringSerializable, StringSerializable> defaultLanguage;
	/**
	 * Makes onResume send the list request only once per created view. onCreateView sets it back,
	 * so a recreated view loads again.
	 */
	boolean firstOnResume = true;
	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		parentView = inflater.inflate(R.layout.vieweventlist, container, false);
		firstOnResume = true;

		Button backBtn = (Button) parentView.findViewById(R.id.eventListBackB);
		backBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				backBtnCB();
			}
		});
		Button modeBtn = (Button) parentView.findViewById(R.id.eventListModeB);
		modeBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				// showEvents reads Globals.eventListViewType, so it is called only after the
				// switch has been stored.
				Globals.setEventListView(getActivity(), Globals.eventListViewType == Types.ViewType.VIEW_MONTH
						? Types.ViewType.VIEW_LIST : Types.ViewType.VIEW_MONTH);
				showEvents();
			}
		});
		Button addBtn = (Button) parentView.findViewById(R.id.eventListAddB);
		addBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				openEvent(null);
			}
		});

		// The month calendar carries the id that Constants keeps for it.
		CalendarView monthView = new CalendarView(getActivity());
		// showEvents finds the calendar by this id to hide it in list mode, so the layout must not
		// reuse this id.
		monthView.setId(Constants.eventViewMonthViewId);
		monthView.setBackgroundResource(R.color.appDefaultColor);
		// The calendar opens on the day held in selectedDate, which is today when the view is
		// created.
		monthView.setDate(selectedDate.getTimeInMillis());
		// 300 dp is converted to pixels, so the calendar has the same physical height on screens
		// of any density.
		monthView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Lib.convertDpToPixel(getActivity(), 300)));
		monthView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// A cleared Calendar has zero hours, minutes and milliseconds, so showEvents can
				// match it against an event's date-only copy. month is zero-based, as in Calendar:
				// 2 means March.
				selectedDate = Calendar.getInstance();
				selectedDate.clear();
				selectedDate.set(year, month, dayOfMonth);
				showEvents();
			}
		});
		((LinearLayout) parentView.findViewById(R.id.eventListBodyLL)).addView(monthView, 0);

		listView = (ListView) parentView.findViewById(R.id.eventListLV);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventItem eventItem = (EventItem) parent.getItemAtPosition(position);
				// Day header rows, which the adapter adds in list mode, open nothing.
				if (!eventItem.headerRow) {
					openEvent(eventItem);
				}
			}
		});

		// Registered here and removed in onDestroyView, so replies are handled only while the view
		// exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, new IntentFilter("messageErrorIntent"));
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs on the way back from EventView. The flag stops that return from
		// sending another request, since the action replies already trigger one.
		if (firstOnResume) {
			firstOnResume = false;
			Lib.ShowProgress(getActivity());
			EventListMessage.send(getActivity());
			// The first visit shows the events' info page over the list.
			if (Globals.firstTimeEventListView && !Globals.hideInfoPage) {
				Bundle b = new Bundle();
				b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_EVENT_MSG));
				InfoView infoView = new InfoView();
				infoView.setArguments(b);
				FragmentUtil.add(infoView);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

	/** Opens EventView: read-only for an event, or the form for a new one on the picked day. */
	void openEvent(EventItem eventItem) {
		Bundle b = new Bundle();
		b.putSerializable("EventItem", eventItem);
		// false marks a new event, and EventView then opens the empty form.
		b.putBoolean("EventItemReadOnly", eventItem != null);
		b.putStringArray("EventCategories", eventCategories);
		b.putBooleanArray("EventCategoriesHideRows", eventCategoriesHideRows);
		// List mode has no picked day, so SelectedDate is left out and EventView uses its own
		// start.
		if (eventItem == null && Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
			// The picked day at the time of day it is now, so the form starts at a coming hour.
			Calendar day = Calendar.getInstance();
			// Only the year, month and day come from selectedDate; the hour and minute stay the
			// current ones. For example, picking a day while the clock shows 09:40 gives that day
			// at 09:40.
			day.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
			b.putSerializable("SelectedDate", day);
		}
		b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
		if (languages != null) {
			b.putSerializable("Languages", languages);
			b.putSerializable("DefaultLanguage", defaultLanguage);
		}
		EventView eventView = new EventView();
		eventView.setArguments(b);
		FragmentUtil.add(eventView);
	}

	/**
	 * Fills the list for the mode: every event in list mode, the picked day's events in month
	 * mode. The adapter gets a new list each time, since in list mode it adds its day headers to
	 * the list it is given.
	 */
	void showEvents() {
		boolean month = Globals.eventListViewType == Types.ViewType.VIEW_MONTH;
		// The calendar is shown only in month mode, and the mode button is labelled with the other
		// mode, the one it switches to.
		parentView.findViewById(Constants.eventViewMonthViewId).setVisibility(month ? View.VISIBLE : View.GONE);
		((Button) parentView.findViewById(R.id.eventListModeB)).setText(month ? R.string.EVENT_LIST_MODE_LIST_LBL : R.string.EVENT_LIST_MODE_MONTH_LBL);

		List<EventItem> shown = new ArrayList<EventItem>();
		for (EventItem ei : events) {
			// In month mode an event is kept only when its date, with the time cut off, equals
			// selectedDate exactly. For example, an event at 14:30 on the picked day becomes that
			// day at 00:00 and matches.
			if (!month || Lib.cloneOnlyDate(ei.date).compareTo(selectedDate) == 0) {
				shown.add(ei);
			}
		}
		// Sorted after filtering, so only the events that are shown get ordered.
		Collections.sort(shown, new EventItemComparator());
		listView.setAdapter(new EventListAdapter(this, shown));
		TextView emptyTV = (TextView) parentView.findViewById(R.id.eventListEmptyTV);
		// The empty text covers both an empty day in month mode and an empty account in list mode.
		emptyTV.setVisibility(shown.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/** An event as the server sends it, under the keys that EventView reads too. */
	static EventItem eventFromJson(JSONObject row) throws JSONException {
		EventItem ei = new EventItem();
		// EventId and DateTime are required: getInt and getString throw on a missing key, and the
		// exception goes to the caller. The other fields fall back to optString's empty string or
		// to the defaults given.
		ei.eventId = row.getInt("EventId");
		ei.title = row.optString("Title");
		// The server's DateTime passes through Lib twice: first to a local printable string, then
		// parsed into the date that showEvents compares by day.
		ei.date = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("DateTime")));
		ei.description = row.optString("Description");
		// A missing Type falls back to OTHER's value; Public falls back to 1, and Global and
		// Audience to 0.
		ei.type = Types.EventType.of(row.optInt("Type", Types.EventType.OTHER.getValue()));
		ei.category = row.optString("Category");
		ei.street = row.optString("Street");
		ei.city = row.optString("City");
		ei.state = row.optString("State");
		ei.zipCode = row.optString("ZipCode");
		ei.country = row.optString("Country");
		ei.telephone = row.optString("Telephone");
		ei.publicType = Types.EventPublicType.of(row.optInt("Public", 1));
		ei.globalType = Types.EventGlobalType.of(row.optInt("Global", 0));
		ei.audience = Types.EventAudienceType.of(row.optInt("Audience", 0));
		ei.numberOfInvitees = row.optInt("NumberOfInvitees");
		ei.numberOfAttendees = row.optInt("NumberOfAttendees");
		// Flags arrive as numbers: any positive value is true, while zero, a negative value or an
		// absent key is false.
		ei.owner = row.optInt("Owner") > 0;
		ei.attending = row.optInt("Attending") > 0;
		ei.reminder = row.optInt("Reminder") > 0;
		ei.createdByFirstName = row.optString("CreatedByFirstName");
		ei.createdByLastName = row.optString("CreatedByLastName");
		// The location is set only when both Lat and Lon are present and non-null; otherwise it is
		// left untouched.
		if (!row.isNull("Lat") && !row.isNull("Lon")) {
			ei.location = new Location("");
			ei.location.setLatitude(row.getDouble("Lat"));
			ei.location.setLongitude(row.getDouble("Lon"));
		}
		return ei;
	}

	/** A JSON object of strings as the map that SendView takes. */
	static HashMap<StringSerializable, StringSerializable> toMap(JSONObject obj) {
		HashMap<StringSerializable, StringSerializable> hm = new HashMap<StringSerializable, StringSerializable>();
		// Every key is copied, and optString turns values that are not strings into their string
		// form.
		Iterator<String> iter = obj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			hm.put(new StringSerializable(key), new StringSerializable(obj.optString(key)));
		}
		return hm;
	}

	private void handleMsg(int msgType, JSONObject responseObj) throws JSONException {
		int status = responseObj.getInt("Status");
		// Replies of the other handled types carry no list. A successful one only triggers a fresh
		// list request, whose reply comes back through this method.
		if (msgType != Constants.MsgTypeEventList) {
			// An event was created, changed, attended or shared: the list is asked for again.
			if (status == 1) {
				EventListMessage.send(getActivity());
			}
			return;
		}
		// Removed only for the list reply, since the list requests sent after actions run without
		// a progress view.
		Lib.RemoveProgress();
		if (status != 1) {
			// Text is used when it is present and non-null; otherwise the generic network message
			// is shown.
			String text = responseObj.isNull("Text") ? getString(R.string.NETWORK_ERROR_MSG) : responseObj.getString("Text");
			Lib.ShowSimpleAlertDialog(getActivity(), null, text, getString(R.string.OK_LBL));
			return;
		}
		// Built anew for each reply, so events that no longer come from the server drop out.
		events = new ArrayList<EventItem>();
		JSONArray rows = responseObj.getJSONArray("Events");
		for (int i = 0; i < rows.length(); i++) {
			events.add(eventFromJson(rows.getJSONObject(i)));
		}
		// Categories is required. Each entry's Category gives a name, and a positive HideRows sets
		// the flag at the same index.
		JSONArray categories = responseObj.getJSONArray("Categories");
		eventCategories = new String[categories.length()];
		eventCategoriesHideRows = new boolean[categories.length()];
		for (int i = 0; i < categories.length(); i++) {
			eventCategories[i] = categories.getJSONObject(i).getString("Category");
			eventCategoriesHideRows[i] = categories.getJSONObject(i).optInt("HideRows") > 0;
		}
		remindersEnabled = responseObj.optInt("RemindersEnabled") == 1;
		// Cleared before parsing, so a reply without Languages does not keep the languages of an
		// earlier reply.
		languages = null;
		defaultLanguage = null;
		if (!responseObj.isNull("Languages")) {
			languages = new ArrayList<HashMap<StringSerializable, StringSerializable>>();
			JSONArray langs = responseObj.getJSONArray("Languages");
			for (int i = 0; i < langs.length(); i++) {
				languages.add(toMap(langs.getJSONObject(i)));
			}
			// DefaultLanguage is read only when Languages is present, and in that case it is
			// required.
			defaultLanguage = toMap(responseObj.getJSONObject("DefaultLanguage"));
		}
		// The list is redrawn from the new fields in the current mode.
		showEvents();
	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			switch (msgType) {
			case Constants.MsgTypeEventList:
			case Constants.MsgTypeNewEvent:
			case Constants.MsgTypeEventAttend:
			case Constants.MsgTypeEventModify:
			case Constants.MsgTypeEventInvite:
				try {
					String jsonStr = intent.getStringExtra("msgMsg");
					// A reply with no msgMsg is skipped.
					if (jsonStr != null) {
						handleMsg(msgType, new JSONObject(jsonStr));
					}
				} catch (JSONException e) {
				}
				break;
			}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a failed list request is reported; errors for the action message types are not
			// handled here.
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeEventList) {
				if (NmApplication.isActivityVisible()) {
					Lib.RemoveProgress();
					Lib.ShowErrorAlertDialog(null, false);
				}
				else {
					// The inherited pendingPop flag is set in place of a dialog while the activity
					// is hidden.
					pendingPop = true;
				}
			}
		}
	};
}
