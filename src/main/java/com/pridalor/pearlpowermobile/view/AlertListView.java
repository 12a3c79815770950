/*
 * Loads the alert list when its view is created and keeps it in step with replies that arrive as
 * local broadcasts. onCreateView registers three receivers, shows progress and sends the list
 * request. onMsgReceive passes list, retrieve and background replies to handleMsg, which either
 * rebuilds alertItems or marks one item read, then sets a fresh AlertAdapter over that same list.
 * onMsgProgress switches the progress view to its retry forms, and onMsgError shows the error
 * dialog or sets pendingPop. All receivers are unregistered in onDestroyView.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtListFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.AlertItem;
import com.pridalor.pearlpowermobile.model.AlertItemComparator;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.AlertListMessage;
import com.pridalor.pearlpowermobile.model.message.RetrieveAlertMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The user's alerts (msgType 19), newest first, unread ones in bold. With the argument
 * "alertsTitleFilter" (Tips) only the alerts whose title holds that text are listed. A tap fetches
 * the alert (msgType 8), which StartupScreen shows; an alert that arrives while the list is open
 * (msgType 30 with RefreshAlerts) reloads it.
 */
public class AlertListView extends ExtListFragment
{
	/**
	 * When null, every alert is listed under the Alerts title; otherwise only alerts whose title
	 * contains this text are listed, under the Tips title.
	 */
	private String titleFilter = null;
	/**
	 * Backs the adapter directly. handleMsg clears and refills it, and a tap looks an alert up by
	 * row position, so its order must match the rows shown.
	 */
	private ArrayList<AlertItem> alertItems = new ArrayList<AlertItem>();
	/**
	 * Loaded once per view from assets and reused for the title and for every row.
	 */
	private Typeface font;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		parentView = inflater.inflate(R.layout.listviewalert, container, false);

		font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");

		if (getArguments() != null)
		{
			titleFilter = getArguments().getString("alertsTitleFilter");
		}

		TextView tv = (TextView) parentView.findViewById(R.id.alertListTitleTV);
		tv.setText(getString(titleFilter == null ? R.string.ALERTS_TITLE : R.string.TIPS_TITLE));
		tv.setTypeface(font);

		Button backBtn = (Button) parentView.findViewById(R.id.alertListBackB);
		backBtn.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				backBtnCB();
			}
		});

		// Registered before the list request goes out, so the reply is caught however soon it
		// comes.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, new IntentFilter("messageProgressIntent"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, new IntentFilter("messageErrorIntent"));

		Lib.ShowProgress(getActivity());
		AlertListMessage.send(getActivity());

		// The info page is added only when both flags allow it; nothing in this view clears
		// Globals.firstTimeAlertListView.
		if (Globals.firstTimeAlertListView && !Globals.hideInfoPage)
		{
			Bundle b = new Bundle();
			b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_ALERT_MSG));
			InfoView infoView = new InfoView();
			infoView.setArguments(b);
			FragmentUtil.add(infoView);
		}

		return parentView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Matches the registration in onCreateView, so each creation of the view adds exactly one
		// set of receivers.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Lib.ShowProgress(getActivity());
		// position indexes alertItems in the order the adapter shows it. The reply comes back as
		// MsgTypeRetrieveAlert, and handleMsg then marks that item read.
		RetrieveAlertMessage.send(getActivity(), alertItems.get(position).alertId, true, false);
	}

	/**
	 * A reply without Status is a network error; any status but 1 shows Text, or the network error
	 * text when there is none.
	 */
	private void handleMsg(int msgType, JSONObject obj)
	{
		int status;
		try
		{
			// Status is read first, so a reply without it stops here, even a background one.
			status = obj.getInt("Status");
		}
		catch (JSONException e)
		{
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), getString(R.string.NETWORK_ERROR_MSG), getString(R.string.OK_LBL));
			return;
		}

		// Background replies are handled before the status check, so their status never raises a
		// dialog. Only RefreshAlerts equal to 1 reloads the list, and that reload shows no
		// progress view.
		if (msgType == Constants.MsgTypeRetrieveAlertBackground)
		{
			// An alert arrived while the list is open
			if (obj.optInt("RefreshAlerts") == 1)
			{
				AlertListMessage.send(getActivity());
			}
			return;
		}

		if (status != 1)
		{
			// RetrieveAlert's failure is shown by StartupScreen
			if (msgType == Constants.MsgTypeAlertList)
			{
				// isNull is true both when Text is absent and when it is JSON null.
				Lib.ShowSimpleAlertDialog(getActivity(), obj.isNull("Text") ? getString(R.string.NETWORK_ERROR_MSG) : obj.optString("Text"));
			}
			return;
		}

		try
		{
			if (msgType == Constants.MsgTypeAlertList)
			{
				JSONArray alerts = obj.getJSONArray("Alerts");
				// Cleared before parsing. If an entry fails part way, the list keeps only the
				// items read so far, and the catch skips resetting the adapter.
				alertItems.clear();
				for (int i = 0; i < alerts.length(); i++)
				{
					JSONObject alert = alerts.getJSONObject(i);
					AlertItem item = new AlertItem();
					item.alertId = alert.getInt("AlertId");
					item.title = alert.getString("Title");
					item.text = alert.optString("Text");
					item.createDate = Calendar.getInstance();
					// serverDateTimeToDate may throw ParseException, which ends the loop through
					// the catch below.
					item.createDate.setTime(Lib.serverDateTimeToDate(alert.getString("CreateDate")));
					item.status = Types.AlertStatusType.of(alert.optInt("Status"));
					// contains is case-sensitive: with the filter "Tip", a title "Daily Tip" is
					// kept and "tips for today" is not.
					if (titleFilter == null || item.title.contains(titleFilter))
					{
						alertItems.add(item);
					}
				}
				Collections.sort(alertItems, new AlertItemComparator());
				// UnreadCount comes from the reply as a whole, not from the filtered items, and is
				// stored as text.
				Globals.sUnreadAlerts = String.valueOf(obj.getInt("UnreadCount"));
			}
			else
			{
				// The alert that was read
				int alertId = obj.getInt("AlertId");
				// Every item with the id is marked read; an id that is not in the list changes
				// nothing.
				for (AlertItem item : alertItems)
				{
					if (item.alertId == alertId)
					{
						item.status = Types.AlertStatusType.READ;
					}
				}
			}
			// A new adapter over the same list redraws the rows for both reply kinds. The empty
			// label shows when the server or the filter left no items.
			setListAdapter(new AlertAdapter());
			parentView.findViewById(R.id.emptyListTV).setVisibility(alertItems.size() == 0 ? View.VISIBLE : View.GONE);
		}
		catch (JSONException | ParseException e)
		{
		}
	}

	/** Title and date of each alert; the unread ones in bold. */
	private class AlertAdapter extends ArrayAdapter<AlertItem>
	{
		AlertAdapter()
		{
			super(getActivity(), R.layout.listviewalertrow, alertItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so the title, weight and date are set on every call and a reused
			// row shows none of its old values.
			View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.listviewalertrow, parent, false);
			AlertItem item = getItem(position);
			TextView titleTV = (TextView) row.findViewById(R.id.alertRowTitleTV);
			titleTV.setText(item.title);
			titleTV.setTypeface(font, item.status == Types.AlertStatusType.UNREAD ? Typeface.BOLD : Typeface.NORMAL);
			TextView dateTV = (TextView) row.findViewById(R.id.alertRowDateTV);
			// A new formatter is built per row, using the device's default locale and time zone,
			// with a 12-hour clock and an AM/PM marker.
			dateTV.setText(new SimpleDateFormat("MM-dd-yyyy hh:mm a").format(item.createDate.getTime()));
			return row;
		}
	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);

			if (messageType == Constants.MsgTypeAlertList || messageType == Constants.MsgTypeRetrieveAlert || messageType == Constants.MsgTypeRetrieveAlertBackground)
			{
				try
				{
					if (messageType == Constants.MsgTypeAlertList)
					{
						// Progress is removed only for the list reply; retrieve replies leave it
						// in place for StartupScreen, which shows those alerts.
						Lib.RemoveProgress();
					}
					String msg = intent.getStringExtra("msgMsg");
					if (msg != null)
					{
						// Any exception, including malformed JSON, is dropped here, so a bad reply
						// leaves the list as it was.
						handleMsg(messageType, new JSONObject(msg));
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);

			if (messageType == Constants.MsgTypeAlertList || messageType == Constants.MsgTypeRetrieveAlert)
			{
				// A missing progress type counts as RETRY2, and every type other than RETRY1 shows
				// the RETRY2 view.
				Types.ProgressViewType type = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));

				if (type == Types.ProgressViewType.PROGRESS_RETRY1)
				{
					Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
				}
				else
				{
					Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
				}
			}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);

			if (messageType == Constants.MsgTypeAlertList || messageType == Constants.MsgTypeRetrieveAlert)
			{
				// Only a visible activity gets the error dialog and loses its progress view;
				// otherwise only pendingPop is set.
				if (NmApplication.isActivityVisible())
				{
					Lib.RemoveProgress();
					Lib.ShowErrorAlertDialog(null, false);
				}
				else
				{
					pendingPop = true;
				}
			}
		}
	};
}
