/*
 * Drives the app's invitation flows end to end under Robolectric, against the server that server()
 * returns. The flows covered are an invitation from an event, an invitation from the member list
 * and a video share, plus the refusals of bad input and of an empty recipient list. Each test
 * opens a SendView through a helper, taps through the recipient, template, method and reminder
 * steps, and then reads what the server recorded through recorded() and the event's Invitees
 * array. Before each test, home() counts both lists. forgetInvitations() trims them back to those
 * counts, because the server's data outlives one test.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.model.EventItem;
import com.pridalor.pearlpowermobile.view.EventListView;
import com.pridalor.pearlpowermobile.view.EventView;
import com.pridalor.pearlpowermobile.view.MainView;
import com.pridalor.pearlpowermobile.view.MemberListView;
import com.pridalor.pearlpowermobile.view.SendView;
import com.pridalor.pearlpowermobile.view.VideoListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InviteTest extends AppTestBase {

	/**
	 * Account JSON from signIn(), used to look up this user's invitations list on the server.
	 */
	JSONObject account;
	/**
	 * The Invitees array of event 1 in the server's data. The tests read it after sending and
	 * expect the new invitee at its end, so it must be the array the server itself appends to.
	 */
	JSONArray invitees;
	/**
	 * Counts taken before each test. Tests compare against them to prove nothing was recorded, and
	 * forgetInvitations() trims back to them.
	 */
	int inviteesBefore;
	int invitationsBefore;

	@Before
	public void home() throws Exception {
		// Must run before invitations() is first called, since that lookup needs the account.
		account = signIn();
		// Event 1 is the one openEventInvitation() taps; findEvent returns null if the server has
		// no such event, and this line would then throw.
		invitees = findEvent(1).getJSONArray("Invitees");
		inviteesBefore = invitees.length();
		invitationsBefore = invitations().length();
	}

	/** Leaves the stand-in's event and invitation records as they were, for the other tests. */
	@After
	public void forgetInvitations() throws Exception {
		// Removes from the end only, so entries that existed before the test stay. For example,
		// with 2 before and 3 now, one pass removes the third.
		while (invitees.length() > inviteesBefore) {
			invitees.remove(invitees.length() - 1);
		}
		// Each pass fetches the list again through invitations().
		while (invitations().length() > invitationsBefore) {
			invitations().remove(invitations().length() - 1);
		}
	}

	/**
	 * Linear scan of the server's Events array by EventId. It returns null when nothing matches,
	 * and callers do not check for that.
	 */
	private JSONObject findEvent(int eventId) throws Exception {
		JSONArray events = server().data.getJSONObject("events").getJSONArray("Events");
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).getInt("EventId") == eventId) {
				return events.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Any exception becomes an IllegalStateException, so callers, including the waitUntil
	 * conditions, need not declare checked exceptions.
	 */
	private JSONArray invitations() {
		try {
			return server().userList(account, "invitations");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The template list once it shows this many rows; the templates' reply builds a new list view. */
	private ListView templateList(int rows) {
		waitUntil(() -> {
			ListView list = (ListView) find(R.id.templateList);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
		});
		// Looks the list up again instead of keeping the view from the condition, for the reason
		// given above.
		return (ListView) find(R.id.templateList);
	}

	/** Waits for the next recorded invitation. */
	private JSONObject recorded() throws Exception {
		// Waits until the count grows past the count taken before the test. If a test records more
		// than one invitation, only the last is returned.
		waitUntil(() -> invitations().length() > invitationsBefore);
		return invitations().getJSONObject(invitations().length() - 1);
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private void type(int id, String text) {
		((EditText) find(id)).setText(text);
	}

	/** Home, Events, the demo user's own event, its Invitees button. */
	private SendView openEventInvitation() throws Exception {
		startApp();
		waitForTop(MainView.class);
		tap(find(R.id.iconEventsTV));
		EventListView list = waitForTop(EventListView.class);
		ListView lv = (ListView) list.getView().findViewById(R.id.eventListLV);
		// The event rows come from a reply, so clicking is held back until the adapter has at
		// least one item.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// Header rows are skipped. Every row whose eventId is 1 is clicked, with the position
		// passed as both position and id.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			EventItem item = (EventItem) lv.getAdapter().getItem(i);
			if (!item.headerRow && item.eventId == 1) {
				lv.performItemClick(null, i, i);
			}
		}
		waitForTop(EventView.class);
		// performClick rather than tap().
		find(R.id.eventSendButtonInvitees).performClick();
		return waitForTop(SendView.class);
	}

	/** Home, Members (its list shown), Invite. */
	private SendView openMemberInvitation() throws Exception {
		startApp();
		waitForTop(MainView.class);
		tap(find(R.id.iconMembersIV));
		MemberListView members = waitForTop(MemberListView.class);
		ListView lv = (ListView) members.getView().findViewById(R.id.memberListLV);
		waitUntil(() -> lv.getAdapter() != null);
		// Confirms the member list has loaded the server's three members in order before Invite is
		// pressed.
		assertEquals("Carl Adams", lv.getAdapter().getItem(0));
		assertEquals(3, lv.getAdapter().getCount());
		find(R.id.memberListInviteBtn).performClick();
		return waitForTop(SendView.class);
	}

	/** The member list of SendView, shown by its Member List button. */
	private ListView memberList() {
		// row() walks drawn child views, not adapter items, so the wait is for children, not just
		// an adapter.
		tap(find(R.id.ViewSendButtonMemberList));
		waitUntil(() -> find(R.id.memberList) != null && ((ListView) find(R.id.memberList)).getChildCount() > 0);
		return (ListView) find(R.id.memberList);
	}

	/**
	 * Finds the first drawn row whose texts include the given one. Off-screen rows are not
	 * searched, and a miss fails with every text in the list.
	 */
	private View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(lv));
	}

	@Test
	public void fromAnEventInviteANewPersonByEmailAndText() throws Exception {
		openEventInvitation();
		type(R.id.firstNameTEId, "Robin");
		type(R.id.lastNameTEId, "Hood");
		type(R.id.emailTEId, "robin@example.com");
		type(R.id.telephoneTEId, "5550199");
		tap(find(R.id.ButtonSend));
		// Both an e-mail and a telephone: the method is asked, then the reminder
		tap(find(R.id.viewInvitationSendByBtn3));
		assertEquals("When should we remind Robin Hood?", ((TextView) find(R.id.viewInvitationReminderTV)).getText().toString());
		// Reminder button 3 leads to a ReminderScheduleDateTime being recorded; reminder button 4
		// in the member test leads to none.
		tap(find(R.id.viewInvitationReminderBtn3));

		JSONObject inv = recorded();
		assertEquals("event", inv.getString("Type"));
		assertEquals(3, inv.getInt("Method"));
		assertTrue(inv.has("ReminderScheduleDateTime"));
		JSONObject to = inv.getJSONArray("Recipients").getJSONObject(0);
		assertEquals("Robin Hood robin@example.com 5550199", to.getString("FirstName") + " " + to.getString("LastName") + " "
				+ to.getString("Email") + " " + to.getString("Telephone"));
		// The new person is appended to event 1's Invitees as well as recorded as an invitation.
		assertEquals("Robin Hood", invitees.getJSONObject(invitees.length() - 1).getString("Name"));

		// The phone sends the text itself, telling the user so the first time only
		waitUntil(() -> latestDialogText().contains("usual text message rates"));
		SmsManager sms = SmsManager.getDefault();
		// Robolectric's SmsManager shadow keeps the last text the app sent, so destination and
		// body can be checked without a phone.
		assertEquals("5550199", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().startsWith("Hi Robin, Dana Demo invites you to \"Opportunity meeting\""));
		// The first-time flag is already cleared while the notice is still showing.
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeSendSmsStr", true));
		// button1 is the dialog's positive button; idle() then lets the confirmation dialog
		// appear.
		latestDialog().findViewById(android.R.id.button1).performClick();
		idle();
		assertTrue(latestDialogText().startsWith("Your invitation to Robin Hood was sent."));
		// The invitation and its event are closed; a later Back reaches only the list
		waitForTop(EventListView.class);
		// Simulates Back by broadcasting the local action backKeyIntent.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("backKeyIntent"));
		idle();
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void fromMembersInviteAMemberWithAPreviewedTemplate() throws Exception {
		openMemberInvitation();
		// radio0 in a member's row selects that member as recipient, which brings up the template
		// list.
		row(memberList(), "Ann Baker").findViewById(R.id.radio0).performClick();
		ListView templates = templateList(5);
		idle();
		// Checks the first templates and their order; the message shows the whole list if it
		// fails.
		assertTrue(texts(templates).toString(), texts(templates).toString().startsWith("[Prospects, A new opportunity, Try the products, Team"));
		row(templates, "A new opportunity").performClick();

		// The preview shows the member's name and the sender's, and may be edited
		WebView wv = (WebView) find(R.id.templatePreviewWV);
		// The preview is filled through loadDataWithBaseURL, and the shadow keeps its last HTML.
		waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Hello Ann Baker!") && html.contains("Dana Demo"));
		assertEquals(View.VISIBLE, find(R.id.ButtonEdit).getVisibility());
		tap(find(R.id.ButtonSend));
		// Send-by button 1 is recorded as Method 1 and, as asserted below, gives no Texts entries.
		tap(find(R.id.viewInvitationSendByBtn1));
		tap(find(R.id.viewInvitationReminderBtn4));

		JSONObject inv = recorded();
		assertEquals("member", inv.getString("Type"));
		assertEquals(1, inv.getInt("TemplateId"));
		assertEquals(1, inv.getInt("Method"));
		assertFalse(inv.has("ReminderScheduleDateTime"));
		// The recipient is recorded by member id rather than by name and address.
		assertEquals(11, inv.getJSONArray("Recipients").getJSONObject(0).getInt("MemberId"));
		assertTrue(inv.getJSONArray("Emails").getJSONObject(0).getString("Text").startsWith("Hello Ann,"));
		assertEquals(0, inv.getJSONArray("Texts").length());
		waitForTop(MemberListView.class);
	}

	@Test
	public void shareAVideoWithAMemberByText() throws Exception {
		startApp();
		waitForTop(MainView.class);
		tap(find(R.id.iconVideosIV));
		VideoListView videos = waitForTop(VideoListView.class);
		waitUntil(() -> videos.getListView().getChildCount() > 0);
		videos.getListView().getChildAt(0).findViewById(R.id.videoListShareTouchBtn).performClick();
		waitForTop(SendView.class);
		// Selecting the member opens the template list, from which Back is tested.
		row(memberList(), "Carl Adams").findViewById(R.id.radio0).performClick();
		// back from the templates steps back to the recipient
		waitUntil(() -> find(R.id.templateList) != null);
		// Back from the template list should return to the recipient form, whose name field is
		// shown again.
		activity.onBackPressed();
		idle();
		assertTrue(find(R.id.firstNameTEId).isShown());
		row(memberList(), "Carl Adams").findViewById(R.id.radio0).performClick();
		// The video flow offers three templates, against five in the member flow.
		ListView templates = templateList(3);
		idle();
		row(templates, "Watch this video").performClick();
		WebView wv = (WebView) find(R.id.templatePreviewWV);
		waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Hi Carl,"));
		// Carl has a telephone only: no method to choose, a reminder to set
		tap(find(R.id.ButtonSend));
		tap(find(R.id.viewInvitationReminderBtn1));

		JSONObject inv = recorded();
		// Type, video id and template id are joined so one assertion covers all three.
		assertEquals("video 1 4", inv.getString("Type") + " " + inv.getInt("VideoId") + " " + inv.getInt("TemplateId"));
		assertTrue(inv.has("ReminderScheduleDateTime"));
		assertEquals(13, inv.getJSONArray("Recipients").getJSONObject(0).getInt("MemberId"));
		// The text is sent after the recording, so the test waits for the shadow to hold it.
		waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("5550103", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("youtube.com/watch?v=ppIntro0001"));
		waitForTop(VideoListView.class);
	}

	@Test
	public void anEmptyNameOrABadEmailIsRefused() throws Exception {
		openMemberInvitation();
		type(R.id.emailTEId, "robin@");
		tap(find(R.id.ButtonSend));
		// All three problems appear in one dialog.
		String text = latestDialogText();
		assertTrue(text, text.contains("First name is required.") && text.contains("Last name is required.")
				&& text.contains("robin@ is not a valid e-mail address."));
		latestDialog().findViewById(android.R.id.button1).performClick();

		Thread.sleep(2100); // the button takes one touch in 2 s
		type(R.id.firstNameTEId, "Robin");
		type(R.id.lastNameTEId, "Hood");
		type(R.id.emailTEId, "");
		tap(find(R.id.ButtonSend));
		// Name and e-mail alone are not enough: with the e-mail cleared and no telephone, the form
		// is refused and stays open.
		assertTrue(latestDialogText().contains("An e-mail or a telephone number is required."));
		assertTrue(find(R.id.firstNameTEId).isShown());
		// No refusal recorded anything on the server.
		assertEquals(invitationsBefore, invitations().length());
	}

	@Test
	public void anEventInvitationGoesToTheCheckedMembersNotYetInvited() throws Exception {
		openEventInvitation();
		ListView lv = memberList();
		// Sam attends already: he keeps his state when all are chosen
		assertTrue(texts(row(lv, "Sam Guest")).contains("Attending"));
		assertTrue(texts(row(lv, "Ann Baker")).contains("Not invited"));
		// The check-all box selects every listed member; radioListDialogB1 confirms.
		find(R.id.sendListDialogSearchListCB).performClick();
		find(R.id.radioListDialogB1).performClick();

		// Two members: no method or reminder asked; each gets what reaches them
		JSONObject inv = recorded();
		JSONArray to = inv.getJSONArray("Recipients");
		assertEquals(2, to.length());
		// Each recipient's By array names the channel that reaches them. The member already
		// attending is left out, so only two recipients remain.
		assertEquals("Adams[\"Text\"] Baker[\"Email\"]", to.getJSONObject(0).getString("LastName") + to.getJSONObject(0).getJSONArray("By")
				+ " " + to.getJSONObject(1).getString("LastName") + to.getJSONObject(1).getJSONArray("By"));
		waitForTop(EventListView.class);
	}

	@Test
	public void anEventInvitationToNobodyIsRefused() throws Exception {
		openEventInvitation();
		memberList();
		// Confirms with nobody checked; the refusal comes only after a reminder choice.
		find(R.id.radioListDialogB1).performClick();
		idle();
		tap(find(R.id.viewInvitationReminderBtn4));
		waitUntil(() -> latestDialogText().contains("Please choose who to invite."));
		assertEquals(invitationsBefore, invitations().length());
		// The event's invitees are also untouched.
		assertEquals(inviteesBefore, invitees.length());
	}
}
