/*
 * Collects a new member's enrolment details and submits them to the server, with the replies
 * arriving as local broadcasts. onCreateView builds the form, registers the receivers and asks for
 * the enrolment types. Their reply fills the spinner, and choosing a type copies that type's
 * product fields into the shared enrollItem and shows or hides the card block. The send button
 * reads every field into the same enrollItem, stops at the first empty required one, and otherwise
 * sends it; the reply is shown and, on success, the view closes. The receivers exist only between
 * onCreateView and onDestroyView.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.EnrollItem;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.message.EnrollAddMessage;
import com.pridalor.pearlpowermobile.model.message.EnrollTypeMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Native enrolment: the enrolment types come from the server (MsgTypeEnrollType), the form fills an
 * EnrollItem, and MsgTypeEnrollAdd sends it; the server's answer is shown. The card fields are
 * shown and required only for a type that requires a credit card.
 */
public class EnrollView extends ExtFragment
{
	/**
	 * Filled in stages: selectType sets the product fields and sendCB sets the typed ones, and the
	 * whole object is what EnrollAddMessage.send receives.
	 */
	private EnrollItem enrollItem = new EnrollItem();
	/**
	 * Replaced by the server's EnrollTypes array. The spinner adapter is built from it in the same
	 * order, so a spinner position is also an index into this array.
	 */
	private JSONArray enrollTypes = new JSONArray();
	private Spinner typeSP;
	private View ccLL;
	// Hint of the first required field found empty while reading the form
	private String missingField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);

    	parentView = inflater.inflate(R.layout.viewenroll, container, false);

    	// Called on every view creation; the sponsor text set below is read from enrollItem after
    	// this call.
    	enrollItem.init();

        // Link back button
        final Button backBtn = (Button) parentView.findViewById(R.id.enrollBackBtn);

        // Touch-down and touch-up swap the background to give a pressed look, and going back
        // happens only on touch-up.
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

        TextView tv = (TextView) parentView.findViewById(R.id.enrollTitleTV);
        tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf"), Typeface.BOLD);

        ccLL = parentView.findViewById(R.id.enrollCcLL);

        typeSP = (Spinner) parentView.findViewById(R.id.enrollTypeSP);
        typeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        	{
        		// The spinner position indexes directly into enrollTypes.
        		selectType(position);
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> parent)
        	{
        	}
        });

        // The sponsor defaults to the signed-in user
        ((EditText) parentView.findViewById(R.id.enrollSponsorET)).setText(enrollItem.sponsorLoginId);

        Button sendBtn = (Button) parentView.findViewById(R.id.enrollSendBtn);
        sendBtn.setOnClickListener(new OnOneClickListener()
        {
        	@Override
        	public void onOneClick(View v)
        	{
        		sendCB();
        	}
        });

        // The filters match by action only, so each receiver checks msgType itself and ignores
        // replies meant for other screens.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, new IntentFilter("messageErrorIntent"));

        if (Globals.firstTimeEnrollView && !Globals.hideInfoPage)
        {
  			InfoView infoView = new InfoView();
  			Bundle b = new Bundle();
  			b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_ENROLL_MSG));
  			infoView.setArguments(b);
  			FragmentUtil.add(infoView);
        }

        // This progress view is removed by onMsgReceive when the types reply arrives, or by
        // onMsgError when the activity is visible.
        Lib.ShowProgress(getActivity());
        EnrollTypeMessage.send(getActivity());

        return parentView;
    }

  	@Override
  	public void onDestroyView()
  	{
		super.onDestroyView();

	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
  	}

  	private void selectType(int position)
  	{
  		try
  		{
  			// If a key is missing or has the wrong type, the catch stops the copy part-way, and
  			// the later fields keep their earlier values.
  			JSONObject type = enrollTypes.getJSONObject(position);
  			enrollItem.type = type.getString("Type");
  			enrollItem.SKU = type.getString("SKU");
  			enrollItem.productName = type.getString("ProductName");
  			enrollItem.price = (float) type.getDouble("Price");
  			enrollItem.requireCreditCard = type.getBoolean("RequireCreditCard");
  		}
  		catch (JSONException e)
  		{
  		}
  		// This runs even after a failed parse, so the card block follows whatever
  		// requireCreditCard now holds.
  		ccLL.setVisibility(enrollItem.requireCreditCard ? View.VISIBLE : View.GONE);
  	}

  	/**
  	 * The trimmed text of a field; an empty required one is remembered by its hint.
  	 */
  	private String field(int id, boolean required)
  	{
  		EditText et = (EditText) parentView.findViewById(id);
  		String value = et.getText().toString().trim();
  		// Only the first empty required field is remembered, because of the null check. For
  		// example, with first name and email both empty, the hint of the first name is the one
  		// reported.
  		if (required && value.length() == 0 && missingField == null)
  		{
  			// The hint doubles as the field's name in the alert, so every required EditText needs
  			// a hint in the layout.
  			missingField = et.getHint().toString();
  		}
  		return value;
  	}

  	private void sendCB()
  	{
  		// Cleared on each press so that a gap found in an earlier attempt does not block this one.
  		missingField = null;
  		// A missing type is reported before any field, because it is set first and field never
  		// replaces a non-null missingField.
  		if (enrollItem.type.length() == 0)
  		{
  			missingField = getString(R.string.ENROLL_TYPE_LBL);
  		}
  		enrollItem.firstName = field(R.id.enrollFirstNameET, true);
  		enrollItem.lastName = field(R.id.enrollLastNameET, true);
  		enrollItem.email = field(R.id.enrollEmailET, true);
  		enrollItem.telephoneCell = field(R.id.enrollPhoneET, false);
  		enrollItem.street = field(R.id.enrollStreetET, true);
  		enrollItem.city = field(R.id.enrollCityET, true);
  		enrollItem.state = field(R.id.enrollStateET, false);
  		enrollItem.zipCode = field(R.id.enrollZipCodeET, true);
  		enrollItem.country = field(R.id.enrollCountryET, true);
  		enrollItem.sponsorLoginId = field(R.id.enrollSponsorET, true);
  		enrollItem.username = field(R.id.enrollUsernameET, true);
  		enrollItem.password = field(R.id.enrollPasswordET, true);
  		// Card fields are always copied into the item, but they count as required only when the
  		// chosen type needs a card.
  		enrollItem.ccCardholderName = field(R.id.enrollCcNameET, enrollItem.requireCreditCard);
  		enrollItem.ccNumber = field(R.id.enrollCcNumberET, enrollItem.requireCreditCard);
  		enrollItem.ccExpireMonth = field(R.id.enrollCcMonthET, enrollItem.requireCreditCard);
  		enrollItem.ccExpireYear = field(R.id.enrollCcYearET, enrollItem.requireCreditCard);
  		enrollItem.ccSecurityCode = field(R.id.enrollCcCodeET, enrollItem.requireCreditCard);

  		// For example, with every field filled except email, missingField holds the email hint,
  		// the alert names it, and nothing is sent.
  		if (missingField != null)
  		{
  			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.ENROLL_LBL), getString(R.string.ENROLL_REQUIRED_MSG, missingField), getString(R.string.OK_LBL));
  			return;
  		}

  		// This progress view is removed by the EnrollAdd reply or by its error broadcast.
  		Lib.ShowProgress(getActivity());
  		EnrollAddMessage.send(getActivity(), enrollItem);
  	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver()
    {
    	@Override
        public void onReceive(Context context, Intent intent)
    	{
    		// An intent without msgType reads as MsgTypeUnknown and fails the check below.
    		int msgInt = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);

    		if (msgInt == Constants.MsgTypeEnrollType || msgInt == Constants.MsgTypeEnrollAdd)
    		{
    			// Removed before parsing, so a malformed reply still clears the progress view
    			// before the error dialog appears.
    			Lib.RemoveProgress();
	    		try
	    		{
	                // The reply arrives as a JSON string in msgMsg. Any JSONException, including
	                // one thrown inside handleMsg by a missing key, ends in the generic error
	                // dialog.
	                handleMsg(msgInt, new JSONObject(intent.getStringExtra("msgMsg")));
	    		}
	    		catch (JSONException ex)
	    		{
	    			Lib.ShowErrorAlertDialog(null, false);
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

    		if (msgInt == Constants.MsgTypeEnrollType || msgInt == Constants.MsgTypeEnrollAdd)
    		{
				// While the activity is hidden, no dialog is shown; instead the inherited
				// pendingPop flag is set, and this class never reads it itself.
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

	/**
	 * The types reply fills the type list; the enrolment reply's Text is shown, and a done
	 * enrolment closes the form.
	 */
	private void handleMsg(int msgInt, JSONObject responseObj) throws JSONException
	{
		// Any status other than 1 is a failure for both message types. The server's Text is shown,
		// or the network error message when the Text key is absent.
		if (responseObj.getInt("Status") != 1)
		{
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.ENROLL_LBL), responseObj.optString("Text", getString(R.string.NETWORK_ERROR_MSG)), getString(R.string.OK_LBL));
		}
		else if (msgInt == Constants.MsgTypeEnrollType)
		{
			// Kept so that selectType can index it by spinner position.
			enrollTypes = responseObj.getJSONArray("EnrollTypes");
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < enrollTypes.length(); i++)
			{
				JSONObject type = enrollTypes.getJSONObject(i);
				// Each label is built from the product name and price through the ENROLL_TYPE_ITEM
				// format string.
				names.add(getString(R.string.ENROLL_TYPE_ITEM, type.getString("ProductName"), type.getDouble("Price")));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSP.setAdapter(adapter);
			// Selecting the first type directly puts it into enrollItem even if the spinner's own
			// selection callback has not run yet. If that callback runs as well, it just copies
			// the same values again.
			if (names.size() > 0)
			{
				selectType(0);
			}
		}
		else
		{
			// Successful EnrollAdd: the server's Text is shown, empty when absent, and the form is
			// left.
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.ENROLL_LBL), responseObj.optString("Text"), getString(R.string.OK_LBL));
			backBtnCB();
		}
	}
}
