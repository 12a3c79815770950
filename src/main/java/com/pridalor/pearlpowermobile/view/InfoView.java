/*
 * Shows a one-off informational message passed in the fragment arguments and, when the user
 * dismisses it, records that the matching screen's intro has been seen. onCreateView places the
 * "infoViewMsgStr" argument in the label and wires the footer button and the continue button to
 * one shared listener. That listener works out which message was shown by comparing the label's
 * current text with each known message string. It then clears the matching first-time flag both in
 * the "Preferences" store and in Globals, commits, and removes this fragment.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.Footer;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.FragmentUtil;

public class InfoView extends ExtFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,  container,  savedInstanceState);		
		parentView = inflater.inflate(R.layout.viewinfo, container, false);
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");			
		Bundle extras = getArguments();
		if (extras != null) {
			String msgStr = extras.getString("infoViewMsgStr");
			if (msgStr != null) {

				TextView tv = (TextView) parentView.findViewById(R.id.infoLblId);				
				tv.setTypeface(font, Typeface.BOLD);
				// setTextSize with a bare number uses scaled pixels.
				tv.setTextSize(18);
				tv.setText(msgStr);			
			}
		}
		
		Footer footer = (Footer) parentView.findViewById(R.id.footerId); 
		// The footer's button is found by the id Integer.MAX_VALUE. If the footer holds no view
		// with that id, footerBtn is null and the next line throws.
		Button footerBtn = (Button) footer.findViewById(Integer.MAX_VALUE);
		footerBtn.setOnClickListener(btnListener);

		// Both buttons run the same listener, so either one dismisses the message the same way.
		Button continueBtn = (Button) parentView.findViewById(R.id.continueId);
		continueBtn.setOnClickListener(btnListener);		
		
		return parentView;
	}
	
	private View.OnClickListener btnListener = new OnOneClickListener() {
		@Override
 		public void onOneClick(View v) {
	   		SharedPreferences settings =  getActivity().getSharedPreferences("Preferences",
  		            Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		 		    		
	   		TextView tv = (TextView) parentView.findViewById(R.id.infoLblId);
    		// The label text is the only record of which message is on screen. Without an argument
    		// the label keeps its layout text, matches no branch, stores nothing, and the fragment
    		// is still removed.
    		String tvStr = tv.getText().toString();
    		
			// Matching is by exact equality with the localized resource string, so a message
			// passed with any change in wording clears no flag.
			if (tvStr.equals(getString(R.string.INFO_VIEW_EVENT_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeEventListView", false);
    			Globals.firstTimeEventListView = false;
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_INVITATION_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeViewInvitationView", false);
    			Globals.firstTimeViewInvitationView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_MEMBER_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeMemberListView", false);
    			Globals.firstTimeMemberListView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_THREEWAYCALL_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeThreeWayCallListView", false);
    			Globals.firstTimeThreeWayCallListView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_ALERT_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeAlertListView", false);
				Globals.firstTimeAlertListView = false;
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_PROFILE_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeProfileView", false);
    			Globals.firstTimeProfileView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_REPORT_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeReportView", false);
    			Globals.firstTimeReportView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_ENROLL_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeEnrollView", false);
    			Globals.firstTimeEnrollView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_VIDEOS_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeVideoListView", false);
    			Globals.firstTimeVideoListView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_NEWSFEED_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeNewsFeedView", false);
    			Globals.firstTimeNewsFeedView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_QUICKVIDEO_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeQuickVideoView", false);
    			Globals.firstTimeQuickVideoView = false;				
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_SOCIALMEDIA_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeSocialMediaView", false);
    			Globals.firstTimeSocialMediaView = false;								
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_SHOP_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeShopView", false);
    			Globals.firstTimeShopView = false;								
			} 
    			    		
    		// commit writes synchronously. The Globals flags above already changed in memory, so
    		// the current session and later launches agree.
    		editor.commit();
			
			// The fragment is removed only after the preference is saved.
			FragmentUtil.remove();
 		}
	};
}
