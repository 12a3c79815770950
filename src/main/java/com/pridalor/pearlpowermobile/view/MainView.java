/*
 * Builds the app's home screen: it picks a main or sub layout from the subclass and the user's
 * role, then wires every configured menu so that each tap passes an integer action, kept in the
 * tapped view's tag, to menuCB. menuCB turns that action into a new fragment, a dialog, a browser
 * or camera intent, or the media cover effect, and then collapses the hideable menu. Banner rows
 * are parsed from a JSON string held in Globals into mBannersList. A pager adapter reads that
 * list, and a Handler runnable advances the slides; onResume starts that chain and onPause stops
 * it. Two local broadcast receivers are registered in onCreateView and unregistered in
 * onDestroyView: one refreshes the user name labels, the other decodes the photo file that
 * takePhoto asked the camera to write. Background bitmaps are scaled to the display width inside
 * layout callbacks, once the views have real sizes.
 */
package com.pridalor.pearlpowermobile.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Banner;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.Types.RoleType;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the running instance is a SubMainView, onCreateView inflates the sub layout and clears
 * isMain. Every later isMain test (top menu arrays, background drawable, video viewer strings)
 * then follows the sub branch.
 */
public class MainView extends ExtFragment {
	/**
	 * Creates a new MainView.
	 */
	public MainView()
	{
		// The list must exist before onCreateView runs, because the banner adapter, onResume and
		// the slide runnable all call size() on it. If the JSON string cannot be parsed at all,
		// this empty list is the one they see.
		mBannersList = new ArrayList<Banner>();
	}
	
    /**
     * Gets the icon of every row each time the popup top menu is built. onCreateView resets it to
     * an empty list.
     */
    List<ImageView> 	menuImages;
	/**
	 * Gets the label of every popup menu row, in step with menuImages.
	 */
	List<TextView> 		menuLabels;
	/**
	 * Highlight drawables for the popup menu rows. They come from the main or the sub array,
	 * depending on isMain, when the popup is opened.
	 */
	TypedArray 			itemDrawablesHighlightTA;
	/**
	 * Window of the popup top menu while it is open. It is cleared after a row is picked and again
	 * in onResume.
	 */
	Window 				menuWindow;
	/**
	 * Quarter of the free width around the longest type-3 label, computed in setLayout3's layout
	 * callback. It is used as the left and right margin of the hideable menu container.
	 */
	int 				menuXOffsetView;
	/**
	 * Default that getResourceId returns when a typed array entry holds no resource.
	 */
	final int 			noParentId						= -1;
	boolean 			settingsDialogShow				= false;
	/**
	 * Makes the type-2 button placement in the first global layout listener run once only, because
	 * that listener stays registered and fires on every layout pass.
	 */
	boolean 			didAnimate						= false;
	/**
	 * One-dp line that the main-mode popup inserts between its second-to-last and last rows.
	 */
	View 				menuSeparatorV					= null ;
	/**
	 * Start delay and duration, in ms, passed to runAnimateBtn for the alerts button.
	 */
	int 				animationStartDelay				= 100;
	int 				animationDuration				= 500;
	/**
	 * True while the hideable menu sits at its collapsed position. menuDown() sets it and menuUp()
	 * clears it, and the menu header tap toggles between the two on this flag.
	 */
	boolean 			menuDown						= false;
	/**
	 * Duration in ms of the animated menu moves, except for menuDown(0), which places the menu at
	 * once.
	 */
	final int 			menuDuration 					= 500;
	int[] 	   			mainViewMenuType2Ids			= null;
	/**
	 * Set in onCreateView: true only for the distributor layout when this is not a SubMainView.
	 */
	boolean	    		isMain							= true;
	/**
	 * Duration in ms of the left menu slide and the media cover animations.
	 */
	final int 			animationSpeed					= 400;

	/** unread alerts bubble */
	private TextView 			mAlertBubble;
	/** view pager */
	private ViewPager 			mBannerViewPager;
	/** circle indicator */
	private CirclePageIndicator mIndicator;
	/** handler - auto change slide */
    private Handler             handler     = new Handler();
    /** runnable - auto change slide */
    private Runnable            runnable    = new Runnable(){
            // Overwritten from the pager on every run, so a slide the user swiped to manually
            // becomes the starting point of the next automatic step.
            int position = 0;
            @Override
            public void run() {
                position = mBannerViewPager.getCurrentItem();
                // Wraps around at the end: with 3 banners, page 2 goes to 0 and page 0 goes to 1.
                // With no banners, size()-1 is -1, so position stays 0.
                if (position >= mBannersList.size() - 1) {
                    position = 0;
                } else {
                    position++;
                }
                // The true argument makes the pager scroll smoothly to the page instead of
                // jumping.
                mBannerViewPager.setCurrentItem(position, true);
                // The next wait belongs to the banner now shown, so AutoSlideDelaySec 5 gives 5000
                // ms. The ten seconds apply when there are no banners, or when the banner's delay
                // was missing in the JSON and parsed as 0.
                int delayTime = 10 * 1000;
                if (mBannersList.size() != 0 && mBannersList.get(position).mAutoSlideDelaySec > 0) {
                	delayTime = mBannersList.get(position).mAutoSlideDelaySec * 1000;
                }
                
                // The runnable posts itself again, so the chain runs until onPause removes it.
                handler.postDelayed(this, delayTime);
            }
    };
    /** banner adapter */
    private ImageViewPagerAdapter   mBannerAdapter;
    /** banner relative layout */
    private RelativeLayout          mRlBanners;
    /** banner top */
    private View                    mBannerTop;
    /** banner bottom */
    private View                    mBannerBottom;
    /** banner offset */
    private View                    mBannerOffset;
    /** banner list */
    private List<Banner>            mBannersList;


    /**
     * cover top
     */
    private ImageView mIvCoverTop;
    /**
     * cover bottom
     */
    private ImageView mIvCoverBottom;
    /**
     * cover frame
     */
    private FrameLayout mFlCover;
    /**
     * group medias
     */
    private LinearLayout mLlMedias;

    /**
     * left side menu
     */
    private ScrollView mLeftSideLayout;

    /**
     * right side menu
     */
    private RelativeLayout mRightSideLayout;

    /**
     * dimmed cover over the right side while the left menu is open
     */
    private View mMenuCover;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = null;
		
		super.onCreateView(inflater, container, savedInstanceState);
		// Layout choice: a SubMainView always gets the sub layout; otherwise the distributor role
		// gets the main layout with isMain true, and every other role gets the sub layout with
		// isMain false.
		if(this instanceof SubMainView)
		{
			isMain = false;	
			parentView = inflater.inflate(R.layout.submainview, container, false); 
		}
		else if(Globals.appMode == RoleType.DISTRIBUTOR)
		{
			isMain = true;	
			parentView = inflater.inflate(R.layout.mainview, container, false); 
		}
		else
		{
			isMain = false;	
			parentView = inflater.inflate(R.layout.submainview, container, false);
		}
		
		// The bubble must be looked up before showUnreadAlerts, because that method writes to it
		// straight away.
		mAlertBubble = (TextView) parentView.findViewById(R.id.alert_bubble);
		showUnreadAlerts();

		mRightSideLayout = (RelativeLayout) parentView.findViewById(R.id.mainViewRL);

		mIvCoverTop = (ImageView) parentView.findViewById(R.id.iv_cover_top);
		mIvCoverBottom = (ImageView) parentView.findViewById(R.id.iv_cover_bottom);
		mFlCover = (FrameLayout) parentView.findViewById(R.id.cover_FL);
		mLlMedias = (LinearLayout) parentView.findViewById(R.id.ll_medias);

		mBannerViewPager = (ViewPager) parentView.findViewById(R.id.view_pager);
		// The banner pages go into the activity's fragment manager, which finds their container by
		// id: each pager gets its own, or a sub view's pages would land in the main view's pager.
		mBannerViewPager.setId(View.generateViewId());
		mRlBanners = (RelativeLayout) parentView.findViewById(R.id.bannerRL);
		// The adapter reads the mBannersList field on every call, so it picks up the list that the
		// parsing below assigns after the adapter is built.
		mBannerAdapter = new ImageViewPagerAdapter(getFragmentManager());
		mBannerViewPager.setAdapter(mBannerAdapter);
		mIndicator = (CirclePageIndicator) parentView.findViewById(R.id.indicator);
		mBannerTop = parentView.findViewById(R.id.bannerTop);
		mBannerBottom = parentView.findViewById(R.id.bannerBottom);
		mBannerOffset = parentView.findViewById(R.id.bannerOffset);

		// The bottom app button changes colour while pressed. On release it opens another app,
		// whose package name comes from a string resource.
		Button btnApp = (Button) parentView.findViewById(R.id.btn_app);
		btnApp.setOnTouchListener(new OnOneTouchListener()
		{
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) 
			{
				view.setBackgroundColor(getResources().getColor(R.color.appBottomButtonPressed));
				
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) 
			{
				view.setBackgroundColor(getResources().getColor(R.color.appBottomButton));
				
				
				// getLaunchIntentForPackage returns null when that package is not installed; the
				// code then sends the user to its store listing instead.
				Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(getResources().getString(R.string.app_package_name));
				if (launchIntent != null) 
				{
				    startActivity(launchIntent);
				} 
				else 
				{
					try 
					{
						// The market: scheme needs an installed store app. Without one,
						// startActivity throws ActivityNotFoundException and the catch opens the
						// store's web page in a browser.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getResources().getString(R.string.app_package_name))));
						
				    } 
					catch (ActivityNotFoundException anfe) 
				    {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getResources().getString(R.string.app_package_name))));
				    }  
				}
				
				return true;
			}
		});
		
		// Banners parsing
		try  
    	{
	    	// One JSON object per banner. Any exception here (bad JSON, a wrong value type, a bad
	    	// cast) is caught below. Rows already added stay: if row 1 of 3 fails, the list holds
	    	// only banner 0.
	    	JSONArray bannerArray = new JSONArray(Globals.bannersArrayStr);
	    	// The list is replaced only after the array has parsed, so when the string itself is
	    	// invalid the earlier list is kept.
	    	mBannersList = new ArrayList<Banner>();
			
			for (int i = 0; i < bannerArray.length(); i++) {
				JSONObject row = bannerArray.getJSONObject(i);
				final Banner banner = new Banner();
				
				// isNull is true both for a missing key and for a JSON null, so each numeric field
				// falls back to 0 and each string field to "".
				if (!row.isNull("AutoSlideDelaySec")) {
            		// getInt also accepts a numeric string. A non-numeric value throws
            		// JSONException, which stops the whole parse at this row.
            		banner.mAutoSlideDelaySec = row.getInt("AutoSlideDelaySec");
				} else {
            		banner.mAutoSlideDelaySec = 0;
				}
				
				if (!row.isNull("ExternalWeb")) {
            		banner.mExternalWeb = row.getInt("ExternalWeb");
				} else {
            		banner.mExternalWeb = 0;
				}
				
				if (!row.isNull("AnimateSpeedSec")) {
            		banner.mAnimateSpeedSec = row.getInt("AnimateSpeedSec");
				} else {
            		banner.mAnimateSpeedSec = 0;
				}
					
				if (!row.isNull("Url")) {
            		banner.mUrl = row.getString("Url");
				} else {
            		banner.mUrl = "";
				}
					
				if (!row.isNull("Sequence")) {
		            banner.mSequence = row.getInt("Sequence");
				} else {
					banner.mSequence = 0;
				}
					
				if (!row.isNull("File")) {
            		banner.mFile = row.getString("File");
				} else {
            		banner.mFile = "";
				}
					
				if (!row.isNull("BannerWidth")) {
            		banner.mBannerWidth = row.getInt("BannerWidth");
				} else {
            		banner.mBannerWidth = 0;
				}
					
				if (!row.isNull("BannerHeight")) {
            		banner.mBannerHeight = row.getInt("BannerHeight");
				} else {
            		banner.mBannerHeight = 0;
				}
					
				if (!row.isNull("BorderLineTop")) {
            		banner.mBorderLineTop = row.getInt("BorderLineTop");
				} else {
            		banner.mBorderLineTop = 0;
				}
					
				if (!row.isNull("BorderLineBottom")) {
            		banner.mBorderLineBottom = row.getInt("BorderLineBottom");
				} else {
            		banner.mBorderLineBottom = 0;
				}
					
				if (!row.isNull("BannerTopOffsetPixels")) {
            		banner.mBannerTopOffsetPixels = row.getInt("BannerTopOffsetPixels");
				} else {
            		banner.mBannerTopOffsetPixels = 0;
				}
					
				// The colour lists are created only when the key is present and not null;
				// otherwise they stay at the Banner default. onResume reads entries 0 to 2 of them
				// when the matching border flag is 1.
				if (!row.isNull("BorderLineTopColor")) {
					JSONArray jsonArray = row.getJSONArray("BorderLineTopColor");
					banner.mBorderLineTopColor = new ArrayList<Integer>();
					if (jsonArray != null) { 
						int len = jsonArray.length();
						for (int k = 0; k < len; k++){ 
							// Each element is cast to Integer. A JSON value such as 255.0 comes
							// back as a Double, throws ClassCastException, and ends the parse.
							banner.mBorderLineTopColor.add((Integer) jsonArray.get(k));
						}
					}
				}
					
				if (!row.isNull("BorderLineBottomColor")) {
					JSONArray jsonArray = row.getJSONArray("BorderLineBottomColor");
					banner.mBorderLineBottomColor = new ArrayList<Integer>();
					if (jsonArray != null) { 
						int len = jsonArray.length();
						for (int k = 0; k < len; k++){ 
							banner.mBorderLineBottomColor.add((Integer) jsonArray.get(k));
						}
					}
				}
					
				// Banners keep the JSON array order. The Sequence value is stored but is not used
				// for sorting here.
				mBannersList.add(banner);
			}
    	}
    	catch(Exception e){  
    		Log.e("Json", e.getMessage());
    	}

    	// Add listener
		View.OnClickListener coverListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // ObjectAnimator needs API 11 (Honeycomb), so older devices hide the views at once
                // without motion.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					final ObjectAnimator animX1 = ObjectAnimator.ofFloat(mIvCoverBottom, "y", Lib.convertDpToPixel(getActivity(), 320));
					animX1.setDuration(animationSpeed);
					animX1.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
						}
					
						@Override
						public void onAnimationRepeat(Animator arg0) {
						}
					
						@Override
						public void onAnimationEnd(Animator arg0) {
							mIvCoverTop.setVisibility(View.INVISIBLE);
						    mIvCoverBottom.setVisibility(View.INVISIBLE);
						    mLlMedias.setVisibility(View.INVISIBLE);
						}
					
						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					animX1.start();
                } else {
                    mIvCoverTop.setVisibility(View.INVISIBLE);
				    mIvCoverBottom.setVisibility(View.INVISIBLE);
				    mLlMedias.setVisibility(View.INVISIBLE);
                }
			}
		};
		// Only layouts that contain both cover images get the listener.
		if (mIvCoverTop != null && mIvCoverBottom != null) {
			mIvCoverTop.setOnClickListener(coverListener);
	    	mIvCoverBottom.setOnClickListener(coverListener);
		}

		settingsDialogShow = false;
		Globals.currentActivity.analyticLog("MAIN start");
        menuLabels = new ArrayList<TextView>();
        menuImages = new ArrayList<ImageView>();

		// Loaded from the app's assets. The helpers below load the same file again each time they
		// run.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
		TextView tv = (TextView) parentView.findViewById(R.id.TextViewUser);
		if(tv != null)
		{
			tv.setTypeface(font, Typeface.BOLD);
			// The name label is hidden when the stored name is blank. onMsgNameChange and
			// formatToolbarTopForView show it again once a name exists.
			if(Globals.userName.trim().length() == 0)
				tv.setVisibility(View.INVISIBLE);
		}

		TextView tvUserId = (TextView)parentView.findViewById(R.id.TextViewUserId);
		if(tvUserId != null)
		{
			tvUserId.setTypeface(font, Typeface.BOLD);
			if(Globals.userName != null  && Globals.userName.trim().length() > 0)
				tvUserId.setText(Globals.userName);
		}

		RelativeLayout header = (RelativeLayout)parentView.findViewById(R.id.HeaderRL);
		// A resource flag switches the header to an image background.
		if(getActivity().getResources().getBoolean(R.bool.UseImageForToolbar) == true)
			header.setBackgroundResource  (R.drawable.toolbar);

		
		// ***** Menu type 1 icons *****
		TypedArray mainViewMenuType1ImageViewIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType1ImageViewIds);
		TypedArray mainViewMenuType1TextViewIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType1TextViewIds);
		TypedArray mainViewMenuType1ImageIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType1ImageIds);
		TypedArray mainViewMenuType1ImageHighlightIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType1ImageHighlightIds);
		int[] mainViewMenuType1Actions = getResources().getIntArray(R.array.MainViewMenuType1Actions);

		// Index i of the four typed arrays and the action array describe one icon: view id, label
		// id, normal and highlighted image, and action. An entry that is missing or throws only
		// skips that icon, because the catch swallows it.
		for(int i=0; i<mainViewMenuType1ImageViewIdsTA.length(); i++)
		{
			try
			{
				setIconCharacteristic(mainViewMenuType1ImageViewIdsTA.getResourceId(i, noParentId),                    mainViewMenuType1TextViewIdsTA.getResourceId(i, noParentId), font,
						mainViewMenuType1ImageIdsTA.getResourceId(i, noParentId), mainViewMenuType1ImageHighlightIdsTA.getResourceId(i, noParentId),               mainViewMenuType1Actions[i]);
			}
			catch(Throwable th)
			{
			}
		}
		
		// ***** Menu type 6 icons *****
		TypedArray mainViewMenuType6ImageViewIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6ImageViewIds);
		TypedArray mainViewMenuType6TextViewIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6TextViewIds);
		TypedArray mainViewMenuType6ImageIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6ImageIds);
		TypedArray mainViewMenuType6ImageHighlightIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6ImageHighlightIds);
		int[] mainViewMenuType6Actions = getResources().getIntArray(R.array.MainViewMenuType6Actions);

		// Same wiring for the type-6 icon set, with the same skip-on-failure behaviour.
		for(int i=0; i<mainViewMenuType6ImageViewIdsTA.length(); i++)
		{
			try
			{
				setIconCharacteristic(mainViewMenuType6ImageViewIdsTA.getResourceId(i, noParentId),                    mainViewMenuType6TextViewIdsTA.getResourceId(i, noParentId), font,
						mainViewMenuType6ImageIdsTA.getResourceId(i, noParentId), mainViewMenuType6ImageHighlightIdsTA.getResourceId(i, noParentId),               mainViewMenuType6Actions[i]);
			}
			catch(Throwable th)
			{
			}
		}
		
		// ***** Menu type 2 buttons *****
		TypedArray mainViewType2BtnIds= getResources().obtainTypedArray(R.array.MainViewType2BtnIds);
		int[] mainViewType2Actions = getResources().getIntArray(R.array.MainViewType2Actions);

		// The type-2 action array needs at least as many entries as the id array. Unlike the icon
		// loops, this loop has no catch, so a shorter array throws out of onCreateView.
		for(int i=0; i<mainViewType2BtnIds.length(); i++)
		{
			setLayout2Buttons(parentView, mainViewType2BtnIds.getResourceId(i, noParentId), mainViewType2Actions[i]);
		}

		// ***** Menu type 4 buttons *****
		TypedArray mainViewType4BtnIds = getResources().obtainTypedArray(R.array.MainViewMenuType4BtnIds);
		int[] mainViewType4Actions = getResources().getIntArray(R.array.MainViewMenuType4Actions);

		// Bottom menu buttons. Ids that are not in the current layout are skipped inside
		// setLayout4Buttons.
		for(int i=0; i<mainViewType4BtnIds.length(); i++)
		{
			setLayout4Buttons(parentView, mainViewType4BtnIds.getResourceId(i, noParentId), mainViewType4Actions[i]);
		}

		// ***** left menu *****
		TypedArray mainViewType5BtnIds = getResources().obtainTypedArray(R.array.MainViewMenuType5BtnIds);
		int[] mainViewType5Actions = getResources().getIntArray(R.array.MainViewMenuType5Actions);

		// Left slide menu items. Their count also decides, at tap time, whether the logout button
		// opens this menu.
		for(int i=0; i<mainViewType5BtnIds.length(); i++)
		{
			setLayout5Buttons(parentView, mainViewType5BtnIds.getResourceId(i, noParentId), mainViewType5Actions[i]);
		}

		// ***** Hidable layout menu *****
		setLayout3();

		Button btn1 = (Button)parentView.findViewById(R.id.ButtonTouchLogout);
		// The button is hidden only when prospects may not log out and the current role is
		// PROSPECT; every other case gets the touch handler.
		if(btn1 != null)
		{
			// Hide logo or allow menu /logout
			if(getResources().getBoolean(R.bool.AllowProspectLogout) == false && Globals.appMode == RoleType.PROSPECT)
			{
				btn1.setVisibility(View.INVISIBLE);
			}
			else
			{
				// On release it does one of three things. If left menu items exist, it slides the
				// left menu in. Else, if the layout has no menuBtnsRL, it asks to log out.
				// Otherwise it opens the popup top menu.
				btn1.setOnTouchListener(new OnOneTouchListener()
				{
					@Override
					public boolean onOneTouchDown(View view, MotionEvent event) 
					{		
						return true;
					}
	
					@Override
					public boolean onOneTouchUp(View view, MotionEvent event) 
					{
						// The arrays are read again at tap time rather than captured from
						// onCreateView.
						TypedArray mainViewType5BtnIds = getResources().obtainTypedArray(R.array.MainViewMenuType5BtnIds);
						int[] mainViewType5Actions = getResources().getIntArray(R.array.MainViewMenuType5Actions);
						if(mainViewType5BtnIds.length()>0)
						{
							mLeftSideLayout = (ScrollView)parentView.findViewById(R.id.leftMenu);
							// 230 dp is the left menu width used in every open and close path.
							// These two params objects are captured by the cover's click listener
							// for the pre-Honeycomb close.
							FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(Lib.convertDpToPixel(getActivity(), 230), LayoutParams.MATCH_PARENT);
							FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								// The content pane moves right by the menu width while the left
								// menu moves from its off-screen x to 0, so the two slide
								// together.
								final ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", Lib.convertDpToPixel(getActivity(), 230));
								animX1.setDuration(animationSpeed);
								animX1.start();

								final ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", 0);
								animX2.setDuration(animationSpeed);
								animX2.start();
                            } else {

								// Without property animation, margins do the same move: the
								// content gets a left margin of +230 dp and a right margin of -230
								// dp, which keeps its width while it is pushed right.
								paramsLeft.setMargins(0, 0, 0, 0);
								mLeftSideLayout.setLayoutParams(paramsLeft);

								paramsRight.gravity = Gravity.TOP | Gravity.LEFT;
								paramsRight.setMargins(Lib.convertDpToPixel(getActivity(), 230), 0, -Lib.convertDpToPixel(getActivity(), 230), 0);
								mRightSideLayout.setLayoutParams(paramsRight);
                            }

							Display display = getActivity().getWindowManager().getDefaultDisplay();
							
							int screenHeight;
							int screenWidth;
							// Display metrics give the size in pixels. The NoSuchMethodError catch
							// falls back to the older Display getters.
							try {
								screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
								screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
							} catch (NoSuchMethodError e) {
								screenHeight = display.getHeight();
								screenWidth = display.getWidth();
							}
							
							// A new cover view is added on every open. It spans the visible part
							// of the content: if 230 dp comes to 690 px on a 1080 px wide screen,
							// the cover is 390 px wide.
							mMenuCover = new View(getActivity());
							LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
									screenWidth - Lib.convertDpToPixel(getActivity(), 230), screenHeight);
							mMenuCover.setBackgroundColor(Color.BLACK);
							// Alpha 89 of 255 leaves the black cover about 35% opaque.
							mMenuCover.getBackground().setAlpha(89);
							mRightSideLayout.addView(mMenuCover, paramsLL);
							// Tapping the dimmed part closes the left menu and slides both panes
							// back to where they started.
							mMenuCover.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The cover is only made invisible. It stays in
									// mRightSideLayout, next to the one added by the next open.
									v.setVisibility(View.INVISIBLE);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										final ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", 0);
										animX1.setDuration(animationSpeed);
										animX1.start();

										final ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x",
												-Lib.convertDpToPixel(getActivity(), 230));
										animX2.setDuration(animationSpeed);
										animX2.start();
                                    } else {
										paramsLeft.gravity = Gravity.TOP | Gravity.LEFT;
										paramsLeft.setMargins(-Lib.convertDpToPixel(getActivity(), 230), 0, 0, 0);
										mLeftSideLayout.setLayoutParams(paramsLeft);

										paramsRight.setMargins(0, 0, 0, 0);
										mRightSideLayout.setLayoutParams(paramsRight);
                                    }
								}
							});
						}
						else
						{
							RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.menuBtnsRL); // if this layout is not available then just logout
							if(rl == null)
							{
								doLogoutCB();
							}
							else
							{
								// The popup top menu uses the main or the sub arrays. Labels,
								// drawables, highlight drawables and actions are parallel arrays
								// indexed by row.
								itemDrawablesHighlightTA=null;
								String[] itemLbls;
								TypedArray itemDrawablesTA;
								int[] mainViewTopMenuActions;
			
								if(isMain)
								{
									itemLbls = getResources().getStringArray(R.array.MainViewTopMenuLbls);
									itemDrawablesTA = getResources().obtainTypedArray(R.array.MainViewTopMenuBtns);
									itemDrawablesHighlightTA = getResources().obtainTypedArray(R.array.MainViewTopMenuHighlightBtns);
									mainViewTopMenuActions = getResources().getIntArray(R.array.MainViewTopMenuActions);
								}
								else
								{
									itemLbls = getResources().getStringArray(R.array.SubMainViewTopMenuLbls);
									itemDrawablesTA = getResources().obtainTypedArray(R.array.SubMainViewTopMenuBtns);
									itemDrawablesHighlightTA = getResources().obtainTypedArray(R.array.SubMainViewTopMenuHighlightBtns);
									mainViewTopMenuActions = getResources().getIntArray(R.array.SubMainViewTopMenuActions);
								}
		
								// The dialog has no title, sits at the top right, wraps its
								// content, and closes on a touch outside it.
								final Dialog dialog = new Dialog(getActivity());
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.listsearchbydialog_notitle);
								dialog.setCanceledOnTouchOutside(true);
			
								menuWindow = dialog.getWindow(); 
								menuWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); //WrapContent
								menuWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
								Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
			
								// One listener serves every row; the row's tag tells it which
								// action to run.
								View.OnTouchListener onTouchListener = new OnOneTouchListener() 
									{
									@Override
									public boolean onOneTouchDown(View view, MotionEvent event) 
									{
										return true;				
									}
									
									@Override
									public boolean onOneTouchUp(View view, MotionEvent event) 
									{
										// The dialog is dismissed before the action is dispatched,
										// and menuWindow is cleared afterwards to show that no
										// popup is open.
										dialog.dismiss();
			
										menuCB((int)view.getTag());
										menuWindow=null;
										return true;
									}
								};
			
								LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.listSearchByLL);
								for(int i=0; i<itemLbls.length; i++)
								{
									LinearLayout rowLl = new LinearLayout(getActivity());
									rowLl.setOrientation(LinearLayout.HORIZONTAL);
									LinearLayout.LayoutParams paramsRowLL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 15), 0, 0, Lib.convertDpToPixel(getActivity(), 10));
									// Row ids come from Constants.menuBtnIds, which must have at
									// least as many entries as there are labels.
									rowLl.setId(Constants.menuBtnIds[i]);
									// The action is stored boxed. The (int) cast in the listener
									// unboxes it, so the tag must stay an Integer.
									rowLl.setTag(Integer.valueOf(mainViewTopMenuActions[i]));
									rowLl.setOnTouchListener(onTouchListener);
	
									ImageView iv = new ImageView(getActivity()); 
									menuImages.add(iv);
									iv.setImageResource(itemDrawablesTA.getResourceId(i, -1));
									rowLl.addView(iv);
	
									TextView tv = new TextView(getActivity()); 
									menuLabels.add(tv);
									LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									paramsLL.setMargins(Lib.convertDpToPixel(getActivity(), 15), 0, 0, 0);
									tv.setTypeface(font, Typeface.NORMAL);
									tv.setTextSize(16);
									tv.setTextColor(getResources().getColor(R.color.topMenuTextColor));
									tv.setText(itemLbls[i]);
									rowLl.addView(tv, paramsLL);
			
									ll.addView(rowLl, paramsRowLL);
	
									if(isMain)
									{
										// In main mode a spacer row holding a 100 x 1 dp line
										// follows the second-to-last row. With 5 labels, it comes
										// after index 3, just before the last row.
										if(i == itemLbls.length-2)
										{
											rowLl = new LinearLayout(getActivity());
											rowLl.setOrientation(LinearLayout.HORIZONTAL);
											paramsRowLL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
											paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 15), 0, 0, Lib.convertDpToPixel(getActivity(), 15));
											ll.addView(rowLl, paramsRowLL);
	
											menuSeparatorV = new View(getActivity());
											paramsLL = new LinearLayout.LayoutParams(Lib.convertDpToPixel(getActivity(),100), Lib.convertDpToPixel(getActivity(), 1));
											menuSeparatorV.setBackgroundColor(getResources().getColor(R.color.topMenuTextColor));
											rowLl.addView(menuSeparatorV, paramsLL);
										}
									}
								}
								dialog.show();
							}
						}

			    	    return true;
					}
				});
			}
		}

		
		// Extras come from the hosting activity's intent, so they are read again every time this
		// view's layout is created.
		Bundle extras = getActivity().getIntent().getExtras();
	    if(extras != null)
	    {
	    	// Handle a new alert message passed in with the intent
	    	String jsonStr = extras.getString("msgJsonStr");
	    	// A valid alert JSON is handed to StartupScreen and the bubble is refreshed. Malformed
	    	// JSON is dropped silently, because jsonObj stays null.
	    	if(jsonStr != null)
	    	{
	    		JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsonStr);
				} catch (JSONException e) {
				}

				if(jsonObj != null)
				{
					StartupScreen.handleRetrieveAlertMsg(getActivity(), jsonObj);
					showUnreadAlerts();
				}
	    	}

	    	// Show a notice when no alerts were found
	    	int value = extras.getInt("menuViewIntentNoAlertDialog"); 
	    	// getInt returns 0 when the key is absent, so the notice appears only when the intent
	    	// explicitly carries 1.
	    	if(value == 1)
	    	{
	    		Lib.ShowSimpleAlertDialog(getActivity(), "", getString(R.string.NO_ALERT_LBL), getString(R.string.OK_LBL));
	    	}
	    }		
	    
		// Sets the toolbar's initial state: user labels are shown when a name exists, and the
		// special offer texts are hidden.
		formatToolbarTopForView(parentView, Types.SpecialOfferType.VIEW_SPECIAL_OFFER_PENDING);
	
			
	    // Register receivers for name changes and photo results
		IntentFilter iff = new IntentFilter("nameChangeIntent");
		// Both receivers are unregistered in onDestroyView; the register and unregister calls must
		// stay paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgNameChange, iff);
		
		IntentFilter iff1 = new IntentFilter("messagePhotoIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onPhoto, iff1);
		
		final RelativeLayout btnsParentRL = (RelativeLayout)parentView.findViewById(R.id.menuBtnsRL);
		if(btnsParentRL != null)
	    {
			// This listener is never removed, so it fires on every layout pass; the didAnimate
			// flag lets its body run only the first time.
			btnsParentRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(didAnimate == false)
		            {
						didAnimate= true;
		                int duration = animationDuration;
		                int delay = animationStartDelay;
		                
		                // h is the height of the button container. moveToY puts the alerts button
		                // 15 dp above the container's bottom: if h is 600 px, the button 100 px
		                // and 15 dp 45 px, then moveToY is 455.
		                int h = btnsParentRL.getHeight();
		    			TypedArray mainViewType2BtnIds= getResources().obtainTypedArray(R.array.MainViewType2BtnIds);
		                for(int i=0; i<mainViewType2BtnIds.length(); i++)
		    			{
		                	View cBtn = parentView.findViewById(R.id.alertsId);
		    				if(cBtn != null)
		    				{
		    					Lib.setAlpha(cBtn, 0.8F); 
		    					LinearLayout ll= (LinearLayout)parentView.findViewById(R.id.alertsLLId);
		    					float moveToY = (h - cBtn.getHeight() - Lib.convertDpToPixel(getActivity(), 15));
		    	                runAnimateBtn(ll, delay, duration, moveToY);
		    				}
		                }
		            }
				}
			});
			
            // This second listener removes itself after its first call. Only the main layout
            // resizes its background here; setLayout3's one-shot listener resizes it for any
            // layout that has the menu label.
            btnsParentRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (isMain) {
						resizeBackgroundImage();
					}
					btnsParentRL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
	    }
        
		return parentView;
	}
	
    @Override
	public void onResume() 
    {
		super.onResume();
		
		// No popup is open after a resume, so the stale window reference is dropped.
		menuWindow = null;
		TypedArray mainViewType2BtnIdsTA= getResources().obtainTypedArray(R.array.MainViewType2BtnIds);
		// Type-2 buttons are set back to 0.8 alpha on every resume. Ids missing from the layout
		// are skipped.
		for(int i=0; i<mainViewType2BtnIdsTA.length(); i++)
		{
			View v = parentView.findViewById(mainViewType2BtnIdsTA.getResourceId(i, -1));
			if(v != null)
				Lib.setAlpha(v, 0.8F);
		}

		// The first slide waits for banner 0's own delay, or 10 s when there are no banners or
		// banner 0 has none. onPause must remove this post, or each resume would start a further
		// chain.
		int delayTime = 10000;
        if(mBannersList.size() != 0 && mBannersList.get(0).mAutoSlideDelaySec > 0) {
    	    delayTime = mBannersList.get(0).mAutoSlideDelaySec * 1000;
        }

        handler.postDelayed(runnable, delayTime);
        // The indicator is hidden with exactly one banner; in every other case, including zero
        // banners, it is bound to the pager.
        if (mBannersList.size() == 1) {
        	mIndicator.setVisibility(View.GONE);
        } else {
        	mIndicator.setViewPager(mBannerViewPager);
        }
        // The banner area keeps the first banner's aspect ratio at the full display width. For
        // example, 1080 px across with a 640 x 200 banner gives 1080*200/640 = 337 px after
        // integer division. A zero width leaves the layout height unchanged.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mRlBanners.getLayoutParams();
        if(mBannersList.size() > 0) {
	        mRlBanners.setVisibility(View.VISIBLE);
	        Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
			int displayWidth = Lib.getWidth(display);
	        if (mBannersList.get(0).mBannerWidth != 0) {
	            lp.height = displayWidth * mBannersList.get(0).mBannerHeight / mBannersList.get(0).mBannerWidth;
	        }
	    } else {
	        // With no banners the area is hidden and given zero height, so it takes no space.
	        mRlBanners.setVisibility(View.INVISIBLE);
	        lp.height = 0;
	    }

	    // Border colours are R, G, B entries 0 to 2 of banner 0's list, each written as two hex
	    // digits: [255, 128, 0] becomes "#ff8000". A border flag of 1 therefore needs at least
	    // three colour entries.
	    if (mBannersList.size() > 0 && mBannersList.get(0).mBorderLineTop == 1) {
	    	mBannerTop.setVisibility(View.VISIBLE);
	        String hexColor = String.format("#%02x%02x%02x",
	        		mBannersList.get(0).mBorderLineTopColor.get(0), 
	        		mBannersList.get(0).mBorderLineTopColor.get(1), 
	        		mBannersList.get(0).mBorderLineTopColor.get(2));
	        mBannerTop.setBackgroundColor(Color.parseColor(hexColor));
	
	        // A visible border is a 5 dp strip; a hidden one collapses to height 0.
	        mBannerTop.getLayoutParams().height = Lib.convertDpToPixel(getActivity(), 5);
	        mBannerTop.requestLayout();
	    } else {
	    	mBannerTop.setVisibility(View.INVISIBLE);
	        mBannerTop.getLayoutParams().height = 0;
	        mBannerTop.requestLayout();
	    }

	    if (mBannersList.size() > 0 && mBannersList.get(0).mBorderLineBottom == 1) {
	    	mBannerBottom.setVisibility(View.VISIBLE);
	        String hexColor = String.format("#%02x%02x%02x",
	        		mBannersList.get(0).mBorderLineBottomColor.get(0), 
	        		mBannersList.get(0).mBorderLineBottomColor.get(1), 
	        		mBannersList.get(0).mBorderLineBottomColor.get(2));
	        mBannerBottom.setBackgroundColor(Color.parseColor(hexColor));
	
	        mBannerBottom.getLayoutParams().height = Lib.convertDpToPixel(getActivity(), 5);
	        mBannerBottom.requestLayout();
	    } else {
	    	mBannerBottom.setVisibility(View.INVISIBLE);
	        mBannerBottom.getLayoutParams().height = 0;
	        mBannerBottom.requestLayout();
	    }
		
		if (mBannersList.size() > 0) {
			// The offset value is passed to convertDpToPixel as its dp argument before it becomes
			// the spacer height.
			mBannerOffset.getLayoutParams().height = Lib.convertDpToPixel(getActivity(), mBannersList.get(0).mBannerTopOffsetPixels);
			mBannerOffset.requestLayout();
		}
	}

	private void showUnreadAlerts() {
		// The unread count is a string. It must not be null, because equals is called on it next.
		mAlertBubble.setText(Globals.sUnreadAlerts + "");
		// Only the exact string "0" hides the bubble; any other value, an empty string included,
		// shows it.
		if (Globals.sUnreadAlerts.equals("0")) {
			mAlertBubble.setVisibility(View.INVISIBLE);
		} else {
			mAlertBubble.setVisibility(View.VISIBLE);
		}
	}

	/** FragmentUtil shows this kept screen again when the one above it closes: the count may have changed there. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible needs a refresh; hiding leaves the bubble as it is.
		if (!hidden) {
			showUnreadAlerts();
		}
	}

    @Override
	public void onPause()
	{
		super.onPause();
		
		// Removes the pending slide post that onResume added, so a later resume starts exactly one
		// chain.
		if (handler != null)
			handler.removeCallbacks(runnable);
	}
	
    @Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// The activity is still attached in onDestroyView, so getActivity gives the same broadcast
		// manager the receivers were registered with.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgNameChange);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onPhoto);
	}

	/**
	 * Handles "nameChangeIntent". Both user labels are shown with the new name when it is not
	 * blank, and both are hidden otherwise.
	 */
	private BroadcastReceiver onMsgNameChange = new BroadcastReceiver() 
	{ 
    	@Override 
    	public void onReceive(Context context, Intent intent) 
    	{
    		// Now change user and id right after change is made
    		if(Globals.userName != null  && Globals.userName.trim().length() > 0)
    		{
    			TextView tv = (TextView) parentView.findViewById(R.id.TextViewUserId);
    			if(tv != null)
    			{
    				tv.setText(Globals.userName);
    				tv.setVisibility(View.VISIBLE);
    			}
    			tv = (TextView) parentView.findViewById(R.id.TextViewUser);
    			if(tv != null)
    			{
    				tv.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			TextView tv = (TextView) parentView.findViewById(R.id.TextViewUser);
    			if(tv != null)
    			{
    				tv.setVisibility(View.INVISIBLE);
    			}
    			tv = (TextView) parentView.findViewById(R.id.TextViewUserId);
    			if(tv != null)
    			{
    				tv.setVisibility(View.INVISIBLE);
    			}
    		}

		}
	};

	/**
	 * Handles "messagePhotoIntent" by decoding the file at mCurrentPhotoPath, which
	 * createImageFile set before the camera was started.
	 */
	private BroadcastReceiver onPhoto = new BroadcastReceiver() 
	{ 
    	@Override 
    	public void onReceive(Context context, Intent intent) 
    	{
    		processPhoto();
		}
	};
	
	/**
	 * Shows a yes/no prompt. Only the yes button has a listener; no passes null and does nothing
	 * more here.
	 */
	public void doLogoutCB()
	{
		Lib.ShowAlertDialog(getActivity(), getString(R.string.LOGOUT2), getString(R.string.LOGOUT_PROMPT), getString(R.string.YES_LBL), getString(R.string.NO_LBL), new OnOneClickListener()
		{
			@Override
			public void onOneClick(View v) 
			{
				// The yes listener expects the pressed button's tag to be the dialog, so it can
				// close the dialog before logging out.
				final Dialog dialog = (Dialog) v.getTag();

				dialog.dismiss();
				Lib.logout();
			}
		}, null);
	}
	
	/**
	 * The dialog is added to this fragment's manager under the "AboutDialog" tag.
	 */
	private void doAboutCB()
	{	
		FragmentManager dialogFragmentManager = getFragmentManager();
		AboutDialogView dialog = new AboutDialogView();
		// setRetainInstance keeps this dialog fragment instance across activity recreation, such
		// as a rotation.
		dialog.setRetainInstance(true);
		dialog.show(dialogFragmentManager, "AboutDialog");	
	}

	/**
	 * Draws the view at its current size into a new ARGB_8888 bitmap, 4 bytes per pixel: 1080 x
	 * 1920 takes about 8.3 MB. The view must already be laid out, because createBitmap throws for
	 * zero width or height.
	 */
	public Bitmap screenShot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

	private void doMediaCB()
	{	
		// Both cover halves are shown and emptied before the task runs, so an image from an
		// earlier use never appears while the new one is built.
		mIvCoverTop.setVisibility(View.VISIBLE);
		mIvCoverBottom.setVisibility(View.VISIBLE);

		mIvCoverTop.setImageBitmap(null);
		mIvCoverBottom.setImageBitmap(null);

		// do cropping in doInBackground
		BitmapCoverTask task = new BitmapCoverTask();
		task.execute();
	}

	/**
	 * Builds the two cover images. onPreExecute captures the screen on the UI thread,
	 * doInBackground crops it on a worker thread, and onPostExecute shows the results and starts
	 * the slide.
	 */
	class BitmapCoverTask extends AsyncTask<Integer, Void, List<Bitmap>> {

		/**
		 * Written in onPreExecute and read in doInBackground. AsyncTask orders those two steps, so
		 * the worker sees the captured values.
		 */
		private Bitmap bitmap;
		/**
		 * Top of the media icon, in pixels, measured from the top of parentView.
		 */
		private int y;

	    /** system calls this on the UI thread before doInBackground(): the live views are drawn
	      * and measured here, and only the cropping is left to the worker thread */
	    protected void onPreExecute() {
	        try {
				bitmap = screenShot(parentView);

				ImageView iv_media = (ImageView)parentView.findViewById(R.id.iconMediaIV);
				int[] values = new int[2];
				iv_media.getLocationOnScreen(values);
				// The screenshot starts at parentView's top, wherever that lies on the screen.
				int[] origin = new int[2];
				parentView.getLocationOnScreen(origin);

				// Example: icon at screen y 700 and parentView at screen y 75 gives y = 625 inside
				// the screenshot.
				y = values[1] - origin[1];
	        } catch(Exception e) {
	        	bitmap = null;
	        }
	    }

	    /** system calls this to perform work in a worker thread and
	      * delivers it the parameters given to AsyncTask.execute() */
	    protected List<Bitmap> doInBackground(Integer... args) {
	        List<Bitmap> list;
	        try {
				list = new ArrayList<Bitmap>();

				// Without a screenshot this throws, and the task yields null.
				int height = bitmap.getHeight();

				// Crops from 60 dp below the icon's top down to the bottom, at full width. With
				// height 1800, y 625 and 60 dp = 180 px, the crop starts at 805 and is 995 px
				// tall. If the crop height is zero or less, createBitmap throws and the task
				// returns null.
				Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, y + Lib.convertDpToPixel(getActivity(), 60), bitmap.getWidth(), height - y - Lib.convertDpToPixel(getActivity(), 60), null, true);

				// List order matters: index 0 is the cropped lower part and index 1 is the full
				// screenshot.
				list.add(bitmap2);

				list.add(bitmap);
	        } catch(Exception e) {
	        	list = null;
	        }

	        return list;
	    }

	    /** system calls this on the UI thread to deliver the return value of doInBackground() */
	    protected void onPostExecute(List<Bitmap> bitmaps) {
	        if (bitmaps != null) {
				// The top cover shows the whole screen and the bottom cover shows only its lower
				// part, which then moves to y = 420 dp.
				mIvCoverTop.setImageBitmap(bitmaps.get(1));
				mIvCoverBottom.setImageBitmap(bitmaps.get(0));
				mLlMedias.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					final ObjectAnimator animX1 = ObjectAnimator.ofFloat(mIvCoverBottom, "y", Lib.convertDpToPixel(getActivity(), 420));
					animX1.setDuration(animationSpeed);
					animX1.start();
				} else {
					// Without property animation the bottom cover is shrunk to 0 x 0 instead of
					// moved.
					mIvCoverBottom.getLayoutParams().width = 0;
					mIvCoverBottom.getLayoutParams().height = 0;
					mIvCoverBottom.requestLayout();
				}
				// Asks the VM to collect after two screen-sized bitmaps have been created; the
				// request does not guarantee a collection.
				System.gc();
	        }
	    }
	}

	/**
	 * Type-2 button: the pressed drawable is shown while the finger is down, the normal one comes
	 * back on release, and then the tagged action runs.
	 */
	void setLayout2Buttons(View parentView, int btnId, final int menuAction)
	{
		
		View cBtn = parentView.findViewById(btnId);
		if(cBtn != null)
		{
		    // The tag carries the action from the resource array to the touch handler, which reads
		    // it back with an unboxing cast.
		    cBtn.setTag(Integer.valueOf(menuAction));
	
			cBtn.setOnTouchListener(new OnOneTouchListener()
			{
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event) 
				{
					view.setBackgroundResource(R.drawable.custombuttonshapemainpurplepressed);
					return true;
				}
	
				@Override
				public boolean onOneTouchUp(View view, MotionEvent event) 
				{
					view.setBackgroundResource(R.drawable.custombuttonshapemainpurple);
					menuCB((int)view.getTag());
					return true;
				}
			});
		}
	}
	
	/**
	 * Bottom menu button: same press-and-release flow as type 2, using background colours instead
	 * of drawables.
	 */
	private void setLayout4Buttons(View parentView, int btnId, final int menuAction)
	{
		
		// Implement the menu4 items here
		View cBtn = parentView.findViewById(btnId);
		if(cBtn != null)
		{
		    cBtn.setTag(Integer.valueOf(menuAction));
	
			cBtn.setOnTouchListener(new OnOneTouchListener()
			{
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event) 
				{
					view.setBackgroundColor(getResources().getColor(R.color.BottomMenuPressed));
					return true;
				}
	
				@Override
				public boolean onOneTouchUp(View view, MotionEvent event) 
				{
					view.setBackgroundColor(getResources().getColor(R.color.btnBottomMenu));
	
					menuCB((int)view.getTag());
					return true;
				}
			});
		}

	}
		
	/**
	 * Left menu item: it dispatches its action, then slides the left menu out and the content
	 * back, mirroring the cover's close path.
	 */
	private void setLayout5Buttons(View parentView, int btnId, final int menuAction)
	{
		
		View cBtn = parentView.findViewById(btnId);
		if(cBtn != null)
		{
		    cBtn.setTag(Integer.valueOf(menuAction));
	
			cBtn.setOnTouchListener(new OnOneTouchListener()
			{
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event)
				{
					view.setBackgroundColor(getResources().getColor(R.color.LeftMenuPressed));

					return true;
				}

				@Override
				public boolean onOneTouchUp(View view, MotionEvent event)
				{
					view.setBackgroundColor(getResources().getColor(R.color.darkerGray));
            		// The action is dispatched before the menu closes, so any fragment it adds is
            		// requested while the slide is still starting.
            		menuCB((int)view.getTag());

					// Fresh params are needed for the pre-Honeycomb close: left menu at -230 dp,
					// content at zero margins.
					FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(Lib.convertDpToPixel(getActivity(), 230), LayoutParams.MATCH_PARENT);
					FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						final ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", 0);
						animX1.setDuration(animationSpeed);
						animX1.start();

						final ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", -Lib.convertDpToPixel(getActivity(), 230));
						animX2.setDuration(animationSpeed);
						animX2.start();
                    } else {
						paramsLeft.gravity = Gravity.TOP | Gravity.LEFT;
						paramsLeft.setMargins(-Lib.convertDpToPixel(getActivity(), 230), 0, 0, 0);
						mLeftSideLayout.setLayoutParams(paramsLeft);

						paramsRight.setMargins(0, 0, 0, 0);
						mRightSideLayout.setLayoutParams(paramsRight);
                    }

					// Hides the dimmed cover that the opening of the left menu added.
					mMenuCover.setVisibility(View.INVISIBLE);

					return true;
				}
			});
		}
	}

	/**
	 * Hideable bottom menu: the header toggles it up or down, taps on the background, header or
	 * user labels collapse it, and a one-shot layout pass centres the rows and places it
	 * collapsed.
	 */
	public void setLayout3()
	{
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");

		RelativeLayout mainViewMenuRL = (RelativeLayout)parentView.findViewById(R.id.mainViewMenuRL);
		if(mainViewMenuRL != null)
		{
			// menuDown decides the direction: if the menu is collapsed it rises with menuUp,
			// otherwise it drops over menuDuration.
			mainViewMenuRL.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(menuDown == true)
						menuUp();
					else
						menuDown(menuDuration);
				}
			});

		}


		// Each of these views may be absent; setMenuClose ignores null.
		setMenuClose(parentView.findViewById(R.id.MainBgIV)); 
		setMenuClose(parentView.findViewById(R.id.HeaderRL)); 
		setMenuClose(parentView.findViewById(R.id.TextViewUser)); 
		setMenuClose(parentView.findViewById(R.id.TextViewUserId)); 

		TextView ttv = null;
		try
		{
			// When the layout has no menu label, setTypeface throws on null and the catch leaves
			// ttv null. The layout callback below is then never registered.
			ttv = (TextView)parentView.findViewById(R.id.MENU_LBLId);
			ttv.setTypeface(font, Typeface.BOLD);
			int iconTextSize = 18;
			ttv.setTextSize(iconTextSize);
		}
		catch(Throwable th)
		{
		}

			// Five parallel arrays indexed by item: label, image, row, row container and action.
			TypedArray itemLblIds = getResources().obtainTypedArray(R.array.MainViewMenuType3LblsIds);
			TypedArray itemImageIds = getResources().obtainTypedArray(R.array.MainViewMenuType3ImageIds);
			TypedArray itemRowIds = getResources().obtainTypedArray(R.array.MainViewMenuType3RowIds);
			TypedArray itemRowColIds = getResources().obtainTypedArray(R.array.MainViewMenuType3ColRowIds);
			int[] itemActions = getResources().getIntArray(R.array.MainViewMenuType3Actions);

		for(int i=0; i< itemLblIds.length(); i++)
		{
			// The result tracking label is kept globally so other screens can change its text. Its
			// first text depends on whether tracking is already set up.
			if(itemLblIds.getResourceId(i, -1) == R.id.resultTrackingLblId)
			{
				Globals.progressTrackerTV = (TextView)parentView.findViewById(R.id.resultTrackingLblId);
				if(Globals.progressTrackerTV != null)
				{
					if(Globals.resultTrackingIsSetup)
						Globals.progressTrackerTV.setText(getActivity().getString(R.string.RESULTTRACKING2));
					else
						Globals.progressTrackerTV.setText(getActivity().getString(R.string.RESULTTRACKING3));
				}
			}
			// setMenu3Items swallows failures, so an item whose views are not all in the layout
			// stays partly or fully unwired.
			setMenu3Items(itemLblIds.getResourceId(i, -1), itemImageIds.getResourceId(i, -1), itemRowIds.getResourceId(i, -1), itemRowColIds.getResourceId(i, -1), itemActions[i]);
		}
		
		if(ttv != null)
		{
			final TextView globalLayoutTV = ttv;
			// Label widths are known only after layout, so the centring waits for the first layout
			// pass and then removes its listener.
			globalLayoutTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
			    @Override 
			    public void onGlobalLayout() 
			    {
			    	// The widest of all item labels and the menu title decides the indent used by
			    	// every row.
			    	int longestWidth = 0;
			    	for(int i=0; i< itemLblIds.length(); i++)
					{
						TextView tv = (TextView)parentView.findViewById(Integer.valueOf(itemLblIds.getResourceId(i, -1)));
						if(tv != null)
						{
							if(tv.getWidth() > longestWidth)
							{
								longestWidth = tv.getWidth();
							}
						}
					}
					
					TextView tv = (TextView)parentView.findViewById(R.id.MENU_LBLId);
					if(tv != null)
					{
						if(tv.getWidth() > longestWidth)
							longestWidth = tv.getWidth();
					}
	
	
					
					Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
					int displayWidth = Lib.getWidth(display);
	
			
					// Example: a 1080 px display, a longest label of 400 px and 10 dp = 30 px give
					// xOffset 325, a container margin of 162 on each side, and a row margin of
					// 163. The rows therefore start 325 px from the left edge.
					int xOffset = (displayWidth-longestWidth-Lib.convertDpToPixel(getActivity(), 10)) / 2;
					menuXOffsetView = xOffset/2;
					// One params object is shared by every row, so they all get the same left and
					// bottom margins.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					params.setMargins(xOffset-menuXOffsetView, 0,0, Lib.convertDpToPixel(getActivity(), 5)); //LEFT, TOP, RIGHT, BOTTOM
		        
					for(int i=0; i< itemRowIds.length(); i++)
					{
						LinearLayout ll = (LinearLayout)parentView.findViewById(Integer.valueOf(itemRowIds.getResourceId(i, -1)));
						// Each row id in the array must exist in the layout; a missing row throws
						// here, inside the layout callback.
						ll.setLayoutParams(params);
					}
			        
					// Setup initial position
					RelativeLayout rl= (RelativeLayout)parentView.findViewById(R.id.mainViewMenuRL);
					// The container's horizontal margins keep the margin that menuDown and menuUp
					// use in their pre-Honeycomb path.
					RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					paramsRl.setMargins(menuXOffsetView, 0, menuXOffsetView, 0);
					rl.setLayoutParams(paramsRl);
					// A duration of 0 places the menu in its collapsed spot before the user sees
					// it.
					menuDown(0); 
					resizeBackgroundImage();
	
					globalLayoutTV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    }
			});
		}   
	}
	
	/**
	 * Scales the background drawable to the display width, keeping its aspect ratio, then keeps
	 * only its top part, as tall as the display minus the status bar and 35 dp. The sub layout
	 * also scales a logo image to the display width.
	 */
	public void resizeBackgroundImage()
	{
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
		int displayWidth = Lib.getWidth(display);
		int displayHeight = Lib.getHeight(display);
		ImageView iv = (ImageView)parentView.findViewById(R.id.MainBgIV);

		int bgDrawableId = R.drawable.main_bg;
		if(isMain == false)
		{
			bgDrawableId = R.drawable.submain_bg;
		}		

		System.gc();
        // The full drawable is decoded before scaling, so the source size in memory follows the
        // resource's size.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), bgDrawableId);
        int origHeight = bmp.getHeight();
        int origWidth = bmp.getWidth();
        // The height follows the width ratio: a 720 x 1280 image on a 1080 px display scales to
        // 1920 px tall. The product is taken in int before the float cast.
        int newHeight = (int) Math.floor((float)(origHeight*displayWidth)/origWidth);
        Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, displayWidth, newHeight, true);
		System.gc();

		// Example: a 1920 px display with a 72 px status bar and 35 dp = 105 px keeps 1743 px of
		// the scaled image.
		newHeight = displayHeight - Globals.getStatusBarHeight(getActivity()) - Lib.convertDpToPixel(getActivity(),35);

		// The crop starts at the top. It needs the scaled height to be at least the kept height;
		// otherwise createBitmap throws IllegalArgumentException.
		Bitmap resizedbitmap1 = Bitmap.createBitmap(resizedbitmap, 0, 0,displayWidth, newHeight);
		
		iv.setImageBitmap(resizedbitmap1);
		System.gc();

        // The sub layout's logo is scaled to the display width but not cropped.
        if(isMain == false)
        {
        	Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.submain_bg_logo1);
            origHeight = bitmapLogo.getHeight();
	        origWidth = bitmapLogo.getWidth();
	        newHeight = (int) Math.floor((float)(origHeight*displayWidth)/origWidth);
	        Bitmap resizedbitmapLogo = Bitmap.createScaledBitmap(bitmapLogo, displayWidth, newHeight, true);
			System.gc();
	        ImageView iv1 = (ImageView)parentView.findViewById(R.id.MainBgLogo1IV);
	    	iv1.setImageBitmap(resizedbitmapLogo);
	        System.gc();
		}
	}
	/**
	 * Swaps the image for a small drawable, so the view no longer holds the large background
	 * bitmap.
	 */
	public void removeBackgroundImage(int ivId)
	{
		
		ImageView iv = (ImageView)parentView.findViewById(ivId);
		if(iv != null)
		{
			System.gc();
	        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.usenomemory);
	        iv.setImageBitmap(bmp);
	        System.gc();
		}
	}
	/**
	 * The same action goes on the label, icon, row and row container, so a tap on any of them runs
	 * the item. A missing view throws and stops the wiring of that item's remaining views; the
	 * catch swallows it.
	 */
	public void setMenu3Items(int TVId, int IVId, int LLId, int RLId, final int action)
	{
		try
		{
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
	
			TextView tv = (TextView)parentView.findViewById(TVId);
			tv.setTypeface(font, Typeface.NORMAL);
			int iconTextSize = 16;
			tv.setTextSize(iconTextSize);
	   	    tv.setTag(Integer.valueOf(action));
	 
			tv.setOnClickListener(new View.OnClickListener() 
			{
		    	public void onClick(View v) 
		    	{
					menuCB((int)v.getTag());
			    }
			});
			
	 	    ImageView iv = (ImageView)parentView.findViewById(IVId);
	   	    iv.setTag(Integer.valueOf(action));
	 
			iv.setOnClickListener(new View.OnClickListener() 
			{
		    	public void onClick(View v) 
		    	{
					menuCB((int)v.getTag());
			    }
			});

			LinearLayout ll = (LinearLayout)parentView.findViewById(LLId);
	   	    ll.setTag(Integer.valueOf(action));
	 
	 	   	ll.setOnClickListener(new View.OnClickListener() 
			{
		    	public void onClick(View v) 
		    	{
					menuCB((int)v.getTag());
			    }
			});

	 	   	RelativeLayout rl = (RelativeLayout)parentView.findViewById(RLId);
	   	    rl.setTag(Integer.valueOf(action));
	 
	 	   	rl.setOnClickListener(new View.OnClickListener() 
			{
		    	public void onClick(View v) 
		    	{
					menuCB((int)v.getTag());
			    }
			});
		}
		catch(Throwable th)
		{
		}
	}

	/**
	 * These taps only collapse the menu; when it is already collapsed they do nothing.
	 */
	public void setMenuClose(View ll)
	{
		if(ll != null)
			ll.setOnClickListener(new View.OnClickListener() 
			{
		    	public void onClick(View v) 
		    	{
		    		if(menuDown == false)
		    			menuDown(menuDuration);
			    }
			});
	}

	/**
	 * Collapses the hideable menu to a fixed spot 40 dp above the bottom of the usable display,
	 * animated over the given duration. On older devices it is moved with margins instead.
	 */
	public void menuDown(int duration)
	{
		RelativeLayout mainViewMenuRL = (RelativeLayout)parentView.findViewById(R.id.mainViewMenuRL);
		
		if(mainViewMenuRL != null)
		{
            // Example: a 1920 px display, 40 dp = 120 px and a 72 px status bar put the menu's top
            // at y 1728.
            int topOffset = Lib.getHeight(Globals.currentActivity.getWindowManager().getDefaultDisplay())- Lib.convertDpToPixel(getActivity(), 40) - Globals.getStatusBarHeight(getActivity());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                ObjectAnimator animY =ObjectAnimator.ofFloat(mainViewMenuRL, "y", topOffset);
            	animY.setDuration(duration);
            	animY.start();
            }
            else
            {
            	RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        		paramsRl.setMargins(menuXOffsetView, topOffset, menuXOffsetView, 0);
        		mainViewMenuRL.setLayoutParams(paramsRl);
            }

			// The flag is set whenever the menu view exists, even when duration is 0, so the next
			// header tap raises the menu.
			menuDown = true;
		}
	}
	
	/**
	 * Raises the menu far enough that its last row, menuRow6, plus a 15 dp gap shows above the
	 * collapsed spot. That row must exist in the layout.
	 */
	public void menuUp()
	{
		  RelativeLayout mainViewMenuRL = (RelativeLayout)parentView.findViewById(R.id.mainViewMenuRL);
		  if(mainViewMenuRL != null)
			{
				LinearLayout menuRow6LL = (LinearLayout)parentView.findViewById(R.id.menuRow6);

				// The menu height is the bottom edge of menuRow6 inside the container: top 500
				// plus height 100 gives 600.
				int menuHeight = menuRow6LL.getTop() + menuRow6LL.getHeight();
				// Continuing that example on a 1920 px display with 15 dp = 45 px, 40 dp = 120 px
				// and a 72 px status bar, the top goes to 1920 - 600 - 45 - 120 - 72 = 1083.
				int topOffset = Lib.getHeight(Globals.currentActivity.getWindowManager().getDefaultDisplay()) - menuHeight - Lib.convertDpToPixel(getActivity(), 15) - Lib.convertDpToPixel(getActivity(), 40) - Globals.getStatusBarHeight(getActivity());
	            
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            {
	                ObjectAnimator animY =ObjectAnimator.ofFloat(mainViewMenuRL, "y", topOffset);
	    			animY.setDuration(menuDuration);
	    			animY.start();
	            }
	            else
	            {
	            	RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	        		paramsRl.setMargins(menuXOffsetView, topOffset, menuXOffsetView, 0);
	        		mainViewMenuRL.setLayoutParams(paramsRl);
	            }

				menuDown = false;
			}
	}
	
	/**
	 * Compares action with integer resources in a fixed order, and the first match wins: two
	 * resources with the same value always take the earlier branch. An unmatched action opens
	 * nothing. Every call, matched or not, collapses the hideable menu 250 ms later.
	 */
	public void menuCB(int action)
	{
		Fragment newFragment = null;
		Resources res = getActivity().getResources();
		
		// Read once into a local, unlike the other branches, which read their resource inside the
		// comparison.
		int shopMenu = res.getInteger(R.integer.MenuShop);

		// Each video list uses the main viewer string only for a main-layout distributor, and the
		// sub viewer string otherwise. The share flag comes from a resource boolean.
		if (action == res.getInteger(R.integer.MenuVideos)){
			ArrayList<String> viewers = new ArrayList<String>();
			if (isMain && Globals.appMode == RoleType.DISTRIBUTOR){
				viewers.add(getResources().getString(R.string.MainViewVideoUsers));
			}
			else{
				viewers.add(getResources().getString(R.string.SubMainViewVideoUsers));
			}
			newFragment = new VideoListView("v", viewers);
			if (getResources().getBoolean(R.bool.AllowShareVideoStr)) {
				Bundle b = new Bundle();
				if (b != null) {
					b.putBoolean("videoListShowShare", true);
					newFragment.setArguments(b);
				}
	        } else {
	        	Bundle b = new Bundle();
				if (b != null) {
					b.putBoolean("videoListShowShare", false);
					newFragment.setArguments(b);
				}
	        }
		}
		else if (action == res.getInteger(R.integer.MenuVideos2)){
			ArrayList<String> viewers = new ArrayList<String>();
			if (isMain && Globals.appMode == RoleType.DISTRIBUTOR){
				viewers.add(getResources().getString(R.string.MainViewVideo2Users));
			}
			else{
				viewers.add(getResources().getString(R.string.SubMainViewVideoUsers));
			}
			newFragment = new VideoListView("v", viewers);
			if (getResources().getBoolean(R.bool.AllowShareVideoStr)) {
				Bundle b = new Bundle();
				if (b != null) {
					b.putBoolean("videoListShowShare", true);
					newFragment.setArguments(b);
				}
			} else {
				Bundle b = new Bundle();
				if (b != null) {
					b.putBoolean("videoListShowShare", false);
					newFragment.setArguments(b);
				}
			}
		}
		else if (action == res.getInteger(R.integer.MenuVideos3)){
			ArrayList<String> viewers = new ArrayList<String>();
			if (isMain && Globals.appMode == RoleType.DISTRIBUTOR){
				viewers.add(getResources().getString(R.string.MainViewVideo3Users));
			}
			else{
				viewers.add(getResources().getString(R.string.SubMainViewVideoUsers));
			}
			newFragment = new VideoListView("v", viewers);
			if (getResources().getBoolean(R.bool.AllowShareVideoStr)) {
				Bundle b = new Bundle();
				if (b != null) {
					b.putBoolean("videoListShowShare", true);
					newFragment.setArguments(b);
				}
			} else {
				Bundle b = new Bundle();
				if (b != null) {
					b.putBoolean("videoListShowShare", false);
					newFragment.setArguments(b);
				}
			}
		}
		else if (action == res.getInteger(R.integer.MenuPresentation)){
			ArrayList<String> viewers = new ArrayList<String>();
			if (isMain && Globals.appMode == RoleType.DISTRIBUTOR){
				viewers.add("");
			}
			else{
				viewers.add(getResources().getString(R.string.SubMainViewVideoUsers));
			}
			// Presentations use list type "p" where the videos use "v". A main-layout distributor
			// passes an empty viewer string.
			newFragment = new VideoListView("p", viewers);
			if (getResources().getBoolean(R.bool.AllowShareVideoStr)) {
				Bundle b = new Bundle();
				b.putBoolean("IsPresentation", true);
				if (b != null) {
					b.putBoolean("videoListShowShare", true);
					newFragment.setArguments(b);
				}
			} else {
				Bundle b = new Bundle();
				if (b != null) {
					b.putBoolean("videoListShowShare", false);
					newFragment.setArguments(b);
				}
			}
		}
		else if(action == res.getInteger(R.integer.MenuAboutUs)){
			// Web page screens are told which page to show through the "webViewPageName" argument.
			Bundle b = new Bundle();
			if(b != null){
				b.putString("webViewPageName", "ABOUT US");
			}
			newFragment = new WebPageView();
			newFragment.setArguments(b);
		}
		else if(action == res.getInteger(R.integer.MenuContact)){
			Bundle b = new Bundle();
			if(b != null){
				b.putString("webViewPageName", "CONTACT US");
			}
			newFragment = new WebPageView();
			newFragment.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuProfile)){
			newFragment = new ProfileView();
		}
		else if (action == res.getInteger(R.integer.MenuLogout)){
			// Logout opens no fragment; it goes through the confirmation dialog.
			doLogoutCB();
		}
		else if (action == shopMenu){
			Bundle b = new Bundle();
			if (b != null) {

				// With the flag set, the shop opens a configured URL with the session id appended
				// as a query value, along with the numeric shop type. Without it, the shop opens
				// the "PRODUCTS" page by name.
				if (getResources().getBoolean(R.bool.UseShopWebUrl)) {
					b.putString("webScreenLoadUrl", "https://api.shop-host.example/apps/mobile/shop-v1.0?SessionId=" + Globals.sessionId);
					b.putInt("webScreenType", Types.WebViewType.SHOP_TYPE.getValue());
				}
				else {
					b.putString("webViewPageName", "PRODUCTS");
				}
			}
            WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
			
		}
		else if (action == res.getInteger(R.integer.MenuEnroll)){
			
			// A global flag picks the server-hosted enrollment page over the native EnrollView.
			if (Globals.enrollByServerB)
			{
				Log.i("enrollByServer", String.valueOf(Globals.enrollByServerB));
				Bundle b = new Bundle();
				b.putString("webViewPageName", "ENROLL");
				WebPageView webPage = new WebPageView();
				newFragment = webPage;
				webPage.setArguments(b);
			}
			else
			{
				newFragment = new EnrollView();
			}
		}
		else if (action == res.getInteger(R.integer.MenuMembers)){
			newFragment = new MemberListView();
		}
		else if (action == res.getInteger(R.integer.MenuAlerts)){
			newFragment = new AlertListView();
		}
        else if (action == res.getInteger(R.integer.MenuEvents)){
            newFragment = new EventListView();
        }
        else if (action == res.getInteger(R.integer.MenuReports)){
        	boolean  useReportHtmlWebView = getActivity().getResources().getBoolean(R.bool.UseReportWebHtmlView);
        	
	    	// A resource flag picks the HTML reports page over the native ReportView.
	    	if(useReportHtmlWebView)
	    	{
	    		Bundle b = new Bundle();
				if(b != null)
				{
					b.putString("webViewPageName", "REPORTS");
				}
				WebPageView  webPage = new WebPageView();
				newFragment = webPage;
				webPage.setArguments(b);
	    	}
	    	else
	    	{
	    		newFragment = new ReportView();
	    	}
        }
        else if (action == res.getInteger(R.integer.MenuResultTracking)){
        	newFragment = new ResultTrackingListView();
        }
        else if (action == res.getInteger(R.integer.MenuDailyMealPlanner)){
        	Bundle b = new Bundle();
			if (b != null)
			{
				b.putString("webViewPageName", "DAILY MEAL PLANNER");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
        }
        else if (action == res.getInteger(R.integer.MenuFoodChart)){
        	Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "FOOD CHART");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
        }
        else if (action == res.getInteger(R.integer.MenuTips)){
        	
        	// Tips reuse the alert list with a title filter taken from a string resource.
        	Bundle b = new Bundle(); 
    		if(b != null)
    		{
    			b.putString("alertsTitleFilter", getActivity().getString(R.string.TITLE_FILTER_STR));
    		}
    		newFragment = new AlertListView();
			newFragment.setArguments(b);
        }
        else if (action == res.getInteger(R.integer.MenuShakeRecipes)){
        	Bundle b = new Bundle();
			if (b != null)
			{
				b.putString("webViewPageName", "SHAKE RECIPES");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
        }
        else if (action == res.getInteger(R.integer.Menu3WayCall)){
        	newFragment = new ThreeWayCallListView();
        }
        else if (action == res.getInteger(R.integer.MenuQuickVideo)){
        	newFragment = new QuickVideoView();
        }
        else if (action == res.getInteger(R.integer.MenuNews)){
        	newFragment = new NewsFeedView();
        }
        else if (action == res.getInteger(R.integer.MenuMemberBenefits)){
        	Bundle b = new Bundle();
			if (b != null)
			{
				b.putString("webViewPageName", "MEMBER BENEFITS");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
        }
        else if (action == res.getInteger(R.integer.MenuWeightLoss)){
        	// Opens a second instance of this screen as a SubMainView, which onCreateView sends
        	// down its sub-layout path.
        	newFragment = new SubMainView();
        }
        else if (action == res.getInteger(R.integer.MenuTestimonial)){
        	Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "TESTIMONIALS");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
        }
		else if (action == res.getInteger(R.integer.MenuAbout)){
			// About and media act in place and return with newFragment still null.
			doAboutCB();
		}
		else if (action == res.getInteger(R.integer.MenuMedia)){
			doMediaCB();
		}
		else if (action == res.getInteger(R.integer.MenuMealPlan)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "MEALPLAN");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuWorkout)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "WORKOUT");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuRecipes)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "RECIPES");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuChallenge)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "CHALLENGE");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuWebVideos)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "VIDEOS");
			}
			WebPageView webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuExHtml1)){
			// Opens a URL from a string resource in whatever app handles it; startActivity throws
			// ActivityNotFoundException if none does.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.EX_HTML1_URL)));
			startActivity(browserIntent);
		}
		else if (action == res.getInteger(R.integer.MenuHtml1)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "HTML1");
			}
			WebPageView   webPage = new WebPageView();
			newFragment = webPage;

			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuHtml2)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "HTML2");
			}
			WebPageView  webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuMeetCoaches)){
			Bundle b = new Bundle();
			if(b != null)
			{
				b.putString("webViewPageName", "MEET_COACHES");
			}
			WebPageView  webPage = new WebPageView();
			newFragment = webPage;
			webPage.setArguments(b);
		}
		else if (action == res.getInteger(R.integer.MenuTakePhoto)){
			// Devices without a camera feature get a message instead of the capture intent.
			if( getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
		    	takePhoto();
			}
			else
			{
				Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.RESULT_TRACK_NO_CAMERA_MSG));
			}
		}
		else if (action == res.getInteger(R.integer.MenuHome)){

		}
		// A matched MenuHome, like any action that opens nothing, reaches this point with
		// newFragment still null, so only the delayed collapse follows.
		if(newFragment != null){
			FragmentUtil.add(newFragment);
		}
		
		// This local handler is separate from the banner handler field, so onPause does not cancel
		// the 250 ms collapse.
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 menuDown(0);
             } 
        }, 250);
	}
	
	/**
	 * Sends the capture intent only when some activity resolves it and the output file could be
	 * created; otherwise it returns without a message, except the one createImageFile shows.
	 */
	private void takePhoto() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = createImageFile();
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
	        	
	            // The facing value goes in an extra that camera apps may read: front when any
	            // front camera exists, back otherwise.
	            int cameraId = findFrontFacingCamera();
	        	if(cameraId >= 0)
				{
	        	  takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT); // front = 1
				}
	        	else
				{
				  takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
				}
				
				// Request code 1 goes through the activity, so the result arrives there and not at
				// this fragment. This view only reacts to the messagePhotoIntent broadcast.
				getActivity().startActivityForResult(takePictureIntent, Globals.REQUEST_TAKE_PHOTO);
	   
	        }
	    }
	}
	
	/**
	 * Set by createImageFile and read by BitmapThumbWorkerTask. It lives only in this fragment
	 * instance.
	 */
	private String mCurrentPhotoPath;
	
	/**
	 * Returns the index of the first front-facing camera, or -1 when none exists or the device
	 * reports no cameras.
	 */
	private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) 
		{
             Camera.CameraInfo info = new Camera.CameraInfo();
             Camera.getCameraInfo(i, info);
             if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
			 {
                 cameraId = i;
                 break;
             }
        }
        return cameraId;
 	}
	
	private File createImageFile() {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The timestamp prefix comes before the random digits that createTempFile adds, and the
	    // suffix is ".jpg".
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    // This is the app's own external files directory. If it is null, createTempFile uses the
	    // default temporary directory.
	    File storageDir = getActivity().getExternalFilesDir(null);
	    File image = null;
		try 
	    {
	    	image = File.createTempFile(imageFileName,  /* prefix */".jpg",         /* suffix */storageDir      /* directory */);
	    } 
	    catch (IOException ex) 
	    {
			// The error text is built from the generic message, then a not-mounted note when
			// storage is unavailable, then the exception text.
			String msg = " ";
			if(!isExternalStorageMounted())
				msg = " "+getString(R.string.EXT_STORAGE_NOT_MOUNTED_MSG);
			
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.CAMERA_WRITE_TO_STORAGE_ERROR_MSG) + msg + ex.getLocalizedMessage());
	    }

	    // Remember the file path for processing the photo later
		if(image != null)
		{
			// The path is stored only when a file exists, so a failed attempt keeps the path of
			// any earlier photo.
			mCurrentPhotoPath = image.getAbsolutePath();
		}
		
	    return image;
	}
	
	/**
	 * Started by the photo broadcast. Decoding runs on a worker thread and the result reaches the
	 * view on the UI thread.
	 */
	public void 	processPhoto()
	{
		BitmapThumbWorkerTask task = new BitmapThumbWorkerTask();
		task.execute();
	}

	/**
	 * Decodes a small thumbnail from mCurrentPhotoPath in the background and puts it into the
	 * TakePhotoId image view.
	 */
	class BitmapThumbWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

	    /** system calls this to perform work in a worker thread and
	      * delivers it the parameters given to AsyncTask.execute() */
	    protected Bitmap doInBackground(Integer... args) {
	        Bitmap bitmap;

	        // Target thumbnail size
	        int targetW = 75;
	        int targetH = 100;

	        // Decodes a reduced-size copy aimed at 75 x 100 instead of loading the full photo.
	        bitmap = Lib.decodeSampledBitmapFromFile(getActivity(), mCurrentPhotoPath, targetW, targetH);
			// Only landscape thumbnails are turned: by 90 degrees, plus 180 more (270 in all) when
			// findFrontFacingCamera finds a front camera.
			if (bitmap != null && bitmap.getWidth() > bitmap.getHeight())
			{
				Matrix matrix = new Matrix();

				int cameraId = findFrontFacingCamera();
				if (cameraId >= 0)
				{
					// Rotations add up: 180 followed by 90 makes 270 degrees for the front-camera
					// case.
					matrix.postRotate(180);
				}
				matrix.postRotate(90);

				// createBitmap applies the matrix, so after a 90 or 270 degree turn the width and
				// height are swapped and the landscape thumbnail becomes portrait.
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				bitmap = rotatedBitmap;
			}
	        return bitmap;
	    }

	    /** system calls this on the UI thread to deliver the return value of doInBackground() */
	    protected void onPostExecute(Bitmap bitmap) 
	    {
	        // A failed decode returns null and leaves the image view unchanged.
	        if (bitmap != null) 
	        {
        		ImageView iv = (ImageView)parentView.findViewById(R.id.TakePhotoId);

        		iv.setImageBitmap(bitmap);
	        }
	    }
	}

	/**
	 * Checks if the external storage is mounted and is available.
	 * 
	 * @return true if the storage is mounted false otherwise
	 */
	private boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; read-only and every other state return false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
	
	// Set to appropriate view
	public void formatToolbarTopForView(View parentView, Types.SpecialOfferType specialOfferType)
	{			// Change user info
				// Shows the user labels when a name exists but never hides them; onCreateView and
				// onMsgNameChange hide them when the name is blank.
				if(Globals.userName != null  && Globals.userName.trim().length() > 0)
				{
					TextView tv = (TextView) parentView.findViewById(R.id.TextViewUser);
					if(tv != null)
						tv.setVisibility(View.VISIBLE);
					tv = (TextView) parentView.findViewById(R.id.TextViewUserId);
					if(tv != null)
						tv.setVisibility(View.VISIBLE);
				}

				// Special offer info
				TextView textView = (TextView) parentView.findViewById(R.id.TextViewSpecialOffer);
				// The special offer text is hidden and its text animation stopped; its touch label
				// is hidden as well.
				if(textView != null)
				{
					textView.setVisibility(View.INVISIBLE);
					Lib.stopAnimateText(textView);
				}

				TextView textViewTouch = (TextView) parentView.findViewById(R.id.TextViewTouchSpecialOffer);
				if(textViewTouch != null)
				{
					textViewTouch.setVisibility(View.INVISIBLE);
				}				
	}
	
	/**
	 * An icon and its label behave as one button: pressing either highlights both, and releasing
	 * either restores both, closes the media cover, and dispatches the tagged action. Nothing is
	 * wired unless both views exist.
	 */
	public void setIconCharacteristic(int iconId, int iconTextId, Typeface font, final int icon, final int iconHighlight, final int action)
	{
		final ImageView iv =(ImageView)parentView.findViewById(iconId);
	    final TextView tv  =(TextView)parentView.findViewById(iconTextId);
	    
	    if(iv != null && tv != null)
		{
	        iv.setTag(Integer.valueOf(action));
	        tv.setTag(Integer.valueOf(action));

    		iv.setOnTouchListener(new OnOneTouchListener()
    		{
    			@Override
    			public boolean onOneTouchDown(View view, MotionEvent event) 
    			{
    				tv.setTextColor(getResources().getColor(R.color.btnColor));
    				iv.setImageResource(iconHighlight);

    				return true;
    			}

    			@Override
    			public boolean onOneTouchUp(View view, MotionEvent event) 
    			{
    				tv.setTextColor(getResources().getColor(R.color.iconTextUpColor));
    				iv.setImageResource(icon);

					// Only layouts with a media cover run this. A zero-length animation puts the
					// bottom cover back at y = 320 dp before it is hidden, so the next media open
					// starts from the same spot.
					if (mIvCoverTop != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							final ObjectAnimator animX1 = ObjectAnimator.ofFloat(mIvCoverBottom, "y", Lib.convertDpToPixel(getActivity(), 320));
							// Duration 0 applies the target position at once rather than animating
							// it.
							animX1.setDuration(0);
							animX1.start();
						}
						mIvCoverTop.setVisibility(View.INVISIBLE);
						mIvCoverBottom.setVisibility(View.INVISIBLE);
						mLlMedias.setVisibility(View.INVISIBLE);
					}

					menuCB((int)view.getTag());
    				
    				return true;
    			}
    		});
    		
    		tv.setOnTouchListener(new OnOneTouchListener()
    		{
    			@Override
    			public boolean onOneTouchDown(View view, MotionEvent event) 
    			{
    				tv.setTextColor(getResources().getColor(R.color.btnColor));
    				iv.setImageResource(iconHighlight);

    				return true;
    			}

    			@Override
    			public boolean onOneTouchUp(View view, MotionEvent event) 
    			{
    				tv.setTextColor(getResources().getColor(R.color.iconTextUpColor));
    				iv.setImageResource(icon);

					if (mIvCoverTop != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							final ObjectAnimator animX1 = ObjectAnimator.ofFloat(mIvCoverBottom, "y", Lib.convertDpToPixel(getActivity(), 320));
							animX1.setDuration(0);
							animX1.start();
						}
						mIvCoverTop.setVisibility(View.INVISIBLE);
						mIvCoverBottom.setVisibility(View.INVISIBLE);
						mLlMedias.setVisibility(View.INVISIBLE);
					}

					menuCB((int)view.getTag());
    				
    				return true;
    			}
    		});
    		
    		// Labels use the asset font in bold at 16 sp.
    		tv.setTypeface(font, Typeface.BOLD);
    		int iconTextSize = 16;

		    tv.setTextSize(iconTextSize);
		}
	}
	
	public void runAnimateBtn(LinearLayout ll, int startDelay, int duration, final float finalY)
	{
	}

	/**
	 * Sets the button to 0.8 alpha immediately.
	 */
	public void runAnimateFadeIn(Button btn, int startDelay, int duration)
	{
		Lib.setAlpha(btn, 0.8F);
	}
	
	
	/**
	 * Builds one BannerImageFragment per banner from that banner's file, URL, external flag and
	 * size. The state adapter keeps only nearby pages alive and saves the state of the others.
	 */
	private class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
        public ImageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the current list, so with no banners the pager is empty.
            return mBannersList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String file = mBannersList.get(position).mFile;
            String url = mBannersList.get(position).mUrl;
            int ext = mBannersList.get(position).mExternalWeb;
            int bannerWidth = mBannersList.get(position).mBannerWidth;
            int bannerHeight = mBannersList.get(position).mBannerHeight;

            // Each call creates a new fragment for the position; the pager may call this again for
            // a page it destroyed earlier.
            return BannerImageFragment.newInstance(file, url, ext, bannerWidth, bannerHeight);
        }
    }
}
