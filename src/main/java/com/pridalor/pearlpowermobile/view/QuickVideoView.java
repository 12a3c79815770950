/*
 * Opens an external video player for Globals.quickVideoId through a "vnd.youtube:" view intent and
 * then drops this fragment from the fragment list. If the first-time flag is set and info pages
 * are not hidden, an info overlay is shown first. Its continue button stores the flag as false in
 * SharedPreferences and in Globals, removes the overlay, and only then launches the video.
 * Otherwise the video launches at once from onCreateView. In both paths FragmentUtil.remove() runs
 * only if the launch does not throw; when no app handles the intent, a network error alert is
 * shown instead.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

public class QuickVideoView extends ExtFragment 
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	// parentView is the field inherited from ExtFragment, and it is what this method returns
    	// even when the video has already been launched.
    	parentView = inflater.inflate(R.layout.viewquickvideo, container, false);
    	
    	Globals.currentActivity.analyticLog("QVID start");
    	
        // Link back button  
        final Button backBtn = (Button) parentView.findViewById(R.id.quickVideoButtonMainMenuSubMain);
        
        // Touch down swaps in the pressed background and touch up restores it before calling
        // backBtnCB(); returning true consumes both events.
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
        
        // Set up font
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
        
        // Should we add instructions page?
        if (Globals.firstTimeQuickVideoView && !Globals.hideInfoPage)
        {
        	// Kept final so that the continue handler can remove the overlay from this same layout
        	// later.
        	final RelativeLayout firstTimeRL = (RelativeLayout) parentView.findViewById(R.id.quickVideoViewSubMainRL);
        	
        	// Add info layout
        	final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
        	
        	// The message label is styled here with the arial asset font, bold, at size 18.
        	final TextView tv = (TextView) firstTimeV.findViewById(R.id.infoLblId);
        	
        	tv.setTypeface(font, Typeface.BOLD);
        	tv.setTextSize(18);
            tv.setText(getString(R.string.INFO_VIEW_QUICKVIDEO_MSG));
            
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
                    SharedPreferences settings = QuickVideoView.this.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // commit() writes synchronously, so the flag is stored before the overlay is
                    // removed and the video is launched.
                    editor.putBoolean("SharedPreferencesFirstTimeQuickVideoView", false);   
                    
                    // Globals
                    Globals.firstTimeQuickVideoView = false;
                    
                    // Apply changes
                    editor.commit();
                    
                    // Remove info page
                    firstTimeRL.removeView(firstTimeV);
                    
                    // Show quick video
                	try 
                	{
                		// This launch block is the same as the one in the else branch, so any
                		// change to the intent must be made in both places.
                		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + Globals.quickVideoId));                
						// The id is passed both as the URI suffix and as the VIDEO_ID extra.
						intent.putExtra("VIDEO_ID", Globals.quickVideoId); 
						// If no installed app handles the vnd.youtube scheme,
						// ActivityNotFoundException is thrown and the network error alert is shown
						// instead, and the fragment stays in the fragment list.
						startActivityForResult(intent, 0);              
						
						// Remove from fragment list
						FragmentUtil.remove();
					} 
                	catch (ActivityNotFoundException e) 
					{
						// The user sees only the network error text here; the overlay is already
						// gone and the fragment remains.
						Lib.ShowErrorAlertDialog(Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG), false);                
                    }                	
            	}
            }); 
        }
        else
        {
        	// Show quick video
        	try 
        	{
        		// FragmentUtil.remove() is reached only when startActivityForResult returns
        		// normally; if it throws ActivityNotFoundException, the alert below is shown and
        		// the fragment stays listed.
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + Globals.quickVideoId));                
				intent.putExtra("VIDEO_ID", Globals.quickVideoId); 
				startActivityForResult(intent, 0);
				
				// Remove from fragment list
				FragmentUtil.remove();
			} 
        	catch (ActivityNotFoundException e) 
			{
				Lib.ShowErrorAlertDialog(Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG), false);                
            }         	
        }
        
        // The view is returned even when the fragment has just been removed from the list.
        return parentView;        
    }  
}
