/*
 * Keeps the app's process-wide state in static fields: session and user identity, server and
 * device settings, first-time-view flags, retry and polling limits, region tables and cached
 * values. setFromSharedPreferences loads most of these from the private "Preferences" file and
 * must run before other code reads them; until then each field holds its initializer.
 * setEventListView and setAutoLoginDate write back to the same file. The set...States and
 * setCountries methods build the region lookups on demand. getStatusBarHeight caches a measured
 * value, and helpExistsForView answers from the helpBitArray string.
 */
package com.pridalor.pearlpowermobile.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.util.Lib;
import com.pridalor.pearlpowermobile.view.StartupScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Globals {

	public static String appVersion;
	public static String appPackage = "";
	public static String hostStr = "";
	public static String sessionId = "";
	/**
	 * Starts at -1 before loading. setFromSharedPreferences sets it to 0 when no UserId is stored,
	 * so after loading an absent id reads as 0, not -1.
	 */
	public static int userId = -1;
	public static String userSignature = "";
	/**
	 * Stored in preferences as the role's int value and turned back into a RoleType on load.
	 */
	public static Types.RoleType appMode = Types.RoleType.NONE;
	public static String userName = "";
	/**
	 * EnrollItem.init reads this as the default sponsor, so it must be loaded before an enrollment
	 * item is reset.
	 */
	public static String loginId = "";
	public static String deviceId = "";
	public static String appType = "";
	public static Calendar autoLoginDate;
	/**
	 * Each first-time flag starts true and is reloaded from its own preference key, also with true
	 * as the default.
	 */
	public static boolean firstTimeSendAlertView = true;
	public static boolean firstTimeSendInvitationView = true;
	public static boolean firstTimeViewInvitationView = true;
	public static boolean firstTimeViewAlertView = true;
	public static boolean firstTimeAlertListView = true;
	public static boolean firstTimeEventListView = true;
	public static boolean firstTimeMemberListView = true;
	public static boolean firstTimeProfileView = true;
	public static boolean firstTimeQuickVideoView = true;
	public static boolean firstTimeReportView = true;
	public static boolean firstTimeSocialMediaView = true;
	public static boolean firstTimeThreeWayCallListView = true;
	public static boolean firstTimeVideoListView = true;
	public static boolean firstTimeEnrollView = true;
	public static boolean firstTimeShopView = true;
	public static boolean firstTimeNewsFeedView = true;
	public static boolean firstTimeSendSms = true;
	public static boolean firstTimeYouTubeUpdateAlert = true;
	public static boolean enrollByServerB = true;
	public static StartupScreen currentActivity = null;
	public static boolean activationComplete = false;
	/**
	 * Declared before currentLocation below, because the GeoLocation constructor reads this value
	 * while Globals is still being initialised.
	 */
	public static int maxDurationSinceLastLocationSec = Constants.getLocationDurationDefaultInSec;
	public static int maxPhotoSize = Constants.defaultMaxPhotoSize;
	public static int maxConnectAllowRetryWithoutCancelCnt;
	public static int maxConnectTotalRetryCnt;
	public static int connectRetryWaitSec;
	public static String sTrackingLanguage; 
	public static String sEnrollTypeCountry;
	public static int helperCallStatusDelay = Constants.HELPER_CALL_STATUS_DEFAULT_DELAY;
	public static String sWeightCurrentPhotoPath;

	/**
	 * Zero means not yet measured; getStatusBarHeight fills it on first use.
	 */
	private static int statusBarHeight = 0;
	/**
	 * Built during class initialisation, when maxDurationSinceLastLocationSec already holds its
	 * default because it is declared earlier. If the order were swapped, the constructor would
	 * read 0 and the starting timestamp would be only one second old.
	 */
	public static GeoLocation currentLocation = new GeoLocation();
	public static boolean resultTrackingIsSetup; 

	public static Types.ViewType eventListViewType = Types.ViewType.VIEW_MONTH;

	public static boolean hideInfoPage = false;
	public static int maxTimeWaitForlocationServicesSec = Constants.DefaultMaxTimeWaitForlocationServicesSec;
	/**
	 * Loaded with getLong, unlike the int limits above it.
	 */
	public static long alertPollingTimeOutInMs = Constants.defaultAlertPollingTimeOut;
	public static boolean alertUseServerPush = true;
	
	public static TextView progressTrackerTV;
	
	public static  String bannersArrayStr;

	public static String quickVideoId = "";
	public static int quickVideoVideoId = 0;
	
	/**
	 * One character per view tag; a '1' at an index means help exists for that view, as read by
	 * helpExistsForView.
	 */
	public static String helpBitArray;
	
	/**
	 * Null until setFromSharedPreferences fills it with four resource strings. The two lists below
	 * are built eagerly, with four entries each.
	 */
	public static List<String> reminderButtonChoices;
	public static List<Integer> reminderButtonToDays = new ArrayList<Integer>(Arrays.asList(1, 3, 7, 0));
	public static List<Boolean> reminderButtonDefaults = new ArrayList<Boolean>(Arrays.asList(false, true, false, false));
	
	/**
	 * Each region map stays null until its set...States method runs.
	 */
	public static Map<String, String> sCanadaStates;
	public static Map<String, String> sJamaicaStates;
	public static Map<String, String> sUSAStates;
	public static Map<String, String> sMexicoStates;
	
	public static boolean sFirstTimeEnrollType = true;
	public static boolean sFlipPhoto = false;
	
	public static Dialog notificationDialog = null;
	
	public static String sCustomMsgTitle = "";
	
	/**
	 * Starts as an empty list. The raw banner text is kept separately in bannersArrayStr.
	 */
	public static List<Banner> sBanners = new ArrayList<Banner>();
	
	/**
	 * Four fixed slots that stay null until setCountries fills them.
	 */
	public static String[] sCountries = new String[4];
	
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_SHARE_FACEBOOK = 2;
	
	public static String sUnreadAlerts = "0";
	
	/**
	 * Fills the four slots in a fixed order; calling it again just overwrites the same entries.
	 */
	public static void setCountries() {
		sCountries[0] = "U.S.A";
		sCountries[1] = "Canada";
		sCountries[2] = "Jamaica";
		sCountries[3] = "Mexico";
	}
	
	/**
	 * Builds a new insertion-ordered map from display name to code, so iteration yields the
	 * single-space placeholder first and then the names as listed. Each call replaces the old map
	 * rather than adding duplicates.
	 */
	public static void setUSAStates() {	
		sUSAStates = new LinkedHashMap<String, String>();
		
		sUSAStates.put(" ", " ");
		sUSAStates.put("Alabama","AL");
		sUSAStates.put("Alaska","AK");
		sUSAStates.put("American Samoa","AS");
		sUSAStates.put("Arizona","AZ");
		sUSAStates.put("Arkansas","AR");
		sUSAStates.put("California","CA");
		sUSAStates.put("Colorado","CO");
		sUSAStates.put("Connecticut","CT");
		sUSAStates.put("Delaware","DE");
		sUSAStates.put("District of Columbia","DC");
		sUSAStates.put("Florida","FL");
		sUSAStates.put("Georgia","GA");
		sUSAStates.put("Guam","GU");
		sUSAStates.put("Hawaii","HI");
		sUSAStates.put("Idaho","ID");
		sUSAStates.put("Illinois","IL");
		sUSAStates.put("Indiana","IN");
		sUSAStates.put("Iowa","IA");
		sUSAStates.put("Kansas","KS");
		sUSAStates.put("Kentucky","KY");
		sUSAStates.put("Louisiana","LA");
		sUSAStates.put("Maine","ME");
		sUSAStates.put("Maryland","MD");
		sUSAStates.put("Massachusetts","MA");
		sUSAStates.put("Michigan","MI");
		sUSAStates.put("Minnesota","MN");
		sUSAStates.put("Mississippi","MS");
		sUSAStates.put("Missouri","MO");
		sUSAStates.put("Montana","MT");
		sUSAStates.put("Nebraska","NE");
		sUSAStates.put("Nevada","NV");
		sUSAStates.put("New Hampshire","NH");
		sUSAStates.put("New Jersey","NJ");
		sUSAStates.put("New Mexico","NM");
		sUSAStates.put("New York","NY");
		sUSAStates.put("North Carolina","NC");
		sUSAStates.put("North Dakota","ND");
		sUSAStates.put("Ohio","OH");
		sUSAStates.put("Oklahoma","OK");
		sUSAStates.put("Oregon","OR");
		sUSAStates.put("Pennsylvania","PA");
		sUSAStates.put("Puerto Rico","PR");
		sUSAStates.put("Rhode Island","RI");
		sUSAStates.put("South Carolina","SC");
		sUSAStates.put("South Dakota","SD");
		sUSAStates.put("Tennessee","TN");
		sUSAStates.put("Texas","TX");
		sUSAStates.put("Utah","UT");
		sUSAStates.put("Vermont","VT");
		sUSAStates.put("Virgin Islands","VI");
		sUSAStates.put("Virginia","VA");
		sUSAStates.put("Washington","WA");
		sUSAStates.put("West Virginia","WV");
		sUSAStates.put("Wisconsin","WI");
		sUSAStates.put("Wyoming","WY");
	}

	/**
	 * Same shape as setUSAStates: a placeholder entry first, then province names mapped to codes
	 * in the listed order.
	 */
	public static void setCanadaStates() {
		sCanadaStates = new LinkedHashMap<String, String>();
		sCanadaStates.put(" ", " ");
		sCanadaStates.put("Alberta","AB");
		sCanadaStates.put("British Columbia","BC");
		sCanadaStates.put("Manitoba","MB");
		sCanadaStates.put("New Brunswick","NB");
		sCanadaStates.put("Newfoundland","NF");
		sCanadaStates.put("Nova Scotia","NS");
		sCanadaStates.put("Northwest Territories","NT");
		sCanadaStates.put("Ontario","ON");
		sCanadaStates.put("Prince Edward Island","PE");
		sCanadaStates.put("Quebec","QC");
		sCanadaStates.put("Saskatchewan","SK");
		sCanadaStates.put("Yuko","YT");
	}

	/**
	 * Here each parish maps to its own name, so a lookup returns the display text itself rather
	 * than a short code.
	 */
	public static void setJamaicaStates() {
		sJamaicaStates = new LinkedHashMap<String, String>();
		sJamaicaStates.put(" ", " ");
		sJamaicaStates.put("Clarendon","Clarendon");
		sJamaicaStates.put("Hanover","Hanover");
		sJamaicaStates.put("Kingston","Kingston");
		sJamaicaStates.put("Manchester","Manchester");
		sJamaicaStates.put("Other","Other");
		sJamaicaStates.put("Parish of Saint Elizabeth","Parish of Saint Elizabeth");
		sJamaicaStates.put("Portland","Portland");
		sJamaicaStates.put("Saint Andrew","Saint Andrew");
		sJamaicaStates.put("Saint Ann","Saint Ann");
		sJamaicaStates.put("Saint Catherine","Saint Catherine");
		sJamaicaStates.put("Saint James","Saint James");
		sJamaicaStates.put("Saint Mary","Saint Mary");
		sJamaicaStates.put("Saint Thomas","Saint Thomas");
		sJamaicaStates.put("Trelawny","Trelawny");
		sJamaicaStates.put("Westmoreland","Westmoreland");
	}

	/**
	 * Same shape as the other region maps: a placeholder, then state names mapped to two-letter
	 * codes in the listed order.
	 */
	public static void setMexicoStates() {
		sMexicoStates = new LinkedHashMap<String, String>();
		sMexicoStates.put(" ", " ");
		sMexicoStates.put("Aguascalientes","AG");	
		sMexicoStates.put("Baja California Norte","BC");	
		sMexicoStates.put("Baja California Sur","BS");	
		sMexicoStates.put("Chihuahua","CH");	
		sMexicoStates.put("Colima","CL");	
		sMexicoStates.put("Campeche","CM");	
		sMexicoStates.put("Coahuila","CO");	
		sMexicoStates.put("Chiapas","CS");	
		sMexicoStates.put("Distrito Federal","DF");	
		sMexicoStates.put("Durango","DG");	
		sMexicoStates.put("Guerrero","GR");	
		sMexicoStates.put("Guanajuato","GT");	
		sMexicoStates.put("Hidalgo","HG");	
		sMexicoStates.put("Jalisco","JA");	
		sMexicoStates.put("Michoacan","MI");	
		sMexicoStates.put("Morelos","MO");	
		sMexicoStates.put("Nayarit","NA");	
		sMexicoStates.put("Nuevo Leon","NL");	
		sMexicoStates.put("Oaxaca","OA");	
		sMexicoStates.put("Puebla","PU");	
		sMexicoStates.put("Quintana Roo","QR");	
		sMexicoStates.put("Queretaro","QT");	
		sMexicoStates.put("Sinaloa","SI");	
		sMexicoStates.put("San Luis Potosi","SL");	
		sMexicoStates.put("Sonora","SO");	
		sMexicoStates.put("Tabasco","TB");	
		sMexicoStates.put("Tlaxcala","TL");	
		sMexicoStates.put("Tamaulipas","TM");	
		sMexicoStates.put("Veracruz","VE");	
		sMexicoStates.put("Yucatan","YU");	
		sMexicoStates.put("Zacatecas","ZA");
	}
	
	// sets the global variables from shared preferences
	public static void setFromSharedPreferences(Context context) {
    	// Resource and device values come first. These are the package and type strings, the
    	// Android ID with null turned into an empty string, and the version name. The version name
    	// keeps its previous value, null on a first run, if the package lookup throws.
    	appPackage = context.getString(R.string.app_package);
    	deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    	if(deviceId == null) {
    		deviceId = "";
    	}
    	appType = context.getString(R.string.app_type);
    	try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

    	// The file name must match setEventListView and setAutoLoginDate.
    	final SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    	// Each get call returns the stored value, or the given default when the key is absent. The
    	// defaults mostly match the field initializers above, except UserId, which falls back to 0
    	// here.
    	sTrackingLanguage = settings.getString("SharedPreferenceWeightTrackLanguage", null);
    	sessionId = settings.getString("SessionId", "");
        userName = settings.getString("UserName", "");
    	loginId = settings.getString("LoginId", "");
    	appMode = Types.RoleType.of(settings.getInt("AppMode", Types.RoleType.NONE.getValue())); 
    	userSignature = settings.getString("UserSignature", "");
    	userId = settings.getInt("UserId", 0);
    	activationComplete = settings.getBoolean("ActivationComplete", false);
    	firstTimeSendAlertView = settings.getBoolean("SharedPreferencesFirstTimeSendAlertView", true);
    	firstTimeSendInvitationView = settings.getBoolean("SharedPreferencesFirstTimeSendInvitationView", true);
    	firstTimeViewInvitationView = settings.getBoolean("SharedPreferencesFirstTimeViewInvitationView", true);
    	firstTimeViewAlertView = settings.getBoolean("SharedPreferencesFirstTimeViewAlertView", true);
    	firstTimeAlertListView = settings.getBoolean("SharedPreferencesFirstTimeAlertListView", true);
    	firstTimeEventListView = settings.getBoolean("SharedPreferencesFirstTimeEventListView", true);
    	firstTimeMemberListView = settings.getBoolean("SharedPreferencesFirstTimeMemberListView", true);
    	firstTimeProfileView = settings.getBoolean("SharedPreferencesFirstTimeProfileView", true);
    	firstTimeQuickVideoView = settings.getBoolean("SharedPreferencesFirstTimeQuickVideoView", true);
    	firstTimeReportView = settings.getBoolean("SharedPreferencesFirstTimeReportView", true);
    	firstTimeSocialMediaView = settings.getBoolean("SharedPreferencesFirstTimeSocialMediaView", true);
    	firstTimeThreeWayCallListView = settings.getBoolean("SharedPreferencesFirstTimeThreeWayCallListView", true);
    	firstTimeVideoListView = settings.getBoolean("SharedPreferencesFirstTimeVideoListView", true);
    	firstTimeEnrollView = settings.getBoolean("SharedPreferencesFirstTimeEnrollView", true);
    	firstTimeShopView = settings.getBoolean("SharedPreferencesFirstTimeShopView", true);
    	firstTimeNewsFeedView = settings.getBoolean("SharedPreferencesFirstTimeNewsFeedView", true);
    	firstTimeSendSms = settings.getBoolean("SharedPreferencesFirstTimeSendSmsStr", true);
    	firstTimeYouTubeUpdateAlert = settings.getBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", true);
    	sFlipPhoto = settings.getBoolean("SharedPreferenceFlipPhoto", false);
    	
    	// The default string contains no '1', so helpExistsForView returns false for every tag
    	// until a value is stored.
    	helpBitArray = settings.getString("SharedPreferenceHelpBitArrayStr", "00000000000000000000000000000000000000000000000000000000000000000000");
    	bannersArrayStr = settings.getString("SharedPreferenceBannerArrayStr", "");
    	enrollByServerB = settings.getBoolean("SharedPreferenceEnrollByServer", true);
    	
    	maxDurationSinceLastLocationSec = settings.getInt("GetLocationDurationDefaultInSecStr", Constants.getLocationDurationDefaultInSec);
    	maxConnectAllowRetryWithoutCancelCnt = settings.getInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt", Constants.defaultMaxConnectAllowRetryWithoutCancelCnt);
    	maxConnectTotalRetryCnt = settings.getInt("SharedPreferencesMaxConnectTotalRetryCnt", Constants.defaultMaxConnectTotalRetryCnt);
    	connectRetryWaitSec = settings.getInt("SharedPreferencesConnectRetryWaitSec", Constants.defaultConnectRetryWaitSec);
    	// The view type is stored as its int value, with 1 as the fallback when nothing is saved.
    	eventListViewType = Types.ViewType.of(settings.getInt("SharedPreferencesEventListViewIndex", 1));

    	hideInfoPage = settings.getBoolean("HideInfoPage", false);    	
    	maxTimeWaitForlocationServicesSec = settings.getInt("MaxTimeWaitForLocationServicesSec", Constants.DefaultMaxTimeWaitForlocationServicesSec);
    	
    	alertPollingTimeOutInMs = settings.getLong("SharedPreferencesAlertPollingTimeOut", Constants.defaultAlertPollingTimeOut);
    	Globals.alertUseServerPush = settings.getBoolean("SharedPreferencesAlertUseServerPush", true);
    	
    	Globals.quickVideoId = settings.getString("QuickVideoId", "");
    	Globals.quickVideoVideoId = settings.getInt("QuickVideoVideoId", 0);
    	
    	// When no ServerUrl is stored, the host is the two host resource strings joined in order.
    	hostStr = settings.getString("ServerUrl", context.getString(R.string.host_str_release) + context.getString(R.string.host_str_distro));
    	
    	Globals.resultTrackingIsSetup = settings.getBoolean("SharedPreferencesResultTrackingIsSetupStr", false);
    	// Cleared on every load, which drops any TextView reference held from before.
    	Globals.progressTrackerTV = null;
    	
    	// Built from localized resources, so the labels are rebuilt in the current language on
    	// each load.
    	Globals.reminderButtonChoices = new ArrayList<String>(Arrays.asList(context.getString(R.string.REMINDER_CHOICE1), context.getString(R.string.REMINDER_CHOICE2), context.getString(R.string.REMINDER_CHOICE3), context.getString(R.string.REMINDER_CHOICE4)));
    	
    	long autoLoginDateLong = settings.getLong("SharedPreferencesAutoLoginDate", System.currentTimeMillis() + 86400000); // one day from now
    	autoLoginDate = Calendar.getInstance();
        autoLoginDate.setTimeInMillis(autoLoginDateLong);
        
        // Writes the date straight back. On a first run this saves the one-day default, so later
        // loads reuse that same date instead of moving it forward on each launch.
        final SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putLong("SharedPreferencesAutoLoginDate", autoLoginDate.getTimeInMillis());
		settingsEditor.commit();
	}

	/**
	 * Measures through Lib only while the cache is 0. If the measured height is itself 0, each
	 * call measures again.
	 */
	public static int getStatusBarHeight(Activity activity) {
		if(Globals.statusBarHeight == 0)
			Globals.statusBarHeight = Lib.getStatusBarHeight(activity);
		return Globals.statusBarHeight;
	}

	/**
	 * Persists the choice with commit, which writes synchronously, then updates the in-memory
	 * field so both agree without a reload.
	 */
	public static void setEventListView(Context context, Types.ViewType type) {
		final SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt("SharedPreferencesEventListViewIndex", type.getValue());
		settingsEditor.commit();
		Globals.eventListViewType = type;
	}
	
	/**
	 * Stores the date only. Globals.autoLoginDate keeps its old value until
	 * setFromSharedPreferences runs again.
	 */
	public static void setAutoLoginDate(Context context, Calendar cal) {
		final SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor settingsEditor = settings.edit();		
		settingsEditor.putLong("SharedPreferencesAutoLoginDate", cal.getTimeInMillis());
		settingsEditor.commit();
	}
		
	/**
	 * Treats viewTag as an index into helpBitArray and returns true only when that character is
	 * '1'. Tags at or past the string's length return false. viewTag must be non-null and
	 * non-negative, and helpBitArray must already be loaded, or the call throws.
	 */
	public static Boolean helpExistsForView(Integer viewTag) {				
		if(helpBitArray.length() > viewTag && helpBitArray.charAt(viewTag) == '1') {
            return true;
        }
		else {
            return false;
        }
	}
}
