/*
 * Requests a report through ReportMessage and shows the reply, a base64 PNG, inside a WebView.
 * onCreateView builds the header, registers three local broadcast receivers (reply, progress and
 * error) and then either sends the request at once behind a progress indicator or waits for the
 * continue button on a first-time info overlay. Each receiver acts only on intents whose msgType
 * equals Constants.MsgTypeReport. The reply receiver removes progress and passes the parsed JSON
 * to handleMsg. The progress receiver switches between the two retry indicators. The error
 * receiver shows an alert, or sets pendingPop when the activity is not visible. The receivers are
 * unregistered in onDestroyView, so each view creation must be paired with one destruction.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.ReportMessage;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class ReportView extends ExtFragment
{
	/**
	 * Assigned in onCreateView before the receivers are registered and before the request is sent,
	 * so handleMsg always finds it set when a reply arrives.
	 */
	private WebView webView;
	/**
	 * Looked up in parentView in onCreateView; it stays null until then.
	 */
	public ImageView reportIV = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	parentView = inflater.inflate(R.layout.viewreport_new, container, false);
    	
    	Globals.currentActivity.analyticLog("REP start");
    	
        // Link back button  
        final Button backBtn = (Button) parentView.findViewById(R.id.profileButtonMainMenuSubMain);
        
        // Touch down shows the pressed background, touch up restores it and calls backBtnCB();
        // both return true to consume the event.
        backBtn.setOnTouchListener(new OnOneTouchListener() 
        {
  		   @Override
  		   public boolean onOneTouchDown(View v, MotionEvent event) 
  		   {
  			   // Set button background
  			   backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
  			   
  			   return true;
  		   }
  		   
  		   @Override
  		   public boolean onOneTouchUp(View v, MotionEvent event) 
  		   {
  			   // Set button background
  			   backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
  			   
  			   backBtnCB();    
  			   
  			   return true;
  		   }
  		});
                
        // Link label bar
        TextView tv = (TextView) parentView.findViewById(R.id.profilenameSubMainTV);
        // The header reuses the profile layout's label and icon ids, filled with the report title
        // and the report icon.
        tv.setText(getString(R.string.REPORT));
        
        // Set up font      
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
        
        tv.setTypeface(font);
        
        ImageView iv = (ImageView) parentView.findViewById(R.id.profilenameSubMainIV);
        
        iv.setImageResource(R.drawable.icon_small_reports); 
        
        webView = (WebView) parentView.findViewById(R.id.reportsubmainWV);
        
		// Inflate report layout
		inflater.inflate(R.layout.reportview, null);
        
		// Set up images              
        reportIV = (ImageView) parentView.findViewById(R.id.ReportIV);        
        
        // Start receiving messages
        
        // Register for intent
        IntentFilter iff = new IntentFilter("messageReceiveIntent");
        // The action strings "messageReceiveIntent", "messageProgressIntent" and
        // "messageErrorIntent" are the only link to whatever broadcasts the report reply.
        // Registering before ReportMessage.send() ensures that no reply can arrive unheard.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		    	
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
	    
	    IntentFilter iff2 = new IntentFilter("messageErrorIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);
	    	    
        // Should we add instructions page?
        if (Globals.firstTimeReportView && !Globals.hideInfoPage)
        {
    		// The overlay is added to this layout and removed from it again by the continue
    		// handler, so both refer to the same final variable.
    		final RelativeLayout firstTimeRL = (RelativeLayout) parentView.findViewById(R.id.profileViewSubMainRL);
    		
    		// Add info layout
    		final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
    		
    		final TextView tv1 = (TextView) firstTimeV.findViewById(R.id.infoLblId);
    		
    		tv1.setTypeface(font, Typeface.BOLD);
    		tv1.setTextSize(18);
    		
    		tv1.setText(getString(R.string.INFO_VIEW_REPORT_MSG));
            
        	// Add info view to relative layout
    		firstTimeRL.addView(firstTimeV);    
            
            // Set up continue button
            final Button btn = (Button) firstTimeV.findViewById(R.id.continueId);
            
            // Continue button
    		btn.setOnClickListener(new OnOneClickListener() 
            {
            	@Override
            	public void onOneClick(View v)
            	{
                    // Save the global variable
                    SharedPreferences settings = ReportView.this.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Stored as false and committed synchronously, and Globals is updated too, so
                    // the overlay appears only once.
                    editor.putBoolean("SharedPreferencesFirstTimeReportView", false);   
                    
                    // Globals
                    Globals.firstTimeReportView = false;
                    
                    // Apply changes
                    editor.commit();
                    
                    // Remove info page
                    firstTimeRL.removeView(firstTimeV);
                    
            		// Show progress
            		Lib.ShowProgress(ReportView.this.getActivity());
            		
            		// Send Report
                	ReportMessage.send();            		
            	}
            });
        }
        else
        {
    		// Show progress
    		Lib.ShowProgress(getActivity());
    		
    		// Send Report
        	ReportMessage.send();
        }  
        
        return parentView;        
    }  
    
  	@Override
  	public void onDestroyView() 
  	{
		super.onDestroyView();
		
	    // Each receiver registered in onCreateView is unregistered here through the same
	    // LocalBroadcastManager instance.
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
  	}        
    
	// Used to receive received messages broadcasts
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() 
    {
    	// A missing msgType reads as -1 and is ignored. Progress is removed before parsing. It
    	// therefore disappears even when msgMsg is null or the JSON fails to parse, and such a
    	// failure shows the network error.
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		// Get message type
    		int msgInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
    		
    		// Report message
    		if (msgInt == Constants.MsgTypeReport)
    		{
	    		// The try block also covers handleMsg, so an exception thrown while the WebView is
	    		// being filled also ends in the generic error alert.
	    		try
	    		{
    				// Remove progress
    				Lib.RemoveProgress();
    				
            		// Get returned JSON string
            		String responseJSON = intent.getStringExtra("msgMsg");
            		
            		// Make sure we have a message
            		if (responseJSON != null)
            		{
	            		// Parse JSON
	                    JSONObject responseObj = new JSONObject(responseJSON);
	                    
	            		// Handle message
	                    handleMsg(responseObj);		                    
            		}
	    		}
	    		catch (Exception ex)
	    		{
	    			// Display error
	    			Lib.ShowErrorAlertDialog(null, false);
	    		}
    		}
    	}
    };    
    
	// Used to receive progress messages broadcasts
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() 
    {
    	// A missing msgProgressType falls back to the PROGRESS_RETRY2 value. Every type other than
    	// PROGRESS_RETRY1 shows the retry-2 indicator, so for example a missing extra gives retry
    	// 2. Exceptions are swallowed, so a bad value changes nothing on screen.
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		// Get message type
    		int msgInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
    		
    		try
    		{
    			// Report message
	    		if (msgInt == Constants.MsgTypeReport)
	    		{
    				// Get progress type
            		int typeNum = intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue());		            
            		
	                // Change progress for retry1             
            		Types.ProgressViewType type = Types.ProgressViewType.of(typeNum);
            		
            		// The retry indicators are shown on Globals.currentActivity rather than on
            		// this fragment's activity.
            		if ( type == Types.ProgressViewType.PROGRESS_RETRY1)
	                {		                	
	                	Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);		                	
	                }
	                else
	                {		                	
	                	Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);	
	                }
	    		}
    		}
    		catch (Exception ex)
    		{
    			
    		}
    	}    	 
    };        
    
	// Used to receive error message broadcasts
	private BroadcastReceiver onMsgError = new BroadcastReceiver() 
    {
    	// Acts only on report errors; any exception in here is ignored silently.
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		// Get message type
    		int msgInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
    		
    		try
    		{
    			// Report message
	    		if (msgInt == Constants.MsgTypeReport)
	    		{
    				// The progress is removed and the alert is shown only while the activity is
    				// visible.
    				if (NmApplication.isActivityVisible())
    				{
	            		// Remove progress
	            		Lib.RemoveProgress();
	            		
	            		// Display error
	            		Lib.ShowErrorAlertDialog(null, false);
    				}
    				else
    				{
    					// When the activity is hidden, progress is left in place and only the
    					// inherited pendingPop flag is set.
    					pendingPop = true;
    				}
	    		}
    		}
    		catch (Exception ex)
    		{
    			
    		}
    	}    	 
    };    
    
	/**
	 * Reads the required "Status" first, then the optional "Text". Status 1 loads the "Reports"
	 * image into the WebView, and any other status shows an alert. For example, status 0 with Text
	 * "X" shows "X", and status 0 with no Text shows NETWORK_ERROR_MSG.
	 */
	private void handleMsg(JSONObject responseObj)
	{
        if (responseObj != null)
        {
        	// The value -1 is never tested, because a failed read of Status returns early.
        	int status = -1;
        	String text = null;
        	
    		try
    		{
                // getInt throws when "Status" is missing or not numeric, which leads to the
                // network error alert and ends the method.
                status = responseObj.getInt("Status");
    		}
    		catch (JSONException e) 
    		{
    			// Show network error
    			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));
                return;                
    		}
    		
            // Get optional text
            try 
            {
				// A missing "Text" leaves text null, and the default message is used later.
				text = responseObj.getString("Text");
			} 
            catch (JSONException e) 
            {
			}            
            
        	// Only exactly 1 counts as success; every other value takes the alert path.
        	if (status == 1)
        	{          		
                // Get report
                String reportBase64Str = null;
                
                try 
                {
                	// A missing "Reports" leaves the string null, and the WebView is then left
                	// untouched.
                	reportBase64Str = responseObj.getString("Reports");					
				} 
                catch (JSONException e) 
                {
				}
                
            	// With status 1 but no report, no alert is shown. Otherwise the base64 string is
            	// wrapped in an HTML img data URI and loaded with a null base URL.
            	if (reportBase64Str != null)
            	{    		    
                    // SDK 11 or greater
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        // On API 11 and above, pinch zoom is enabled while the on-screen zoom
                        // buttons are hidden.
                        webView.getSettings().setSupportZoom(true);
                        webView.getSettings().setBuiltInZoomControls(true);
                        webView.getSettings().setDisplayZoomControls(false);
                    }
                    else  // SDK < 11
                    {
                        try 
                        {
                            // Below API 11, the zoom button controller is reached by reflection
                            // and its container is hidden; any failure is only printed.
                            Class<?> webview = Class.forName("android.webkit.WebView");

                            Method method = webview.getMethod("getZoomButtonsController");

                            ZoomButtonsController zoom_controll = (ZoomButtonsController) method.invoke(webView);

                            zoom_controll.getContainer().setVisibility(View.GONE);
                        }
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }
            		
                    // Load WebView
            		webView.loadDataWithBaseURL(null, "<html>" + "<img src=\"data:image/png;base64," + reportBase64Str + "\"/></html>", "text/html", "UTF-8", null);            		
            	}            	
        	}
        	else
        	{               
        		// Show error
        		String msgStr = text;
        		
        		// Do we need to set default text?
        		if (msgStr == null)
        		{
        			// Used when the reply had no "Text".
        			msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);
        		}
        		
    			// Show network error
    			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, getActivity().getString(R.string.OK_LBL));                
        	}
        }
	}    
}
