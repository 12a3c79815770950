/*
 * Exercises the home screen and its sub view through taps against the test server: the user's
 * name, the alert bubble, the banner strip, the menus, the media cover, the camera thumbnail and
 * the help icons. tapAndSee is the common probe. It taps a view and reports in one string whether
 * a new screen came on top (with chosen arguments), a dialog showed or an activity was started,
 * then undoes the screen or dialog so the next probe starts from the same place. Timed behaviour
 * such as banner sliding and menu animations is driven by advancing the main looper's clock with
 * later.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.imageloader.core.model.ImageTag;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;
import com.pridalor.pearlpowermobile.view.AlertListView;
import com.pridalor.pearlpowermobile.view.MainView;
import com.pridalor.pearlpowermobile.view.SubMainView;
import com.pridalor.pearlpowermobile.view.VideoListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Alerts;

public class HomeTest extends AppTestBase {

	/** Signs in and starts the app on its home screen. */
	private MainView home() {
		signIn();
		startApp();
		return waitForTop(MainView.class);
	}

	/** The banner pager of the screen on top (it takes an id of its own). */
	private ViewPager pager() {
		// bannerRL holds the pager as a child without an id of its own, so the pager is found by
		// type; the first ViewPager child is returned, or null if there is none.
		android.view.ViewGroup strip = (android.view.ViewGroup) find(R.id.bannerRL);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (strip.getChildAt(i) instanceof ViewPager) {
				return (ViewPager) strip.getChildAt(i);
			}
		}
		return null;
	}

	/** The banner page whose image has this file name. */
	private View bannerPage(String file) {
		// Only pages the pager has already created as children are searched, and each image is
		// matched by the end of the URL in its ImageTag; a page not yet built gives null.
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View iv = pager.getChildAt(i).findViewById(R.id.bannerImageIV);
			if (((ImageTag) iv.getTag()).getUrl().endsWith(file)) {
				return iv;
			}
		}
		return null;
	}

	private void later(int ms) {
		// Advances the paused main looper's clock by ms and runs every task due by then, so delays
		// and animations finish without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the view and tells what came of it: the screen it opened (then closed again), a dialog, or an activity. */
	private String tapAndSee(View v) {
		// The screen on top before the tap; a different one afterwards means the tap opened a
		// screen.
		Fragment before = top();
		tap(v);
		if (top() != before) {
			Fragment f = top();
			String seen = f.getClass().getSimpleName();
			if (f.getArguments() != null) {
				// Only these three argument keys are appended, in this order; a web page whose
				// webViewPageName is VIDEOS gives "WebPageView:VIDEOS".
				for (String key : new String[] {"webViewPageName", "webScreenLoadUrl", "alertsTitleFilter"}) {
					if (f.getArguments().getString(key) != null) {
						seen += ":" + f.getArguments().getString(key);
					}
				}
			}
			// The opened screen is closed so that the caller's next tap lands on the original
			// screen again.
			FragmentUtil.remove();
			idle();
			return seen;
		}
		// A dialog is looked for only when no screen opened; empty text means no dialog showed.
		if (!latestDialogText().isEmpty()) {
			String seen = "dialog:" + latestDialogText();
			latestDialog().dismiss();
			idle();
			return seen;
		}
		// Last, a started activity is taken from the shadow's queue, so a later call does not see
		// it again; a tap that did none of the three gives "nothing".
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started == null ? "nothing" : "activity:" + started.getAction() + " " + started.getData();
	}

	@Test
	public void homeShowsNameBubbleAndBanners() throws Exception {
		// the unread count and the banners come with the device registration at start, which the
		// home screen waits for
		home();
		assertEquals("Dana Demo", ((TextView) find(R.id.TextViewUserId)).getText().toString());
		assertEquals(View.VISIBLE, find(R.id.TextViewUser).getVisibility());
		TextView bubble = (TextView) find(R.id.alert_bubble);
		// The expected count comes from the server's data for user 1; it must be above zero for
		// the later decrement to mean anything.
		int unread = Alerts.unreadCount(server, 1);
		assertTrue(unread > 0);
		assertEquals(String.valueOf(unread), bubble.getText().toString());
		assertEquals(View.VISIBLE, bubble.getVisibility());

		// the server's two banners, in a strip as high as the first one's shape at full width
		ViewPager pager = pager();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, find(R.id.indicator).getVisibility());
		int width = Lib.getWidth(activity.getWindowManager().getDefaultDisplay());
		// The height is width × 200 / 640 in integer arithmetic; a 1080-pixel width gives 216000 /
		// 640 = 337.
		assertEquals(width * 200 / 640, find(R.id.bannerRL).getLayoutParams().height);
		assertEquals(Lib.convertDpToPixel(activity, 5), find(R.id.bannerTop).getLayoutParams().height);
		ImageView banner = (ImageView) bannerPage("spring-sale.png");
		// Waits until a bitmap 640 pixels wide is set, so the check passes only once the loaded
		// banner image is in place.
		waitUntil(() -> banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 640);

		// it slides on after the first banner's five seconds
		assertEquals(0, pager.getCurrentItem());
		// 5100 ms runs the first banner's five-second timer with a margin, moving the pager to
		// page 1.
		later(5100);
		assertEquals(1, pager.getCurrentItem());

		// a tap opens the banner's address: in the browser (ExternalWeb 1) or in the app
		assertEquals("activity:android.intent.action.VIEW https://shop.company.example/spring", tapAndSee(bannerPage("spring-sale.png")));
		assertEquals("WebPageView:https://www.company.example/challenge", tapAndSee(bannerPage("challenge.png")));

		// reading an unread alert (the newest) lowers the count that the home screen shows again
		tap(find(R.id.alertsId));
		AlertListView alerts = waitForTop(AlertListView.class);
		waitUntil(() -> alerts.getListAdapter() != null);
		alerts.getListView().performItemClick(null, 0, 0);
		waitUntil(() -> latestDialogText().contains("A short video a day"));
		latestDialog().dismiss();
		// Back returns to the MainView, and the bubble view found earlier is read again, so the
		// screen must update that same view.
		activity.onBackPressed();
		waitForTop(MainView.class);
		assertEquals(String.valueOf(unread - 1), bubble.getText().toString());

		// the sub view shows them in its own strip
		tap(find(R.id.iconWeightlossIV));
		waitForTop(SubMainView.class);
		assertNotNull(bannerPage("challenge.png"));
	}

	/** How many receivers listen for the back key. */
	private int backKeyReceivers() {
		// LocalBroadcastManager keeps its receivers per action in the private map mActions; the
		// list under backKeyIntent counts the screens listening.
		Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mActions");
		return actions.containsKey("backKeyIntent") ? actions.get("backKeyIntent").size() : 0;
	}

	@Test
	public void eachMenuItemOpensItsScreen() throws Exception {
		// signIn returns the session data, whose QuickVideoId the quick-video intent must carry.
		String quickVideoId = signIn().getString("QuickVideoId");
		startApp();
		waitForTop(MainView.class);
		// Counted before any screen opens; once every probe has closed its screen, the count must
		// be back to this.
		int listening = backKeyReceivers();
		// LinkedHashMap keeps insertion order, so taps happen in the listed order and a failure
		// points at the first wrong item.
		Map<Integer, String> expected = new LinkedHashMap<Integer, String>();
		expected.put(R.id.iconVideosIV, "VideoListView");
		expected.put(R.id.iconEventsTV, "EventListView");
		expected.put(R.id.iconMembersIV, "MemberListView");
		expected.put(R.id.iconReportsIV, "ReportView");
		// The shop page's address carries the current session id from preferences.
		expected.put(R.id.iconShopIV, "WebPageView:https://api.shop-host.example/apps/mobile/shop-v1.0?SessionId=" + prefs().getString("SessionId", null));
		expected.put(R.id.alertsId, "AlertListView");
		expected.put(R.id.bottomProfileBtn, "ProfileView");
		expected.put(R.id.bottomTipsBtn, "AlertListView:Tip");
		expected.put(R.id.bottomCallBtn, "ThreeWayCallListView");
		expected.put(R.id.iconVideos2IV, "VideoListView");
		expected.put(R.id.iconVideos3IV, "VideoListView");
		expected.put(R.id.iconWebvideosIV, "WebPageView:VIDEOS");
		expected.put(R.id.iconNewsIV, "NewsFeedView");
		expected.put(R.id.iconPresentationIV, "VideoListView");
		// the quick video plays in the video app, and its screen steps aside
		expected.put(R.id.iconQuickvideoTV, "activity:android.intent.action.VIEW vnd.youtube:" + quickVideoId);
		// Each tap must come back to the home screen, since tapAndSee closes what it opens.
		for (Map.Entry<Integer, String> e : expected.entrySet()) {
			assertEquals(e.getValue(), tapAndSee(find(e.getKey())));
		}
		// the closed screens no longer hear the back key
		assertEquals(listening, backKeyReceivers());
		// the server enrols (EnrollByServer 1): its enrolment page
		assertEquals("WebPageView:ENROLL", tapAndSee(find(R.id.iconEnrollIV)));

		// Weight loss: the sub view, with its own menu, which waits as a strip at the bottom
		tap(find(R.id.iconWeightlossIV));
		waitForTop(SubMainView.class);
		// Lets the sub view's menu settle in its lowered place before its Y is read.
		later(500);
		View menu = find(R.id.mainViewMenuRL);
		float down = menu.getY();
		// The expected Y is the display height minus 40 dp and the status bar; with a 1920-pixel
		// display, a 40 dp strip of 80 pixels and a 50-pixel status bar, that is 1920 − 80 − 50 =
		// 1790, compared within 1 pixel for rounding.
		int strip = Lib.getHeight(activity.getWindowManager().getDefaultDisplay()) - Lib.convertDpToPixel(activity, 40) - Globals.getStatusBarHeight(activity);
		assertEquals(strip, down, 1);
		tap(menu);
		// 600 ms covers the slide-up animation.
		later(600);
		assertTrue(menu.getY() < down);
		// a tap on the background puts it back down
		tap(find(R.id.MainBgIV));
		later(600);
		assertEquals(down, menu.getY(), 1);
		assertEquals("Start Weight Tracking", ((TextView) find(R.id.resultTrackingLblId)).getText().toString());
		expected.clear();
		expected.put(R.id.resultTrackingLblId, "ResultTrackingListView");
		expected.put(R.id.menuRow2TV, "WebPageView:DAILY MEAL PLANNER");
		expected.put(R.id.menuRow3IV, "WebPageView:FOOD CHART");
		expected.put(R.id.menuRow4, "WebPageView:MEALPLAN");
		expected.put(R.id.menuRow5RL, "WebPageView:WORKOUT");
		expected.put(R.id.menuRow6TV, "WebPageView:RECIPES");
		for (Map.Entry<Integer, String> e : expected.entrySet()) {
			assertEquals(e.getValue(), tapAndSee(find(e.getKey())));
		}
	}

	@Test
	public void topMenuOpensAboutAndLogsOut() {
		home();
		// Set after start, so the About dialog shows version 1.0.
		Globals.appVersion = "1.0";
		tap(find(R.id.ButtonTouchLogout));
		String rows = latestDialogText();
		// The menu dialog's text lists its rows one per line; only the first and last rows are
		// checked.
		assertTrue(rows, rows.startsWith("About us\nContact us") && rows.endsWith("About\nLog out"));
		// Constants.menuBtnIds[7] is the eighth row, About, whose dialog shows the app name, the
		// version and an OK button.
		tap(latestDialog().findViewById(Constants.menuBtnIds[7]));
		assertEquals("Pearl Power\nVersion 1.0\nOK", latestDialogText());
		latestDialog().dismiss();

		// the sub view's menu has its own rows; its last one logs out after a prompt
		tap(find(R.id.iconWeightlossIV));
		waitForTop(SubMainView.class);
		tap(find(R.id.ButtonTouchLogout));
		assertEquals("Videos\nPresentations\nShake recipes\nChallenge\nMeet the coaches\nLog out", latestDialogText());
		// Index 5 is the sixth row, Log out, matching the list checked above.
		tap(latestDialog().findViewById(Constants.menuBtnIds[5]));
		assertTrue(latestDialogText().contains("Do you want to log out?"));
		tap(find(latestDialog().getWindow().getDecorView(), "Yes"));
		assertEquals("LoginView", top().getClass().getSimpleName());
		// Logging out leaves the stored session id as an empty string rather than removing it,
		// since the null default would show otherwise.
		assertEquals("", prefs().getString("SessionId", null));
	}

	@Test
	public void leftMenuSlidesInInLandscape() {
		// +land switches the resource qualifiers to landscape before the app starts, which gives
		// the home screen its left menu.
		RuntimeEnvironment.setQualifiers("+land");
		home();
		View left = find(R.id.leftMenu);
		int menuWidth = Lib.convertDpToPixel(activity, 230);
		// The menu starts hidden one menu width to the left; at 230 dp and density 2.0 that is x =
		// −460.
		assertEquals(-menuWidth, left.getX(), 1);
		tap(find(R.id.ButtonTouchLogout));
		later(500);
		assertEquals(0, left.getX(), 1);
		// Opening slides both the menu and the main content right by the menu's width.
		assertEquals(menuWidth, find(R.id.mainViewRL).getX(), 1);
		assertEquals("ProfileView", tapAndSee(find(R.id.leftMenuProfileBtn)));
		// Once the profile screen closes, the menu slides back and the content returns to x 0.
		later(500);
		assertEquals(-menuWidth, left.getX(), 1);
		assertEquals(0, find(R.id.mainViewRL).getX(), 1);
	}

	@Test
	public void mediaCoverOpensAndCloses() {
		home();
		// Lets start-up delays run before the media icon is tapped.
		later(100);
		tap(find(R.id.iconMediaIV));
		waitUntil(() -> find(R.id.ll_medias).getVisibility() == View.VISIBLE);
		later(500);
		assertEquals(View.VISIBLE, find(R.id.iv_cover_top).getVisibility());
		// The bottom cover ends 420 dp down, 840 pixels at density 2.
		assertEquals(Lib.convertDpToPixel(activity, 420), find(R.id.iv_cover_bottom).getY(), 1);
		tap(find(R.id.iv_cover_bottom));
		later(500);
		assertEquals(View.INVISIBLE, find(R.id.iv_cover_top).getVisibility());
		assertEquals(View.INVISIBLE, find(R.id.ll_medias).getVisibility());
	}

	@Test
	public void companionAppButtonOpensTheAppOrItsStorePage() throws Exception {
		home();
		// With no companion app installed, the button opens its store page.
		assertEquals("activity:android.intent.action.VIEW market://details?id=com.pridalor.pearlpowermobile.companion", tapAndSee(find(R.id.btn_app)));
		// once installed, the app itself
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pridalor.pearlpowermobile.companion");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.pridalor.pearlpowermobile.companion";
		info.activityInfo.name = "Main";
		// A launcher activity registered for the package makes the app look installed, so the next
		// tap starts it directly.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
		// The button takes one tap in two seconds, so real time must pass since the first tap.
		Thread.sleep(2100);
		tap(find(R.id.btn_app));
		assertEquals(new ComponentName("com.pridalor.pearlpowermobile.companion", "Main"), shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void takePhotoShowsItsThumbnail() throws Exception {
		home();
		// no camera: a notice
		PackageManager pm = activity.getPackageManager();
		// Without the camera feature, the button shows a notice and leaves the thumbnail empty.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertTrue(tapAndSee(find(R.id.bottomPhotoBtn)).contains("This device has no camera."));
		ImageView thumb = (ImageView) find(R.id.TakePhotoId);
		assertNull(thumb.getDrawable());

		// installCamera is inherited and makes a capture activity available for the next tap.
		installCamera();
		Thread.sleep(2100);
		tap(find(R.id.bottomPhotoBtn));
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The capture is started for a result with request code 1.
		assertEquals(1, request.requestCode);
		// the camera writes a landscape photo where it was asked to
		File photo = new File(((android.net.Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		// receiveResult replays the request's intent with RESULT_OK and no data, so the app must
		// read the photo from its own output file.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitUntil(() -> thumb.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		// The 400×300 photo is wider than tall, yet the thumbnail must come out taller than wide.
		assertTrue(shown.getHeight() > shown.getWidth());
	}

	/** Taps the view and tells the help page that came up (then closes it). */
	private int helpPageOf(View v) throws Exception {
		// Waits out the two-second tap limit, so that a tap right after the previous one is not
		// ignored.
		Thread.sleep(2100);
		tap(v);
		assertEquals("WebPageView", top().getClass().getSimpleName());
		// A help page is a WebPageView whose arguments hold the help page name and, under
		// webViewHelpPageName, the page number.
		assertEquals(Constants.webViewPageNameHelp, top().getArguments().getString(Constants.webViewPageName));
		int page = top().getArguments().getInt(Constants.webViewHelpPageName);
		FragmentUtil.remove();
		idle();
		return page;
	}

	@Test
	public void helpIconsOpenTheirScreensHelpPage() throws Exception {
		// the server has help for the home screen and the video list
		home();
		assertEquals(View.VISIBLE, find(R.id.ButtonHelp).getVisibility());
		// The page number must equal this screen's integer resource.
		assertEquals(activity.getResources().getInteger(R.integer.HELP_MAIN_VIEW), helpPageOf(find(R.id.ButtonHelp)));
		// a list screen's icon, where a finger lands on the larger touch button over it
		tap(find(R.id.iconVideosIV));
		waitForTop(VideoListView.class);
		assertEquals(View.VISIBLE, find(R.id.ButtonHelp).getVisibility());
		// The tap goes to ButtonTouchHelp, the larger touch target, while visibility is checked on
		// ButtonHelp.
		assertEquals(activity.getResources().getInteger(R.integer.HELP_VIDEO_LIST), helpPageOf(find(R.id.ButtonTouchHelp)));
	}
}
