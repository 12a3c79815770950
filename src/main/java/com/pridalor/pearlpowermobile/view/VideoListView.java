/*
 * Shows a list of videos or presentations for a set of viewers, requesting it with
 * VideosMessage.send and filling it from the JSON reply that comes back as a local broadcast. The
 * request values type, viewers and isPresentation come from the constructor, the saved bundle or
 * the fragment arguments, and are also stored in SharedPreferences so onResume can recover them.
 * onCreateView builds the screen and registers three receivers for reply, progress and error,
 * which onDestroyView unregisters. The first onResume then sends the request, or waits behind a
 * one-time info page. handleMsg turns a successful reply into videoList and related state, and
 * tapping a row opens its video.
 */
package com.pridalor.pearlpowermobile.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.pridalor.pearlpowermobile.ExtListFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.StringSerializable;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.VideoListItem;
import com.pridalor.pearlpowermobile.model.message.VideosMessage;
import com.pridalor.pearlpowermobile.util.Lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two kinds of state: the request values (type, viewers, isPresentation), which must survive
 * re-creation, and the parsed reply (videoList, remindersEnabled, profileExists, languages,
 * defaultLanguage), which handleMsg overwrites on each successful list reply.
 */
public class VideoListView extends ExtListFragment
{
	/**
	 * True only when the last list reply carried RemindersEnabled equal to 1; reset to false in
	 * onCreateView and again at the start of each parse.
	 */
	public boolean remindersEnabled;
	/**
	 * Stays true unless a list reply has ProfileExists equal to 0; a reply without the key keeps
	 * it true.
	 */
	boolean profileExists;
	
	/**
	 * Rows behind the list; onListItemClick uses the tapped position as a direct index into it.
	 * Each successful list reply clears and refills it.
	 */
	public ArrayList<VideoListItem> videoList = new ArrayList<VideoListItem>();
	
	/**
	 * Keys and string values copied from the reply's DefaultLanguage object, or null when that
	 * object is absent.
	 */
	HashMap<StringSerializable,StringSerializable> defaultLanguage;
	/**
	 * One map per entry of the reply's Languages array, or null when the array is missing or an
	 * entry can't be read as an object.
	 */
	ArrayList<HashMap<StringSerializable,StringSerializable>> languages;

	/**
	 * Taken from the videoListShowShare argument: false when arguments exist without that key, and
	 * true when there are no arguments at all.
	 */
	public boolean displayShareButton;
	
	Typeface font;
	
	final List<Boolean> reminderScheduleDateTimesExists = new ArrayList<Boolean>();
	final List<Boolean> reminderScheduleDateTimesExistsSelected = new ArrayList<Boolean>();
	final List<String> recipientsFullName = new ArrayList<String>();
	final List<String> recipientsFullNameSelected = new ArrayList<String>();
	Integer reminderScheduleDateTimeIndex = 0;
	
	/**
	 * "p" selects the presentations title and any other value the videos title; it is also sent
	 * with the request, and read back from preferences with "v" as the default.
	 */
	String type;
	Boolean isPresentation;
	/**
	 * Sent with each list request; saved both in the bundle and as numbered preference keys.
	 */
	List<String> viewers;
	
	public VideoListView()
	{
		super();
		viewers = new ArrayList<String>();
	}

	/**
	 * Copies viewers into a new list, so later changes to the caller's list don't reach the
	 * request.
	 */
	public VideoListView(String type, List<String> viewers)
	{
		super();
		this.type = type;
		this.isPresentation = false;
		this.viewers = new ArrayList<String>();
		
		this.viewers.addAll(viewers);
	}	
	
    /**
     * Writes the same three values twice: into the bundle for onCreateView, and into
     * SharedPreferences, with viewers under VideoListViewers0, VideoListViewers1 and so on for
     * onResume to read back. commit writes synchronously.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	 // Put the list state into the outState
    	savedInstanceState.putBoolean("IsPresentation", this.isPresentation);
    	savedInstanceState.putString("type", this.type);
		String[] sarray = new String [viewers.size()];
		sarray = viewers.toArray(sarray);
		savedInstanceState.putStringArray("viewers",sarray);
		
		SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
		editor.putString("VideoListType",this.type);
		editor.putBoolean("IsPresentation",this.isPresentation);
		int i=0; 
		for (String s:viewers) 
		{
			editor.putString("VideoListViewers" + java.lang.Integer.toString(i),s);
			i++;
		}
		editor.commit();
    }
	/**
	 * Set true in onCreateView, so only the first onResume after each new view sends the request
	 * or shows the info page.
	 */
	boolean firstOnResume;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.parentView = inflater.inflate(R.layout.listviewvideo, container, false);
		
		// These resets make each new view start from defaults, whatever an earlier view of this
		// fragment left behind.
		this.firstOnResume = true;
		this.remindersEnabled = false;
		profileExists = true;
		displayShareButton = true;
		languages = null;
		defaultLanguage = null;

		
		this.font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
		
		Globals.currentActivity.analyticLog("VID start");

        // A screen that the system makes anew through the no-argument constructor takes back the
        // state that onSaveInstanceState kept.
        if (savedInstanceState != null)
        {
        	type = savedInstanceState.getString("type");
        	isPresentation = savedInstanceState.getBoolean("IsPresentation");
        	viewers = new ArrayList<String>(Arrays.asList(savedInstanceState.getStringArray("viewers")));
        }

        // Arguments are read after the saved state, so any argument key that is present wins over
        // the restored value; e.g. a saved type "v" with an argument type "p" ends as "p".
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
    		displayShareButton = bundle.getBoolean("videoListShowShare",false);
    		
        	if (bundle.containsKey("type"))
        	{
        		type = bundle.getString("type");
        	}
        	if (bundle.containsKey("viewers"))
        	{
        		String[] sarray =  bundle.getStringArray("viewers");
        		this.viewers = new ArrayList<String>(Arrays.asList(sarray));
        	}
        	if (bundle.containsKey("IsPresentation"))
        	{
        		this.isPresentation = bundle.getBoolean("IsPresentation");
        	}
        }

        View header = parentView.findViewById(R.id.videoheader);
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar))
        {
            header.setBackgroundResource(R.drawable.toolbar);
        }

        ImageView buttonHelp			= (ImageView) parentView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp 		= (Button) parentView.findViewById(R.id.ButtonTouchHelp);
        // The tags are set only when both help controls exist in the layout; each tag holds the
        // help page id, chosen by isPresentation.
        if (buttonHelp != null && buttonTouchHelp != null)
        {
        	if (this.isPresentation)
        	{
        		buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_PRESENTATION_VIEW));
        		buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_PRESENTATION_VIEW));
        	}
        	else
        	{
        		buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_VIDEO_LIST));
        		buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_VIDEO_LIST));
        	}
        }
        TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
        emptyText.setTypeface(font,Typeface.NORMAL);
        emptyText.setTextSize(18);

        
		final Button backBtn = (Button) parentView.findViewById(R.id.videoButtonMainMenuSubMainList);
		// Touch down shows the pressed background; touch up restores it and runs backBtnCB, so the
		// action fires on release.
		backBtn.setOnTouchListener(new OnOneTouchListener()
		{
			@Override
			public boolean onOneTouchDown(View v, MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);

				return true;
			

			}

			@Override
			public boolean onOneTouchUp(View v, MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				
				
				
				return true;
				
			}
		});

		
		TextView tv = (TextView) parentView.findViewById(R.id.videonameSubMainListTV);
		// type must be non-null here; it comes from the constructor, the saved state or the type
		// argument.
		if (type.equals("p"))
		{
			tv.setText(getString(R.string.PRESENTATIONS));
		}
		else
		{
			tv.setText(getString(R.string.VIDEOS));
		}
		tv.setTypeface(font);
		
		// Register the onMsgReceive callback
        LocalBroadcastManager lbmMessage = null;
        // All three receivers are registered with the activity's LocalBroadcastManager, so only
        // in-process broadcasts with these actions reach them; each one is unregistered in
        // onDestroyView.
        IntentFilter iffMessage = new IntentFilter("messageReceiveIntent");
        lbmMessage = LocalBroadcastManager.getInstance(getActivity());
        lbmMessage.registerReceiver(this.onMsgReceive,iffMessage);   
        
		// Register the onMsgProgress callback
        LocalBroadcastManager lbmMessageProgress = null;
        IntentFilter iffMessageProgress = new IntentFilter("messageProgressIntent");
        lbmMessageProgress = LocalBroadcastManager.getInstance(getActivity());
        lbmMessageProgress.registerReceiver(this.onMsgProgress,iffMessageProgress);   
        
		// Register the onMsgError callback
        LocalBroadcastManager lbm = null;
        IntentFilter iff = new IntentFilter("messageErrorIntent");
        lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(this.onMsgError,iff);   



		return parentView;
	}
	@Override
    public void onDestroyView()
    {
		super.onDestroyView();
        // Unregister since the view is about to be destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.onMsgReceive);   
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.onMsgProgress);   
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.onMsgError);   
    }
	@Override
    public void onResume()
    {
		super.onResume();

		// Get the values from the restored state
		if (this.type  == null)
		{
			// With no type, this falls back to the value onSaveInstanceState stored, or "v" if
			// nothing was stored.
			this.type = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("VideoListType", "v");
		}
		if (this.viewers  == null)
		{
			
			SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			int i=0; 
			String s;
			this.viewers = new ArrayList<String>();
			// Reads numbered keys until the first missing or empty one; e.g. with
			// VideoListViewers0 and VideoListViewers1 stored, key 2 returns "" and the loop ends
			// with two viewers.
			do {
				s=settings.getString("VideoListViewers" + java.lang.Integer.toString(i),"");
				if (s.length() > 0)
				{
					this.viewers.add(s);
				}
				i++;
			} while (s.length() > 0);
		}

		
        if (firstOnResume)
        {
            // First time through, show the info page or request the videos
            firstOnResume = false;
    		// The info page shows only while both globals allow it. No request goes out until its
    		// Continue button clears the flag in memory and in preferences, removes the page and
    		// sends the request.
    		if (Globals.firstTimeVideoListView && !Globals.hideInfoPage)
    		{
    	        LayoutInflater inflater = getActivity().getLayoutInflater();
    	        final RelativeLayout firstTimeRL = (RelativeLayout) parentView.findViewById(R.id.videoViewSubMainListRL);
    	        final View firstTimeV = inflater.inflate(R.layout.viewinfo,null);
    	        TextView tv = (TextView) firstTimeV.findViewById(R.id.infoLblId);
    	        tv.setTypeface(font,Typeface.BOLD);
    	        tv.setTextSize(18);
    			tv.setText(getString(R.string.INFO_VIEW_VIDEOS_MSG));
    	        
    			firstTimeRL.addView(firstTimeV);
    	    	
    	        Button btn = (Button) firstTimeV.findViewById(R.id.continueId);
    	        btn.setOnClickListener(new OnOneClickListener()
    			{
    				@Override
    				public void onOneClick(View v)
    				{
                        // Save this so that the info page is not displayed in the future.
    			        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    			        SharedPreferences.Editor editor = settings.edit();
    			        editor.putBoolean("SharedPreferencesFirstTimeVideoListView",false);
    			        Globals.firstTimeVideoListView = false;
    	                editor.commit();
    	                
    	                firstTimeRL.removeView(firstTimeV);
    	                VideosMessage.send(VideoListView.this.type,VideoListView.this.viewers);
    			        
    				}
    			});
    		}
    		else
    		{
	            // The reply is not returned here; it arrives later through onMsgReceive.
	            VideosMessage.send(this.type,this.viewers);
    		}
        }
    }
	
	/**
	 * Opens the tapped row's video. With a recent enough YouTube app it starts VideoViewActivity;
	 * otherwise it passes a vnd.youtube URI to any app that can view it, or asks the user to
	 * install YouTube.
	 */
	@Override
  	 public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		final VideoListItem videoListItem = videoList.get(position);
				
		
		int version  = YouTubeIntents.getInstalledYouTubeVersionCode(getActivity());
		// E.g. an installed version code of 4000, or no app at all, takes the fallback branch;
		// 5000 with the app installed opens VideoViewActivity.
		if (!YouTubeIntents.isYouTubeInstalled(getActivity()) || version  < 4216)
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoListItem.thumbnailId));
			intent.putExtra("VIDEO_ID", videoListItem.thumbnailId);
			// The intent is fired only when some activity resolves it, since startActivity with no
			// handler throws ActivityNotFoundException.
			if (isCallable(intent))
			{
				// The update alert shows once: OK clears the flag in memory and in preferences,
				// closes the dialog (taken from the button's tag) and then starts the intent.
				// Later taps start it directly.
				if (Globals.firstTimeYouTubeUpdateAlert)
				{
		       		Lib.ShowAlertDialog(getActivity(),null,getString(R.string.YOUTUBE_NEED_UPDATE_MESSAGE), getString(R.string.OK_LBL), 
		       				new OnOneClickListener(){
			    		
							@Override
							public void onOneClick(View v) 
							{
					       		// Save the flag so the alert would not be shown again
						        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						        SharedPreferences.Editor editor = settings.edit();
		
						        editor.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert",false);
						        Globals.firstTimeYouTubeUpdateAlert = false;
				                editor.commit();
				                
								//Remove the alert dialog and start the activity
								Dialog dialog = (Dialog)v.getTag();
								dialog.cancel();
								startActivity(intent);
							}
		
		       				
		       		});
				}
				else
				{
					startActivity(intent);
				}
	    	}
	    	else
	    	{
				Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.YOUTUBE_NEED_INSTALL_MESSAGE));
	    	}
				
		}
		else
		{		
			Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
			videoIntent.putExtra("YOUTUBE_VIDEO_ID", videoListItem.thumbnailId);
			startActivity(videoIntent);
		}
	}
	
	/**
	 * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
	 */
	private Boolean isCallable(Intent intent) 
	{
		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	
	
	/**
	 * Handles replies of both message types, but only a Status 1 reply of MsgTypeVideos changes
	 * fields or the list. A null obj does nothing.
	 */
	private void handleMsg(int messageType, JSONObject obj)
	{
		int Status = 0;
		String Text;

		if (obj != null)
		{
			try
			{
				// A missing or non-integer Status shows the generic network error for either type
				// and stops.
				Status = obj.getInt("Status");
			}
			catch (JSONException e1)
			{
				Lib.ShowSimpleAlertDialog(getActivity(),getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), getActivity().getString(R.string.NETWORK_ERROR_MSG),getActivity().getString(R.string.OK_LBL));
				return;
			}

			Text = null;
			try
			{
				// Text is optional; when it is absent, the failure alert falls back to
				// NETWORK_ERROR_MSG.
				Text = obj.getString("Text");
			}
			catch (JSONException e1)
			{
			}
			
			// Only Status 1 leads to parsing; any other status leaves the list and flags
			// unchanged, and a failed list reply shows its Text.
			if (Status != 1)
			{				
				if (Text == null)
				{
					Text = getActivity().getString(R.string.NETWORK_ERROR_MSG);
				}
				// A failed share (38) is shown by SendView
				if (messageType == Constants.MsgTypeVideos)
				{
					Lib.ShowSimpleAlertDialog(getActivity(),getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), Text,getActivity().getString(R.string.OK_LBL));
				}
			}
			else
			{
				if (messageType == Constants.MsgTypeVideos)
				{
					try {
						int enable_reminders_int;
						
						// Reset first, so a reply without RemindersEnabled, or with any value
						// other than 1, leaves reminders off.
						this.remindersEnabled = false;
						try
						{
							enable_reminders_int = obj.getInt("RemindersEnabled");
							
							if (enable_reminders_int == 1)
							{
								this.remindersEnabled = true;
							}
							
						}
						catch (JSONException e)
						{
							this.remindersEnabled = false;
						}

												
						// A missing Videos array, or a row without Title, Length, Id, VideoId or
						// ShareDisabled, throws to the outer catch. That skips every later step in
						// this block, including the adapter and the profile and language parsing.
						JSONArray mainArray = obj.getJSONArray("Videos");	

						// A list sent again (a new view of this screen) replaces the rows
						videoList.clear();

						for (int i=0 ; i<mainArray.length() ; i++)
						{
							JSONObject row = mainArray.getJSONObject(i);
							VideoListItem videoListItem = new VideoListItem();								
							
							videoList.add(videoListItem);
							
							videoListItem.title = row.getString("Title");
							videoListItem.length = row.getString("Length");
							videoListItem.thumbnailId = row.getString("Id");
							videoListItem.videoId = row.getInt("VideoId");
							videoListItem.shareDisabled = false;
							// ShareDisabled 1 disables sharing; 0 and any other value leave it
							// enabled.
							if (row.getInt("ShareDisabled") == 0)
							{
								videoListItem.shareDisabled = false;
							}
							else if (row.getInt("ShareDisabled") == 1)
							{
								videoListItem.shareDisabled = true;
							}				
						}
				        // The adapter is set only after every row has parsed, with a new adapter
				        // for each reply.
				        setListAdapter(new VideosListAdapter(this));
						// An empty Videos array shows the empty-list text instead of rows.
						if (videoList.size() == 0)
						{							
                            TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
                            emptyText.setVisibility(View.VISIBLE);
						}
						
						
						this.profileExists = true;
						try
						{
							if (obj.getInt("ProfileExists") == 0)
							{
								this.profileExists = false;
							}
						}
						catch (JSONException e) {
							this.profileExists = true;
						}
						
						JSONArray mainLanguageArray = null;
						try
						{
							// Any JSONException in this block sets languages to null and drops the
							// entries already built; each key present maps to its string value.
							mainLanguageArray = obj.getJSONArray("Languages");	
							this.languages = new ArrayList<HashMap<StringSerializable,StringSerializable>>();
							
							for (int i = 0; i < mainLanguageArray.length(); i++) 
							{
								JSONObject jsonObj = mainLanguageArray.getJSONObject(i);
								HashMap<StringSerializable,StringSerializable> hm = new HashMap<StringSerializable,StringSerializable>();
								this.languages.add(hm);
								
								Iterator iter = jsonObj.keys();
								while (iter.hasNext())
								{
									StringSerializable key = new StringSerializable((String)iter.next());
									StringSerializable value = new StringSerializable("");
									try
									{
										value = new StringSerializable((String)jsonObj.get(key.str));
									}
									catch (JSONException e)
									{
									}
									hm.put(key,value);
								}
							}
						}
						catch (JSONException e) {
							this.languages = null;
						}
						
						JSONObject jsonObj = null;
						try
						{
							// Copied the same way as Languages; a missing DefaultLanguage object
							// leaves defaultLanguage null.
							jsonObj = obj.getJSONObject("DefaultLanguage");	
							this.defaultLanguage = new HashMap<StringSerializable,StringSerializable>();
							
							Iterator iter = jsonObj.keys();
							while (iter.hasNext())
							{
								StringSerializable key = new StringSerializable((String)iter.next());
								StringSerializable value = new StringSerializable("");
								try
								{
									value = new StringSerializable((String)jsonObj.get(key.str));
								}
								catch (JSONException e)
								{
								}
								defaultLanguage.put(key,value);
							}
						}
						catch (JSONException e) {
							this.defaultLanguage = null;
						}

					} catch (JSONException e) {
					}
			        

				}				
			}
		}
	}
	static List<Integer> recipients = new ArrayList<Integer>();
	
/**
 * Handles list and share replies: it clears the progress view, then parses msgMsg as JSON for
 * handleMsg. A reply without msgMsg only clears progress, and a parse error or any exception from
 * handleMsg is dropped without notice.
 */
private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
		try 
		{
			if (messageType == Constants.MsgTypeVideos || messageType == Constants.MsgTypeVideoShare)
			{
                Lib.RemoveProgress();
				String msg = intent.getStringExtra("msgMsg");
		        if (msg != null)
		        {
			        JSONObject obj = new JSONObject(msg);
		        
		        	VideoListView.this.handleMsg(messageType,obj);
		        }
			}
		}
		catch (Exception e) 
		{
			return;
		}
    }
};
	

	/**
	 * A missing msgProgressType counts as PROGRESS_RETRY2. Only an explicit PROGRESS_RETRY1 shows
	 * the first retry view; every other value shows the second.
	 */
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			try 
			{
				if (messageType == Constants.MsgTypeVideos || messageType == Constants.MsgTypeVideoShare)
				{
					
	                // Get the progress type
	                int val = intent.getIntExtra("msgProgressType",Types.ProgressViewType.PROGRESS_RETRY2.getValue());
	               
	                Types.ProgressViewType type = Types.ProgressViewType.of(val);
	                if (type == Types.ProgressViewType.PROGRESS_RETRY1)
	                {
	        	        Lib.ShowProgressRetry1(Globals.currentActivity,Types.ProgressViewType.PROGRESS_RETRY1);
	                }
	                else
	                {
	        	        Lib.ShowProgressRetry2(Globals.currentActivity,Types.ProgressViewType.PROGRESS_RETRY2);
	                }
				}
			}
			catch (Exception e) 
			{
				return;
			}
	    }
	};
	

	/**
	 * When a list or share request fails, this shows the error dialog at once if the activity is
	 * visible; otherwise it sets pendingPop and shows nothing.
	 */
	private BroadcastReceiver onMsgError = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			try 
			{
				if (messageType == Constants.MsgTypeVideos || messageType == Constants.MsgTypeVideoShare)
				{
			        if (NmApplication.isActivityVisible())
			        {
			        	
		                Lib.RemoveProgress();
		        		Lib.ShowErrorAlertDialog(null,false);
		        		
		        		
			        }
			        else
			        {
			        	pendingPop = true;
			        }
				}
			}
			catch (Exception e) 
			{
				return;
			}
    	}
	};

}
