/*
 * Loads, edits and saves the user's profile. onCreateView registers three receivers and asks for
 * the field list. Its reply goes through onMsgReceive to handleMsg, which stores the array in
 * fields and has showFields build one prompt and one edit per field, kept in edits at the same
 * index. Save runs saveCB, which checks the required fields and sends name and value pairs. The
 * save reply, again through handleMsg, stores a changed user name, reports the outcome and leaves
 * the screen. fields and edits are shared by these methods and are rebuilt together only in
 * showFields.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.ProfileFieldsMessage;
import com.pridalor.pearlpowermobile.model.message.ProfileModifyMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's profile: the fields the server gives (msgType 24, each a Name, Prompt, Value and
 * Required flag) as an editable form, saved with msgType 25. When the saved profile carries a new
 * UserName, the home screen is told through the local "nameChangeIntent" broadcast.
 */
public class ProfileView extends ExtFragment
{
	/**
	 * Set in onCreateView before any reply can arrive, and used by showFields for the prompts.
	 */
	private Typeface font;
	/**
	 * Null until a field-list reply succeeds; while it is null saveCB returns at once, so a save
	 * tapped before the fields load does nothing.
	 */
	private JSONArray fields;
	// One edit per entry of fields, in the same order.
	private ArrayList<EditText> edits = new ArrayList<EditText>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	parentView = inflater.inflate(R.layout.viewprofile, container, false);
    	
        // Link back button  
        final Button backBtn = (Button) parentView.findViewById(R.id.profileButtonMainMenuSubMain);
        
        // Pressing swaps in the pressed background, and releasing restores the normal one and only
        // then runs backBtnCB.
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
        
        font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
        
        // Link label bar
        TextView tv = (TextView) parentView.findViewById(R.id.profilenameSubMainTV);
        tv.setText(getString(R.string.PROFILE));
        tv.setTypeface(font);
        
        // Save button
        Button saveBtn = (Button) parentView.findViewById(R.id.profileSaveBtn);
        // The tap runs saveCB, which may stop at validation without sending anything.
        saveBtn.setOnClickListener(new OnOneClickListener() 
        {
        	@Override
        	public void onOneClick(View v)
        	{
        		saveCB();
        	}
        });
        
        // Start receiving messages
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
        // Every receiver here accepts both the field-list reply type and the save reply type.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, new IntentFilter("messageProgressIntent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, new IntentFilter("messageErrorIntent"));
        
        // The fields are asked for at once; the info page, when shown, lies over this screen
        // until it is dismissed.
        Lib.ShowProgress(getActivity());
        // The progress shown just before is removed by onMsgReceive for any reply of either type,
        // before the reply is parsed.
        ProfileFieldsMessage.send(getActivity());
        
        if (Globals.firstTimeProfileView && !Globals.hideInfoPage)
        {
        	Bundle b = new Bundle();
        	b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_PROFILE_MSG));
        	InfoView infoView = new InfoView();
        	infoView.setArguments(b);
        	FragmentUtil.add(infoView);
        }
        
        return parentView;
    }
    
  	@Override
  	public void onDestroyView() 
  	{
		super.onDestroyView();
		
	    // This undoes the registrations made in onCreateView, so the fragment stops handling
	    // replies once its view is gone.
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
  	}
  	
  	/**
  	 * Refuses the form at the first empty required field; otherwise sends every field's value.
  	 */
  	private void saveCB()
  	{
  		if (fields == null)
  		{
  			return;
  		}
  		
  		// Built fresh on each call as Name and Value objects in the order of fields; for example,
  		// a required field Phone whose edit holds "  ab " gives {Name: Phone, Value: ab}.
  		JSONArray values = new JSONArray();
  		
  		try
  		{
	  		for (int i = 0; i < fields.length(); i++)
	  		{
	  			JSONObject field = fields.getJSONObject(i);
	  			String value = edits.get(i).getText().toString().trim();
	  			
	  			// optInt gives 0 when Required is missing, so only fields marked 1 are checked;
	  			// values are trimmed first, so an edit holding only spaces counts as empty.
	  			if (field.optInt("Required") == 1 && value.length() == 0)
	  			{
	  				Lib.ShowSimpleAlertDialog(getActivity(), field.getString("Prompt") + " " + getString(R.string.ACTIVATE_IS_REQUIRED_LBL));
	  				return;
	  			}
	  			
	  			JSONObject fieldValue = new JSONObject();
	  			fieldValue.put("Name", field.getString("Name"));
	  			fieldValue.put("Value", value);
	  			values.put(fieldValue);
	  		}
  		}
  		catch (JSONException e)
  		{
  			// A field without Name or Prompt ends the save quietly, with no dialog and no request.
  			return;
  		}
  		
  		// The progress appears only after validation passes, and the save reply removes it in
  		// onMsgReceive.
  		Lib.ShowProgress(getActivity());
  		ProfileModifyMessage.send(getActivity(), values);
  	}
  	
  	/**
  	 * One row per field: its prompt above an edit holding its value.
  	 */
  	private void showFields() throws JSONException
  	{
  		LinearLayout fieldsLL = (LinearLayout) parentView.findViewById(R.id.profileFieldsLL);
  		
  		// The rows and edits are both cleared, so a repeated field-list reply replaces the form
  		// instead of doubling it, and edits keeps its index match with fields.
  		fieldsLL.removeAllViews();
  		edits.clear();
  		
  		for (int i = 0; i < fields.length(); i++)
  		{
  			JSONObject field = fields.getJSONObject(i);
  			
  			TextView tv = new TextView(getActivity());
  			tv.setTypeface(font, Typeface.NORMAL);
  			tv.setTextSize(16);
  			tv.setTextColor(getResources().getColor(R.color.activationTextColor));
  			tv.setText(field.getString("Prompt"));
  			fieldsLL.addView(tv);
  			
  			EditText et = new EditText(getActivity());
  			et.setBackgroundResource(R.drawable.rounded_edittext);
  			et.setSingleLine(true);
  			// optString gives an empty string when Value is missing, so such a field starts blank.
  			et.setText(field.optString("Value"));
  			fieldsLL.addView(et);
  			edits.add(et);
  		}
  	}
  	
	/**
	 * A reply without Status is a network error. Status 1 of msgType 24 shows the fields, of
	 * msgType 25 takes on the new user name, tells so and leaves the screen. Any other status shows
	 * Text, or the network error text when there is none.
	 */
	private void handleMsg(int msgType, JSONObject responseObj)
	{
    	int status;
    	String text = null;
    	
		try
		{
            status = responseObj.getInt("Status");
		}
		catch (JSONException e) 
		{
			// No progress is removed here because onMsgReceive already removed it before calling
			// this.
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), getString(R.string.NETWORK_ERROR_MSG), getString(R.string.OK_LBL));
            return;                
		}
		
		// Text is read once up front because the error branch and the save branch both use it,
		// each with its own fallback.
		if (!responseObj.isNull("Text"))
		{
			text = responseObj.optString("Text");
		}
		
		if (status != 1)
		{
			if (text == null)
			{
				text = getString(R.string.NETWORK_ERROR_MSG);
			}
			Lib.ShowSimpleAlertDialog(getActivity(), text);
			return;
		}
		
		try
		{
			// Any successful reply that isn't a field list is taken as a save reply, since
			// onMsgReceive lets only these two types through.
			if (msgType == Constants.MsgTypeProfileFields)
			{
				// getJSONArray throws when Fields is missing; the exception is swallowed below,
				// and fields and the form stay as they were.
				fields = responseObj.getJSONArray("Fields");
				showFields();
			}
			else
			{
				if (!responseObj.isNull("UserName"))
				{
					String name = responseObj.getString("UserName");
					
					// Only a changed name is stored and broadcast; an equal name skips both the
					// write and the broadcast.
					if (!name.equals(Globals.userName))
					{
						Globals.userName = name;
						
						SharedPreferences.Editor editor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
						editor.putString("UserName", name);
						// commit writes synchronously, so the name is stored before the broadcast
						// goes out.
						editor.commit();
						
						// MainView shows the new name in its header
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("nameChangeIntent"));
					}
				}
				
				if (text == null)
				{
					text = getString(R.string.PROFILE_SAVED_MSG);
				}
				Lib.ShowSimpleAlertDialog(getActivity(), text);
				
				// The screen is left only after a successful save; a failed save keeps the form
				// with the user's entries.
				backBtnCB();
			}
		}
		catch (JSONException e)
		{
		}
	}
    
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		int msgInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
    		
    		if (msgInt == Constants.MsgTypeProfileFields || msgInt == Constants.MsgTypeProfileModify)
    		{
	    		try
	    		{
    				// The progress is removed for every reply of these two types before parsing,
    				// so a reply without msgMsg or with malformed JSON also clears it.
    				Lib.RemoveProgress();
    				
            		String responseJSON = intent.getStringExtra("msgMsg");
            		
            		if (responseJSON != null)
            		{
	                    handleMsg(msgInt, new JSONObject(responseJSON));		                    
            		}
	    		}
	    		catch (Exception ex)
	    		{
	    		}
    		}
    	}
    };    
    
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		int msgInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
    		
    		if (msgInt == Constants.MsgTypeProfileFields || msgInt == Constants.MsgTypeProfileModify)
    		{
        		// A missing msgProgressType defaults to PROGRESS_RETRY2, and every type other than
        		// PROGRESS_RETRY1 shows the second retry indicator.
        		Types.ProgressViewType type = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
        		
        		if (type == Types.ProgressViewType.PROGRESS_RETRY1)
                {		                	
                	Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);		                	
                }
                else
                {		                	
                	Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);	
                }
    		}
    	}    	 
    };        
    
	private BroadcastReceiver onMsgError = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		int msgInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
    		
    		if (msgInt == Constants.MsgTypeProfileFields || msgInt == Constants.MsgTypeProfileModify)
    		{
				// In the foreground the error dialog replaces the progress; otherwise only the
				// inherited pendingPop flag is set.
				if (NmApplication.isActivityVisible())
				{
            		Lib.RemoveProgress();
            		Lib.ShowErrorAlertDialog(null, false);
				}
				else
				{
					pendingPop = true;
				}
    		}
    	}    	 
    };    
}
