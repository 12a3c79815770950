/*
 * Shows the user's members by name and opens the invitation view with them. onCreateView registers
 * three receivers, shows a progress view and requests the member list. The receive broadcast
 * parses the reply into sorted MemberItems and the reminder flag, which inviteCB later passes to
 * SendView. The progress broadcast switches to one of two retry progress views, and the error
 * broadcast reports a failure. Every receiver ignores other message types, and all three are
 * removed in onDestroyView.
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

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.MemberItem;
import com.pridalor.pearlpowermobile.model.MemberItemComparator;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.MemberListMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's members, as the server lists them. Invite opens SendView in member mode with them, to
 * invite a new person or one of these members.
 */
public class MemberListView extends ExtFragment {

	/**
	 * Static, so the font created in the latest onCreateView is shared by all instances and can be
	 * reached from other classes.
	 */
	public static Typeface font;
	/**
	 * Empty until the first reply, so pressing Invite before then passes an empty list.
	 */
	ArrayList<MemberItem> members;
	boolean remindersEnabled; // Are Reminders enabled for the Account?

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		parentView = inflater.inflate(R.layout.viewmemberlist, container, false);

		// Reset on every view creation, so a recreated view neither shows nor passes members from
		// before its own reply.
		members = new ArrayList<MemberItem>();
		remindersEnabled = false;
		font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");

		TextView tv = (TextView) parentView.findViewById(R.id.memberListTitleTV);
		tv.setTypeface(font, Typeface.BOLD);

		Button inviteBtn = (Button) parentView.findViewById(R.id.memberListInviteBtn);
		inviteBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				inviteCB();
			}
		});

		// Register our Broadcaster
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);

		iff = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff);

		iff = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff);

		// First visit shows the info page over this view
		if (Globals.firstTimeMemberListView && !Globals.hideInfoPage) {
			Bundle b = new Bundle();
			b.putString(Constants.infoViewMsgStr, getString(R.string.INFO_VIEW_MEMBER_MSG));
			InfoView infoView = new InfoView();
			infoView.setArguments(b);
			FragmentUtil.add(infoView);
		}

		Lib.ShowProgress(getActivity());
		// The reply comes back through onMsgReceive, which removes this progress view.
		MemberListMessage.send();

		return parentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

	// Open the invitation with the members to choose from
	void inviteCB() {
		Bundle b = new Bundle();
		// SendView takes its mode from this int, here the member mode.
		b.putInt(Constants.memberTemplateViewType, Types.SendType.MEMBER.getValue());
		b.putBoolean(Constants.memberTemplateViewRemindersEnabled, remindersEnabled);
		// The list is put in the Bundle as it is. handleMsg later assigns a new list to members
		// instead of changing this one, so a later reply leaves what was passed here unchanged.
		b.putSerializable(Constants.memberSendMembers, members);

		SendView sendView = new SendView();
		sendView.setArguments(b);
		FragmentUtil.add(sendView);
	}

	private void handleMsg(JSONObject responseObj) {
		int status;
		try {
			// A missing or non-numeric Status counts as 0, which is treated as a failure.
			status = responseObj.getInt("Status");
		} catch (JSONException e) {
			status = 0;
		}
		if (status != 1) {
			// Text is shown when it is present and non-null; otherwise the generic network message
			// is shown.
			String msgStr = responseObj.isNull("Text") ? getString(R.string.NETWORK_ERROR_MSG) : responseObj.optString("Text");
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG),
					msgStr, getString(R.string.OK_LBL));
			return;
		}

		// Only exactly 1 enables reminders, and an absent key reads as 0.
		remindersEnabled = responseObj.optInt("RemindersEnabled") == 1;

		ArrayList<MemberItem> newMembers = new ArrayList<MemberItem>();
		try {
			// MemberId is required in each row. A row that fails stops the loop, but the rows
			// parsed before it are still sorted and shown.
			JSONArray rows = responseObj.getJSONArray("Members");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				MemberItem memberItem = new MemberItem();
				memberItem.memberId = row.getInt("MemberId");
				// Null values are skipped, so these fields are not assigned here, and the name
				// list below handles missing names.
				if (!row.isNull("FirstName")) {
					memberItem.firstName = row.getString("FirstName");
				}
				if (!row.isNull("LastName")) {
					memberItem.lastName = row.getString("LastName");
				}
				if (!row.isNull("Email")) {
					memberItem.email = row.getString("Email");
				}
				if (!row.isNull("Telephone")) {
					memberItem.telephone = row.getString("Telephone");
				}
				if (!row.isNull("Role")) {
					memberItem.role = row.getInt("Role");
				}
				newMembers.add(memberItem);
			}
		} catch (JSONException e) {
		}

		// Sort the members for a more logical processing
		Collections.sort(newMembers, new MemberItemComparator());
		// Assigned after sorting, so inviteCB passes the same order that the list shows.
		members = newMembers;

		List<String> names = new ArrayList<String>();
		for (MemberItem memberItem : members) {
			// A missing name becomes empty; a member with only a last name therefore shows a
			// leading space.
			names.add((memberItem.firstName == null ? "" : memberItem.firstName) + " "
					+ (memberItem.lastName == null ? "" : memberItem.lastName));
		}
		ListView lv = (ListView) parentView.findViewById(R.id.memberListLV);
		// Row i shows members.get(i), because names is built in the same order.
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.viewsendtemplatelistrow, names));

		TextView emptyTv = (TextView) parentView.findViewById(R.id.memberListEmptyTV);
		emptyTv.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/////MESSAGES CALLBACKS/////////////////////
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeMemberList) {
				try {
					// Removed before parsing, so the progress view is cleared even when the reply
					// is missing or malformed.
					Lib.RemoveProgress();
					String jsonStr = intent.getStringExtra("msgMsg");
					if (jsonStr != null) {
						handleMsg(new JSONObject(jsonStr));
					}
				} catch (Exception e) {
				}
			}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeMemberList) {
				// A missing progress type falls back to RETRY2, and any value other than RETRY1
				// shows the second retry view.
				Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
				if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
					Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
				} else {
					Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
				}
			}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeMemberList) {
				if (NmApplication.isActivityVisible()) {
					Lib.RemoveProgress();
					Lib.ShowErrorAlertDialog(null, false);
				} else {
					// No dialog is shown while the activity is hidden; the inherited pendingPop
					// flag is set instead.
					pendingPop = true;
				}
			}
		}
	};
}
