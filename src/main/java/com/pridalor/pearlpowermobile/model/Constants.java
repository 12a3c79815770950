/*
 * Collects the app's fixed strings and numbers as public static fields, with no methods and no
 * state beyond those fields. The strings fall into groups: app package names and an intent action,
 * server URLs and URL pieces, keys for stored settings and intent extras, web view page names and
 * broadcast labels. The ints give default timings and retry counts, view ids near the top of the
 * int range, server message type codes and help page indices. Every field is final except
 * pearlHostStr, so that host prefix is the only field code can reassign while the app runs.
 */
package com.pridalor.pearlpowermobile.model;

public class Constants {
		
	/**
	 * The action value is NaturespearlDistAppPackage's string with ".poll" appended. It is written
	 * out in full rather than built from that field, so changing the package string leaves this
	 * value as it is.
	 */
	public static final String NotificationIntentAction = "com.pridalor.pearlpowermobile.poll";
	public static final String NotificationMessagArg = "message";
	
    /**
     * The packages come in Pros and Dist pairs, one pair per brand. The Naturespearl Dist value is
     * the same string as this class's package prefix, com.pridalor.pearlpowermobile.
     */
    public static final String NaturespearlProsAppPackage = "com.pridalor.pearlpowermobileprospect";
    public static final String NaturespearlDistAppPackage = "com.pridalor.pearlpowermobile";

    public static final String UniveraProsAppPackage = "com.pridalor.univeraproducts";
    public static final String UniveraDistAppPackage = "com.pridalor.univerabusiness";
	
	public static final String hostUrlStr = "api.php";
	/**
	 * This field is not final, so it can be set to another host at run time. The two service URLs
	 * below spell out the same host and path in full and do not follow such a change.
	 */
	public static String pearlHostStr = "https://api.company.example/apps/pearlpowermobile/"; 
	public static final String pearlHostUrlStr = "api-v1.0.php";
	/**
	 * Each value ends in "SessionId=", so a session id appended straight after it completes the
	 * query, as in ...shop-v1.0?SessionId=<id>, with no separator needed.
	 */
	public static final String shopServiceName = "https://api.company.example/apps/pearlpowermobile/shop-v1.0?SessionId=";
	public static final String enrollServiceName = "https://api.company.example/apps/pearlpowermobile/enroll-v1.0?SessionId=";
	public static final String crashReportUrlStr = "crash-report.php";

    /**
     * Each pair is read in order around two values: part1 + signature + part2 + user id. For
     * example, contact.php?Signature=<sig>&UserId=<id>. The products and free-sample pairs below
     * have the same shape.
     */
    public static final String helpUrlStr_part1 = "contact.php?Signature=";
    public static final String helpUrlStr_part2 = "&UserId=";

    public static final String productsUrlStr_part1 = "products.php?Signature=";
    public static final String productsUrlStr_part2 = "&UserId=";

    public static final String freeSampleUrlStr_part1 = "free-sample.php?Signature=";
    public static final String freeSampleUrlStr_part2 = "&UserId=";
	
	/**
	 * 30000 is half of defaultAlertPollingTimeOut's 60000 and ten times splashViewDelay's 3000.
	 * The unit is set by whatever code reads these values.
	 */
	public static final int HttpTimeout = 30000;
	public static final int splashViewDelay = 3000;

	/**
	 * SharedPreferencesName names the store, and the fields after it hold key strings. A key
	 * lookup matches on the string value, not the field name. Renaming a field changes nothing,
	 * but editing a value makes it a different key, and data saved under the old string is no
	 * longer found.
	 */
	public static final String SharedPreferencesName = "Preferences";
	public static final String SharedPreferencesEmail = "Email";
	public static final String SharedPreferencesLoginId = "LoginId";
	public static final String SharedPreferencesSessionId = "SessionId";
	public static final String SharedPreferencesUserId = "UserId";
	public static final String SharedPreferencesUserName = "UserName";
	/**
	 * Some keys repeat the field name as their value, while others such as "Email" or "UserId" are
	 * short. Either form is only a string, and every key must stay distinct from all the others in
	 * the same store.
	 */
	public static final String SharedPreferencesAutoLoginDate = "SharedPreferencesAutoLoginDate";
    public static final String SharedPreferencesUserSignature = "UserSignature";
	public static final String SharedPreferencesAlertPollingTimeOut = "SharedPreferencesAlertPollingTimeOut";
	public static final String SharedPreferencesAlertUseServerPush = "SharedPreferencesAlertUseServerPush";
	public static final String SharedPreferencesAppMode = "AppMode";
	public static final String SharedPreferencesActivationComplete = "ActivationComplete";
	
    /**
     * These are flags named FirstTime for each view, plus three connect retry keys. The retry keys
     * line up by name with defaultConnectRetryWaitSec, defaultMaxConnectTotalRetryCnt and
     * defaultMaxConnectAllowRetryWithoutCancelCnt further down.
     */
    public static final String SharedPreferencesEventListViewIndex = "SharedPreferencesEventListViewIndex";
	public static final String SharedPreferencesFirstTimeThreeWayCallListView = "SharedPreferencesFirstTimeThreeWayCallListView";
	public static final String SharedPreferencesFirstTimeVideoListView = "SharedPreferencesFirstTimeVideoListView";
    public static final String SharedPreferencesFirstTimeAlertListView = "SharedPreferencesFirstTimeAlertListView";
    public static final String SharedPreferencesFirstTimeProfileView = "SharedPreferencesFirstTimeProfileView";
    public static final String SharedPreferencesFirstTimeQuickVideoView = "SharedPreferencesFirstTimeQuickVideoView";
	public static final String SharedPreferencesFirstTimeShopView = "SharedPreferencesFirstTimeShopView";
	public static final String SharedPreferencesFirstTimeReportView = "SharedPreferencesFirstTimeReportView";
	public static final String SharedPreferencesFirstTimeSocialMediaView = "SharedPreferencesFirstTimeSocialMediaView";
	public static final String SharedPreferencesFirstTimeSendAlertView = "SharedPreferencesFirstTimeSendAlertView";
	public static final String SharedPreferencesFirstTimeViewAlertView = "SharedPreferencesFirstTimeViewAlertView";
	public static final String SharedPreferencesFirstTimeEnrollView = "SharedPreferencesFirstTimeEnrollView";
	public static final String SharedPreferencesFirstTimeSendInvitationView = "SharedPreferencesFirstTimeSendInvitationView";
	public static final String SharedPreferencesFirstTimeViewInvitationView = "SharedPreferencesFirstTimeViewInvitationView";
    public static final String SharedPreferencesFirstTimeNewsFeedView = "SharedPreferencesFirstTimeNewsFeedView";
	public static final String SharedPreferencesConnectRetryWaitSec = "SharedPreferencesConnectRetryWaitSec";
	public static final String SharedPreferencesMaxConnectTotalRetryCnt = "SharedPreferencesMaxConnectTotalRetryCnt";
	public static final String SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt = "SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt";
	public static final String SharedPreferencesFirstTimeEventListView = "SharedPreferencesFirstTimeEventListView";
	public static final String SharedPreferencesFirstTimeMemberListView = "SharedPreferencesFirstTimeMemberListView";
	public static final String SharedPreferenceFirstTimeYouTubeUpdateAlert = "SharedPreferenceFirstTimeYouTubeUpdateAlert";
	/**
	 * The stored value ends in "Str" while the field name does not. A key typed from the field
	 * name would not match, so code must go through the constant.
	 */
	public static final String SharedPreferencesFirstTimeSendSms = "SharedPreferencesFirstTimeSendSmsStr";
	
	/**
	 * The field name and its value differ here by one letter, and only the value serves as the
	 * key.
	 */
	public static final String SharedPreferenceWeightTrasckLanguage = "SharedPreferenceWeightTrackLanguage";	
	public static final String SharedQuickVideoId = "QuickVideoId";	
	public static final String SharedQuickVideoVideoId = "QuickVideoVideoId";

	public static final String SharedPreferencesHideInfoPage = "HideInfoPage";

	public static final String SharedPreferenceBannerArrayStr = "SharedPreferenceBannerArrayStr";
	public static final String SharedPreferenceHelpBitArrayStr = "SharedPreferenceHelpBitArrayStr";
	public static final String SharedPreferenceEnrollByServer = "SharedPreferenceEnrollByServer";
	public static final String SharedPreferenceFlipPhoto = "SharedPreferenceFlipPhoto";
	
	/**
	 * The value is made only of '0' characters. The HELP_ indices at the end of this class run
	 * from 0 to 67 with no gaps, 68 positions in all.
	 */
	public static final String helpBitArrayDefault = "00000000000000000000000000000000000000000000000000000000000000000000";
	
	/**
	 * Each of these key strings has a numeric default with a matching name below:
	 * autoLoginDefaultInSec is 1800, getLocationDurationDefaultInSec is 600 and
	 * DefaultMaxTimeWaitForlocationServicesSec is 60. Read in seconds, as the names say, these are
	 * 30 minutes, 10 minutes and one minute.
	 */
	public static final String autoLoginDefaultInSecStr = "AutoLoginDefaultInSec"; 
	public static final String GetLocationDurationDefaultInSecStr = "GetLocationDurationDefaultInSecStr"; 
	public static final String MaxTimeWaitForLocationServicesSecStr = "MaxTimeWaitForLocationServicesSec";
	
	/**
	 * The defaults for these keys sit further down: specialOfferCheckDurationDefault (1800),
	 * specialOfferTextDefault, specialOfferPendingTextDefault and
	 * specialOfferPendingDisplayDurationDefault (2).
	 */
	public static final String specialOfferCheckDurationStr = "specialOfferCheckDuration";
	public static final String specialOfferTextStr = "specialOfferText";
	public static final String specialOfferPendingTextStr = "specialOfferPendingText";
	public static final String specialOfferPendingDisplayDurationStr = "specialOfferPendingDisplayDuration";
	
	public static final String specialOfferStr = "specialOfferStr";
	public static final String twitterImageUriStr = "twitterImageUriStr";	
	public static final String alertsTitleFilter = "alertsTitleFilter";
	public static final String twitterMsgStr = "twitterMsgStr";
	
	public static final String welcomeViewMsgType = "welcomeViewMsgType";
	public static final String welcomeViewMsgEMail = "welcomeViewMsgEMail";
	public static final String welcomeViewMsgFirstName = "welcomeViewMsgFirstName";
	public static final String welcomeViewMsgLastName = "welcomeViewMsgLastName";
	public static final String welcomeViewMsgTelephone = "welcomeViewMsgTelephone";
	public static final String infoViewMsgStr = "infoViewMsgStr";
	public static final String msgJsonStr = "msgJsonStr";
	
	public static final String invitationDefaultEmail = "invitationDefaultEmail";
	public static final String invitationDefaultFirstName = "invitationDefaultFirstName";
	public static final String invitationDefaultLastName = "invitationDefaultLastName";
	public static final String invitationDefaultTelephone = "invitationDefaultTelephone";

	public static final String memberSendMembers = "memberSendMembers";
	
	public static final String memberTemplateEventId = "memberTemplateEventId";
	public static final String memberTemplateVideoId = "memberTemplateVideoId";
	public static final String memberTemplateMemberIdListArray = "memberTemplateMemberIdListArray";
	public static final String memberTemplateMemberListArray = "memberTemplateMemberListArray";
	public static final String memberTemplateViewType = "memberTemplateViewType";
	public static final String memberTemplateViewTemplateId = "memberTemplateViewTemplateId";
	public static final String memberTemplateViewRemindersEnabled = "memberTemplateViewRemindersEnabled";
	public static final String memberTemplateViewInvitationItem = "memberTemplateViewInvitationItem";
	public static final String memberTemplateExtraCloseView = "memberTemplateExtraCloseView";
	/**
	 * The value is spelled "MEMEBER", unlike the field name. A sender and a receiver only match
	 * when both use this constant rather than retyping the string.
	 */
	public static final String MEMBER_SEND_INVITATION_INTENT = "MEMEBER_SEND_INVITATION_INTENT";

	public static final String menuViewIntentInvitationList = "menuViewIntentInvitationList";	
	public static final String menuViewIntentNoAlertDialog = "menuViewIntentNoAlertDialog";
	
	/**
	 * These are plain text defaults that pair by name with the specialOfferTextStr and
	 * specialOfferPendingTextStr keys above.
	 */
	public static final String specialOfferTextDefault = "SPECIAL OFFER - CLICK HERE!";
	public static final String specialOfferPendingTextDefault = "Checking for special offer...";
	
	public static final int defaultMaxPhotoSize = 720;
	public static final int defaultConnectRetryWaitSec = 3;
	/**
	 * 60000 is the same number as MILLISECONDS_IN_MINUTE, so read as milliseconds it is one
	 * minute.
	 */
	public static final int defaultAlertPollingTimeOut = 60000;
	public static final boolean defaultAlertUseServerPush = true;
	public static final int getLocationDurationDefaultInSec = 600;
	public static final int DefaultMaxTimeWaitForlocationServicesSec = 60;  
	public static final int HELPER_CALL_STATUS_DEFAULT_DELAY = 10;
	
	/**
	 * These defaults are named after the SharedPreferencesMaxConnect keys. The total count (10) is
	 * larger than the count allowed without cancel (3).
	 */
	public static final int defaultMaxConnectTotalRetryCnt = 10;
	public static final int defaultMaxConnectAllowRetryWithoutCancelCnt = 3;
	/**
	 * This value and autoLoginDefaultInSec below are both 1800, which is 30 minutes when read in
	 * seconds. specialOfferPendingDisplayDurationDefault is much shorter at 2.
	 */
	public static final int specialOfferCheckDurationDefault = 1800;
	public static final int specialOfferPendingDisplayDurationDefault = 2;
	public static final int autoLoginDefaultInSec = 1800;

	/**
	 * webViewPageName is the key, and the values after it are page names. They are case-sensitive
	 * strings, mostly upper case with spaces, though MEET_COACHES uses an underscore, so a name
	 * compared against them must match exactly.
	 */
	public static final String webViewFooter = "webViewFooter";
	public static final String webViewFragmentDetach = "webViewFragmentDetach";
	public static final String webViewPageName = "webViewPageName";
	public static final String webViewPageNameChallenge = "CHALLENGE";
	public static final String webViewPageNameShop = "PRODUCTS";
	public static final String webViewPageNameEnroll = "ENROLL";
	public static final String webViewPageNameReport = "REPORTS";
	public static final String webViewPageNameHelp = "VIEWHELP";	
	public static final String webViewPageNameContact = "CONTACT US";
    public static final String webViewPageNameFoodChart = "FOOD CHART";
    public static final String webViewPageNameWorkout = "WORKOUT";
    public static final String webViewPageNameRecipes = "SHAKE RECIPES";
    public static final String webViewPageNameAboutUs = "ABOUT US";
    /**
     * "RECIPES" and "SHAKE RECIPES" above are different strings, so neither one matches the other.
     */
    public static final String webViewPageNameRecipes2 = "RECIPES";
    public static final String webViewPageNameMealPlan = "MEALPLAN";
    public static final String webViewPageNameDailyMealPlanner = "DAILY MEAL PLANNER";
    public static final String webViewPageNameTestimonials = "TESTIMONIALS";
    public static final String webViewPageNameMemberBenefit = "MEMBER BENEFITS";
    public static final String webViewPageNameMeetCoaches = "MEET_COACHES";
    public static final String webViewPageNameWebVideos = "VIDEOS";


    /**
     * The values of these two keys use "webScreen" in their wording while the field names use
     * "webView". Only the values count when they are matched.
     */
    public static final String webViewType = "webScreenType";
	public static final String webViewLoadUrl = "webScreenLoadUrl";
	public static final String webViewHelpPageName = "webViewHelpPageName";
	public static final String webViewHtml1 = "HTML1";
	public static final String webViewHtml2 = "HTML2";
    public static final String webViewExHtml1 = "EXTERNAL_HTML1";

    public static final String webPageAnimateRightToLeft = "webPageAnimateRightToLeft";
	public static final String webPageViewHtmlStr = "webPageViewHtmlStr";
	public static final String videoListShowShare = "videoListShowShare";
	public static final String NAME_CHANGE_INTENT = "nameChangeIntent";

	
	public static final String BACK_KEY_INTENT = "backKeyIntent";  
	public static final String MSG_PROGRESS_INTENT = "messageProgressIntent";
	public static final String MSG_PROGRESS_TYPE = "msgProgressType";
	public static final String MSG_RECEIVE_INTENT = "messageReceiveIntent";
	public static final String MSG_ERROR_INTENT = "messageErrorIntent";
	public static final String MSG_BACK_INTENT = "messageBackIntent";
	public static final String MSG_PHOTO_INTENT = "messagePhotoIntent";
	public static final String MSG_PHOTO_URI = "msgPhotoUri";
	public static final String MSG_MSG = "msgMsg";
	public static final String MSG_TYPE = "msgType";
	public static final int MEDIA_IMAGE_REQUEST_CODE = 203955;  
	/**
	 * -1 lies below every index that starts at 0, which lets it mark a value that has not been
	 * set.
	 */
	public static final int EVENTLIST_MSG_NOT_SET = -1;
	
	/**
	 * The value is miles per kilometre: 10 km × 0.621371 ≈ 6.21 miles. METERS_IN_MILE works from
	 * metres, for example 5000 m / 1609.34 ≈ 3.11 miles.
	 */
	public static final float KILOMETERS_IN_MILES = 0.621371f;
	public static final float METERS_IN_MILE = 1609.34f;
	public static final float METERS_IN_KM = 1000.0f;
	/**
	 * Each product is computed in int and then widened to float. The day value, 86,400,000, stays
	 * well under Integer.MAX_VALUE (2,147,483,647) and is exact as a float. One more int factor
	 * such as ×30 would give 2,592,000,000, which overflows before the widening happens.
	 */
	public static final float MILLISECONDS_IN_MINUTE = (60 * 1000); 
	public static final float MILLISECONDS_IN_HOUR = (60 * 60 * 1000);
	public static final float MILLISECONDS_IN_DAY = (24 * 60 * 60 * 1000);
	/**
	 * The value 365 has no leap day. Multiplying it by MILLISECONDS_IN_DAY in float gives about
	 * 31,536,000,000 ms, which is too large for an int but fine as a float.
	 */
	public static final float DAYS_IN_YEAR = 365;
	
	/**
	 * These view ids count down from 0x7FFFFFFF, which is Integer.MAX_VALUE and the top of the int
	 * range.
	 */
	public static final int eventViewMonthViewId = 0x7FFFFFF9;
	/**
	 * The footer id takes the top value itself, and menuBtnIds starts one below it.
	 */
	public static final int footerBtnId = 0x7FFFFFFF;
	
	/**
	 * The array holds 15 ids from 0x7FFFFFFE down to 0x7FFFFFF0, one for each index 0 to 14. A
	 * sixteenth menu button would have no id here.
	 */
	public static final int menuBtnIds[] = {0x7FFFFFFE, 0x7FFFFFFD, 0x7FFFFFFC, 0x7FFFFFFB, 0x7FFFFFFA,
											0x7FFFFFF9, 0x7FFFFFF8, 0x7FFFFFF7, 0x7FFFFFF6, 0x7FFFFFF5, 
											0x7FFFFFF4, 0x7FFFFFF3, 0x7FFFFFF2, 0x7FFFFFF1, 0x7FFFFFF0};
	
	public static final String SharedPreferencesResultTrackingIsSetupStr = "SharedPreferencesResultTrackingIsSetupStr";
    public static final String youTubeThumbnailURL_1 = "http://img.youtube.com/vi/";
    public static final String youTubeThumbnailURL_2 = "/0.jpg";
    public static final String youTubeUrl = "http://youtu.be/";

	
	// Alert related constants
	public static final String BroadcastType     = "PendingAlerts";
	/**
	 * BroadcastType's value "PendingAlerts" is a different string from BroadcastTypePendingAlerts'
	 * value, so the two cannot stand in for each other.
	 */
	public static final String BroadcastTypeAlertMsg = "BroadcastTypeAlertMsg";
	public static final String BroadcastTypePendingAlerts = "BroadcastTypePendingAlerts";
	public static final String DeviceType        = "Android";
	
	// Invitation status indicators
    public static final int InvitationNotActivated  = 0; 
    public static final int InvitationUndeliverable = 1; 
    public static final int InvitationActivated     = 2;

    //server msg types
    public static final int MsgTypeUnknown              = -1;
	/**
	 * Codes run from 1 to 60 with gaps at 21 and 56, 57 is listed after 60, and 63 stands apart.
	 * Source order has no effect, but a new code must not reuse any value already here, including
	 * -1.
	 */
	public static final int MsgTypeActivate             = 1;
	public static final int MsgTypeVideos               = 2;
	public static final int MsgTypeReport               = 3;
	public static final int MsgTypeSpecialOffer         = 4;
	public static final int MsgTypeInvite               = 5;
	public static final int MsgTypePushData             = 6;
	public static final int MsgTypeSendAlert            = 7;
	public static final int MsgTypeRetrieveAlert        = 8;
	public static final int MsgTypeMemberList           = 9;
	public static final int MsgTypeNewMember            = 10;
	public static final int MsgTypeEventList            = 11;
	public static final int MsgTypeNewEvent             = 12;
	public static final int MsgTypeHelperList           = 13;
	public static final int MsgTypeHelper               = 14;
	public static final int MsgTypeHelperDelete         = 15;
    public static final int MsgTypeHelperCallRequest    = 16;
    public static final int MsgTypeHelperCallRequestCancel  = 17;
    public static final int MsgTypeHelperRequestStatus  = 18;
    public static final int MsgTypeAlertList            = 19;
    public static final int MsgTypeAlertDelete          = 20;
    public static final int MsgTypeEventAttend          = 22;
	public static final int MsgTypeEventModify          = 23;
	public static final int MsgTypeProfileFields        = 24;
	public static final int MsgTypeProfileModify        = 25;
	public static final int MsgTypeLogin                = 26;
	public static final int MsgTypeInterest             = 27;
	public static final int MsgTypeInvitations          = 28;
	public static final int MsgTypePostToFacebook       = 29;
	public static final int MsgTypeRetrieveAlertBackground  = 30;
	public static final int MsgTypeEventDelete          = 31;
	public static final int MsgTypeEventInvite          = 32;
	public static final int MsgTypeEventInvitees        = 33;
	public static final int MsgTypeContacts             = 34;
	public static final int MsgTypeRetrieveAlertReceipt = 35;
	public static final int MsgTypeIdToName             = 36;
	public static final int MsgTypeVideoRecipients      = 37;
	public static final int MsgTypeVideoShare           = 38;
	public static final int MsgTypeMemberNote           = 39;
	public static final int MsgTypeNewsFeedMessage      = 40;
	public static final int MsgTypeWebPage              = 41;
	public static final int MsgTypeMemberModify         = 42;
	public static final int MsgTypeForgotPassword       = 43;
	public static final int MsgTypeTemplates            = 44;
	public static final int MsgTypeTemplatePreview      = 45;
	public static final int MsgTypeNewUser              = 46;
	public static final int MsgTypeResultTrackingList = 47;
	public static final int MsgTypeResultTrackingGoal = 48;
	public static final int MsgTypeResultTrackingAdd = 49;
	public static final int MsgTypeResultTrackingDel = 50;
	public static final int MsgTypeResultTrackingStartOver = 51;
    public static final int MsgTypeEnroll = 52;
	public static final int MsgTypeEnrollDetail = 53;
	public static final int MsgTypeEnrollValidate = 54;
	public static final int MsgTypeEnrollAdd = 55;
	public static final int MsgTypeEnrollType = 58;
	public static final int MsgTypeEnrollLicenseAgreement = 59;
    public static final int MsgTypeSmsReceipt = 60;
	public static final int MsgTypeMemberHistory = 57;
	
	public static final int MsgTypeMemberDelete = 63;	
    
    /**
     * This separate block runs from 501 to 508, far above the other message codes, so the two sets
     * do not overlap.
     */
    public static final int MobileShieldMsgLogin = 501;
    public static final int MobileShieldMsgForgotPassword = 502;
    public static final int MobileShieldMsgTypeProfileFields = 503;
	public static final int MobileShieldMsgTypeProfileModify = 504;
	public static final int MobileShieldMsgTypeHelperList = 505;
	public static final int MobileShieldMsgTypeHelper = 506;
	public static final int MobileShieldMsgTypeHelperDelete = 507;
	public static final int MobileShieldMsgTypeTestApp = 508;

    // Help Var
    public static final int HELP_MAIN_VIEW = 0;
    /**
     * The indices run from 0 to 67, one step apart with no gaps, and HELP_NO_HELP is the last at
     * 67.
     */
    public static final int HELP_ALERT_LIST = 1;
    public static final int HELP_ALERT_VIEW = 2;
    public static final int HELP_MEMBER_LIST = 3;
    public static final int HELP_MEMBER_VIEW = 4;
    public static final int HELP_MEMBER_EDIT = 5;
    public static final int HELP_MEMBER_NOTE_EDIT = 6;
    public static final int HELP_INVITATION_RECIPIENT_INFO = 7;
    public static final int HELP_INVITATION_PREVIEW_LIST = 8;
    public static final int HELP_INVITATION_PREVIEW = 9;
    public static final int HELP_INVITATION_METHOD = 10;
    public static final int HELP_INVITATION_REMINDER = 11;
    public static final int HELP_INVITATION_EDIT_TEMPLATE = 12;
    public static final int HELP_HELPER_LIST = 13;
    public static final int HELP_HELPER_ADD = 14;
    public static final int HELP_EVENT_LIST = 15;
    public static final int HELP_EVENT_VIEW = 16;
    public static final int HELP_EVENT_EDIT = 17;
    public static final int HELP_EVENT_SHARE_RECIPIENT_INFO = 18;
    public static final int HELP_EVENT_SHARE_PREVIEW_LIST = 19;
    public static final int HELP_EVENT_SHARE_PREVIEW = 20;
    public static final int HELP_EVENT_SHARE_METHOD = 21;
    public static final int HELP_EVENT_SHARE_REMINDER = 22;
    public static final int HELP_EVENT_SHARE_EDIT_TEMPLATE = 23;
    public static final int HELP_EVENT_TITLE_EDIT = 24;
    public static final int HELP_EVENT_DESCRIPTION_EDIT = 25;
    public static final int HELP_REPORT_VIEW = 26;
    public static final int HELP_ENROLL_WEB_VIEW = 27;
    public static final int HELP_ENROLL_TYPE_LIST = 28;
    public static final int HELP_ENROLL_PACKAGE_LIST = 29;
    public static final int HELP_ENROLL_PACKAGE_VIEW = 30;
    public static final int HELP_ENROLL_PACKAGE_OPTION_VIEW = 31;
    public static final int HELP_ENROLL_LICENSE_VIEW = 32;
    public static final int HELP_ENROLL_SPONSOR_EDIT = 33;
    public static final int HELP_ENROLL_NAME_EDIT = 34;
    public static final int HELP_ENROLL_ADDRESS_EDIT = 35;
    public static final int HELP_ENROLL_TAXID_EDIT = 36;
    public static final int HELP_ENROLL_CC_EDIT = 37;
    public static final int HELP_ENROLL_SIGNATURE_EDIT = 38;
    public static final int HELP_VIDEO_LIST = 39;
    public static final int HELP_VIDEO_VIEW = 40;
    public static final int HELP_VIDEO_SHARE_RECIPIENT_INFO = 41;
    public static final int HELP_VIDEO_SHARE_PREVIEW_LIST = 42;
    public static final int HELP_VIDEO_SHARE_PREVIEW = 43;
    public static final int HELP_VIDEO_SHARE_METHOD = 44;
    public static final int HELP_VIDEO_SHARE_REMINDER = 45;
    public static final int HELP_VIDEO_SHARE_EDIT_TEMPLATE = 46;
    public static final int HELP_QUICK_VIDEO_VIEW = 47;
    public static final int HELP_PRODUCT_VIEW = 48;
    public static final int HELP_CONTACT_VIEW = 49;
    public static final int HELP_PROFILE_EDIT = 50;
    public static final int HELP_LOGOUT_VIEW = 51;
    public static final int HELP_WEIGHT_PROGRESS_MAIN = 52;
    public static final int HELP_WEIGHT_PROGRESS_LIST = 53;
    public static final int HELP_WEIGHT_PROGRESS_VIEW = 54;
    public static final int HELP_WEIGHT_PROGRESS_EDIT = 55;
    public static final int HELP_WEIGHT_SHAKE_RECIPE_LIST = 56;
    public static final int HELP_WEIGHT_FOOD_CHART_VIEW = 57;
    public static final int HELP_WEIGHT_MEAL_PLANNER_VIEW = 58;
    public static final int HELP_NEWS_FEED_VIEW = 59;
    public static final int HELP_BENEFIT_VIEW = 60;
    public static final int HELP_ABOUT_US_VIEW = 61;
    public static final int HELP_TESTIMONIAL_VIEW = 62;
    public static final int HELP_PRESENTATION_VIEW = 63;
    public static final int HELP_MEMBER_SHARE = 64;
    public static final int HELP_PRODUCT_BROCHURE = 65;
    public static final int HELP_SUBMAIN_VIEW = 66;
    public static final int HELP_NO_HELP = 67;

}
