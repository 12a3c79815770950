/*
 * Checks the video lists opened from the home screen: titles and thumbnails, share-button
 * visibility, the first-visit info page, playback in the app or through a vnd.youtube intent,
 * sharing into SendView, a prospect's limits and a failed list reply. Each test signs in and
 * starts the app, then opens a menu by tapping the home icon tagged with the action's integer
 * resource. It then waits until the list adapter holds the expected row count. Started activities
 * are read back through Robolectric's activity shadow, and the package manager shadow installs the
 * apps the playback choice looks for.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.view.ProfileView;
import com.pridalor.pearlpowermobile.view.QuickVideoView;
import com.pridalor.pearlpowermobile.view.SendView;
import com.pridalor.pearlpowermobile.view.VideoListView;
import com.pridalor.pearlpowermobile.view.VideoViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class VideosTest extends AppTestBase {

	/** Taps the home screen's icon for this menu action. */
	private void openMenu(int menuRes) {
		// Menu actions are integer resources, and the home screen tags each icon with that
		// integer, so withTag finds the icon for an action.
		int action = RuntimeEnvironment.getApplication().getResources().getInteger(menuRes);
		View icon = withTag(top().getView(), action);
		assertNotNull("no icon for menu " + action, icon);
		tap(icon);
	}

	/** Opens the list from the home screen and waits for its rows. */
	private VideoListView openList(int menuRes, int rows) {
		openMenu(menuRes);
		VideoListView list = waitForTop(VideoListView.class);
		// Waiting for the row count, not just the view, ensures the list reply has filled the
		// adapter.
		waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Appends "|" after every title, e.g. "A|B|", so one string checks both order and count.
	 */
	private static String titles(VideoListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.videoList.size(); i++) {
			b.append(list.videoList.get(i).title).append("|");
		}
		return b.toString();
	}

	@Test
	public void videosListTheirOwnVideosWithTitleLengthAndThumbnail() throws Exception {
		signIn();
		startApp();
		VideoListView list = openList(R.integer.MenuVideos, 2);
		assertEquals("Welcome to Pearl Power|The business plan|", titles(list));
		ListView lv = list.getListView();
		// The thumbnail comes from the (proxied) thumbnail host and resizes the row to its shape
		waitUntil(() -> lv.getChildCount() > 0 && ((ImageView) lv.getChildAt(0).findViewById(R.id.VideoListIV)).getDrawable() != null);
		List<String> shown = texts(lv.getChildAt(0));
		assertTrue(shown.toString(), shown.contains("Welcome to Pearl Power") && shown.contains("2:05"));
		// The row height becomes three quarters of the list width, within 2 px for rounding; a 320
		// px wide list gives 240.
		assertEquals(lv.getWidth() * 3 / 4, lv.getChildAt(0).getLayoutParams().height, 2);
		assertTrue(texts(list.getView()).contains("Videos"));
	}

	@Test
	public void aVideoThatMayNotBeSharedHasNoShareButton() throws Exception {
		signIn();
		startApp();
		VideoListView videos2 = openList(R.integer.MenuVideos2, 2);
		// "Your first week" may not be shared, "Inviting with videos" may
		ListView lv = videos2.getListView();
		// Rows are built straight from the adapter with no convertView, so both rows are checked
		// without scrolling; the hidden button is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.videoListShareTouchBtn).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.videoListShareTouchBtn).getVisibility());
	}

	@Test
	public void firstVisitShowsTheInfoPageAndContinueLoadsTheList() throws Exception {
		signIn();
		// With HideInfoPage false, the list first shows the info text and sets no adapter until
		// Continue is tapped.
		prefs().edit().putBoolean("HideInfoPage", false).commit();
		startApp();
		openMenu(R.integer.MenuVideos);
		VideoListView list = waitForTop(VideoListView.class);
		idle();
		assertTrue(texts(list.getView()).contains(list.getString(R.string.INFO_VIEW_VIDEOS_MSG)));
		assertNull(list.getListAdapter());

		list.getView().findViewById(R.id.continueId).performClick();
		waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		assertFalse(texts(list.getView()).contains(list.getString(R.string.INFO_VIEW_VIDEOS_MSG)));
		// Continue records the first visit, so the info page is not shown again.
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeVideoListView", true));
	}

	@Test
	public void tapPlaysTheVideoInTheAppWhenYouTubeIsRecentEnough() throws Exception {
		// A YouTube package with versionCode 5000 is installed in the shadow package manager; the
		// tap then opens VideoViewActivity inside the app.
		PackageInfo youTube = new PackageInfo();
		youTube.packageName = "com.google.android.youtube";
		youTube.versionCode = 5000;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
		signIn();
		startApp();
		VideoListView list = openList(R.integer.MenuVideos, 2);
		ListView lv = list.getListView();
		// Position 1 is the second video, whose id is ppPlan00002.
		lv.performItemClick(null, 1, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("ppPlan00002", started.getStringExtra("YOUTUBE_VIDEO_ID"));
		// Building the started activity from its intent shows that its WebView loads the short
		// YouTube link for that id.
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, started).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://youtu.be/ppPlan00002", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void tapTellsThatYouTubeMustBeInstalledOrUpdated() throws Exception {
		signIn();
		startApp();
		VideoListView list = openList(R.integer.MenuVideos, 2);
		// No YouTube and nothing that opens vnd.youtube:
		list.getListView().performItemClick(null, 1, 1);
		idle();
		// Only the first line of the dialog text is compared.
		assertEquals(list.getString(R.string.YOUTUBE_NEED_INSTALL_MESSAGE), latestDialogText().split("\n")[0]);
		latestDialog().dismiss();

		// An older player handles vnd.youtube: it is told to update once, then plays the tapped video
		android.content.ComponentName player = new android.content.ComponentName("com.example.player", "com.example.player.Play");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("vnd.youtube");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, filter);

		list.getListView().performItemClick(null, 1, 1);
		idle();
		assertTrue(latestDialogText().startsWith(list.getString(R.string.YOUTUBE_NEED_UPDATE_MESSAGE)));
		// button1 is the positive button. It starts the vnd.youtube intent for the tapped video
		// and clears the first-time update flag, so the alert shows once.
		latestDialog().findViewById(android.R.id.button1).performClick();
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("vnd.youtube:ppPlan00002", started.getDataString());
		assertEquals("ppPlan00002", started.getStringExtra("VIDEO_ID"));
		assertFalse(prefs().getBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", true));
	}

	@Test
	public void shareOpensSendViewForTheVideo() throws Exception {
		signIn();
		startApp();
		VideoListView list = openList(R.integer.MenuVideos, 2);
		waitUntil(() -> list.getListView().getChildCount() > 0);
		// The first row is video id 1. Its share button opens SendView with the VIDEO send type
		// and reminders enabled.
		list.getListView().getChildAt(0).findViewById(R.id.videoListShareTouchBtn).performClick();
		SendView send = waitForTop(SendView.class);
		Bundle args = send.getArguments();
		assertEquals(Types.SendType.VIDEO.getValue(), args.getInt("memberTemplateViewType"));
		assertEquals(1, args.getInt("memberTemplateVideoId"));
		assertTrue(args.getBoolean("memberTemplateViewRemindersEnabled"));
		assertNotNull(args.getSerializable("Languages"));
	}

	@Test
	public void aProspectOpensTheCustomerVideosAndWithoutProfileIsSentToTheProfile() throws Exception {
		// the guest has no profile; its home's menu has the videos
		signIn("guest@example.com");
		startApp();
		// For a guest, the logout button opens a dialog menu, and the parent of the "Videos" label
		// is the row that gets tapped.
		tap(find(R.id.ButtonTouchLogout));
		tap((View) find(latestDialog().getWindow().getDecorView(), "Videos").getParent());
		VideoListView list = waitForTop(VideoListView.class);
		waitUntil(() -> list.getListView().getChildCount() > 0);
		// A prospect gets the customer list, whose second title differs from a distributor's.
		assertEquals("Welcome to Pearl Power|The shake range|", titles(list));
		list.getListView().getChildAt(0).findViewById(R.id.videoListShareTouchBtn).performClick();
		idle();
		// A prospect without a profile may not share, and confirming the dialog opens ProfileView.
		assertTrue(latestDialogText().contains(list.getString(R.string.PROSPECT_CANT_SHARE_MSG)));
		latestDialog().findViewById(android.R.id.button1).performClick();
		waitForTop(ProfileView.class);
	}

	@Test
	public void quickVideoOpensTheUsersQuickVideo() throws Exception {
		// signIn returns the account's JSON, whose QuickVideoId is the video the menu must open.
		String quickVideoId = signIn().getString("QuickVideoId");
		startApp();
		openMenu(R.integer.MenuQuickVideo);
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("vnd.youtube:" + quickVideoId, started.getDataString());
		assertEquals(quickVideoId, started.getStringExtra("VIDEO_ID"));
		// The quick video goes straight to the YouTube intent, so QuickVideoView never becomes the
		// top view.
		assertFalse(top() instanceof QuickVideoView);
	}

	@Test
	public void aFailedListReplyShowsTheServersText() throws Exception {
		signIn();
		startApp();
		// Ending the session first makes the list request fail, so the server's text shows and no
		// adapter is set.
		server().endSession(prefs().getString("SessionId", ""));
		openMenu(R.integer.MenuVideos);
		VideoListView list = waitForTop(VideoListView.class);
		waitUntil(() -> latestDialogText().contains("Please sign in again."));
		assertNull(list.getListAdapter());
	}
}
