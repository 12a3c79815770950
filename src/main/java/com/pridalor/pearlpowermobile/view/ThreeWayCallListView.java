/*
 * Lists the user's helpers from the server and lets a tap ask for a three-way call with one of
 * them. onCreateView registers three local broadcast receivers and then asks for the helper list.
 * onMsgReceive passes replies of the three message types to handleMsg, which fills the helper
 * lists, stores the request id and updates the status line. handleMsg, the handler and
 * statusRunnable form a loop: every reply that says the helper is still waiting posts
 * statusRunnable again, and statusRunnable asks again. A new tap or onDestroyView stops the loop.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtListFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.HelperCallRequestMessage;
import com.pridalor.pearlpowermobile.model.message.HelperListMessage;
import com.pridalor.pearlpowermobile.model.message.HelperRequestStatusMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's helpers (msgType 13). A tap asks the server for a three-way call with that helper
 * (msgType 16) and shows its answer; while the request waits for the helper, its status (msgType
 * 18) is asked for every Globals.helperCallStatusDelay seconds and shown below the list.
 * RequestStatus 0 means waiting, 1 accepted, 2 declined.
 */
public class ThreeWayCallListView extends ExtListFragment
{
	/**
	 * Parallel lists in which index i is row i of the list view, so helperIds.get(position) is the
	 * id of the tapped name; handleMsg always clears and refills both together.
	 */
	private ArrayList<Integer> helperIds = new ArrayList<Integer>();
	private ArrayList<String> helperNames = new ArrayList<String>();
	
	/**
	 * Set only from a call-request reply; every later status question from statusRunnable uses it.
	 */
	private int requestId;
	/**
	 * Set at the tap, before the server answers, so the status line can name the helper even
	 * though status replies carry no name.
	 */
	private String requestHelperName;
	/**
	 * Posts to the main looper, so statusRunnable and its UI updates run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private Runnable statusRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Only sends the question; the answer comes back through onMsgReceive and handleMsg,
			// which decide whether to ask again.
			HelperRequestStatusMessage.send(getActivity(), requestId);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		parentView = inflater.inflate(R.layout.listviewthreewaycall, container, false);
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
		
		final Button backBtn = (Button) parentView.findViewById(R.id.threeWayCallButtonMainMenuSubMainList);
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
		
		TextView tv = (TextView) parentView.findViewById(R.id.threeWayCallnameSubMainListTV);
		tv.setText(getString(R.string.THREE_WAY_CALL));
		tv.setTypeface(font);
		
        // The receivers are registered before the first request is sent so that its reply cannot
        // arrive unheard.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, new IntentFilter("messageProgressIntent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, new IntentFilter("messageErrorIntent"));
        
        // The progress view stays up until onMsgReceive removes it when a reply of one of the
        // three types arrives.
        Lib.ShowProgress(getActivity());
        HelperListMessage.send(getActivity());
        
        // The one-time info page is stacked on top only on the first visit, and only while info
        // pages are not hidden.
        if (Globals.firstTimeThreeWayCallListView && !Globals.hideInfoPage)
        {
        	Bundle b = new Bundle();
        	b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_THREEWAYCALL_MSG));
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
		
		// No more status questions once the screen is gone
		handler.removeCallbacks(statusRunnable);
		
        // These match the three registrations in onCreateView, so a reply that arrives after the
        // view is gone reaches no handler.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);   
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);   
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);   
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// A new request replaces the one waiting
		handler.removeCallbacks(statusRunnable);
		// The name is taken before sending; it labels every later status line for this request.
		requestHelperName = helperNames.get(position);
		
		Lib.ShowProgress(getActivity());
		HelperCallRequestMessage.send(getActivity(), helperIds.get(position));
	}
	
	/**
	 * A reply without Status is a network error; any status but 1 shows Text, or the network error
	 * text when there is none.
	 */
	private void handleMsg(int msgType, JSONObject obj)
	{
		// A missing or non-integer Status throws here and goes straight to the network error
		// dialog; nothing else in the reply is read.
		int status;
		String text = null;
		
		try
		{
			status = obj.getInt("Status");
		}
		catch (JSONException e)
		{
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), getString(R.string.NETWORK_ERROR_MSG), getString(R.string.OK_LBL));
			return;
		}
		
		// A Text that is absent or JSON null both leave text null, so the fallback below covers
		// both cases.
		if (!obj.isNull("Text"))
		{
			text = obj.optString("Text");
		}
		
		// Any status but 1 stops here. For example, Status 0 with no Text shows the network error
		// message.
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
			// Any JSONException below is swallowed by the empty catch, so a reply that lacks
			// Helpers, HelperId, Name, RequestId or RequestStatus stops silently, and whatever was
			// already applied stays.
			if (msgType == Constants.MsgTypeHelperList)
			{
				JSONArray helpers = obj.getJSONArray("Helpers");
				
				helperIds.clear();
				helperNames.clear();
				for (int i = 0; i < helpers.length(); i++)
				{
					JSONObject helper = helpers.getJSONObject(i);
					helperIds.add(helper.getInt("HelperId"));
					helperNames.add(helper.getString("Name"));
				}
				
				// The adapter is built on helperNames itself, and helperIds stays in the same
				// order, so positions line up.
				setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.listviewthreewaycallrow, helperNames));
				
				if (helperNames.size() == 0)
				{
					parentView.findViewById(R.id.emptyListTV).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// A call-request reply and a status reply share the status-line code below; only
				// the call-request reply carries a RequestId and a possible message.
				if (msgType == Constants.MsgTypeHelperCallRequest)
				{
					requestId = obj.getInt("RequestId");
					
					// The server's answer to the request
					if (text != null)
					{
						Lib.ShowSimpleAlertDialog(getActivity(), text);
					}
				}
				
				int requestStatus = obj.getInt("RequestStatus");
				// RequestStatus indexes this array directly. For example, RequestStatus 2 with
				// helper "Anna" shows "Anna: " followed by the array's third entry.
				String[] statusStrs = getResources().getStringArray(R.array.HELPER_CALL_STATUS);
				
				TextView statusTV = (TextView) parentView.findViewById(R.id.threeWayCallStatusTV);
				statusTV.setText(requestHelperName + ": " + statusStrs[requestStatus]);
				statusTV.setVisibility(View.VISIBLE);
				
				// Ask again later while the helper has not answered
				if (requestStatus == 0)
				{
					// The delay is in seconds, and multiplying by 1000L in long arithmetic gives
					// milliseconds; for example, 5 gives 5000 ms. Any status other than 0 posts
					// nothing, which ends the loop.
					handler.postDelayed(statusRunnable, Globals.helperCallStatusDelay * 1000L);
				}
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
	    	// All screens get the same local broadcast, so only the helper list, call request and
	    	// request status types are handled here.
	    	int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
	    	
			if (messageType == Constants.MsgTypeHelperList || messageType == Constants.MsgTypeHelperCallRequest || messageType == Constants.MsgTypeHelperRequestStatus)
			{
				try 
				{
	                // The progress view is removed before parsing, so a reply with no msgMsg, or
	                // one that fails to parse, still clears it. The exception itself is swallowed.
	                Lib.RemoveProgress();
					String msg = intent.getStringExtra("msgMsg");
			        if (msg != null)
			        {
			        	handleMsg(messageType, new JSONObject(msg));
			        }
				}
				catch (Exception e) 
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
	    	int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
	    	
			if (messageType == Constants.MsgTypeHelperList || messageType == Constants.MsgTypeHelperCallRequest || messageType == Constants.MsgTypeHelperRequestStatus)
			{
                // When msgProgressType is absent it defaults to the PROGRESS_RETRY2 value; any
                // type other than PROGRESS_RETRY1 shows the second retry view.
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
	    	int messageType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
	    	
			if (messageType == Constants.MsgTypeHelperList || messageType == Constants.MsgTypeHelperCallRequest || messageType == Constants.MsgTypeHelperRequestStatus)
			{
		        // The error dialog is shown only while the activity is visible; otherwise the
		        // inherited pendingPop flag is set and nothing is shown.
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
