/*
 * An AsyncTask whose background step sends each entry of smsArray, and whose main-thread step
 * shows dialogs on the given activity. That activity must still be usable when sending ends. The
 * first-time flag lives both in Globals and in the shared preferences, and clearing both keeps the
 * message from coming back on later launches. While the first-time dialog is open, the server text
 * waits for its OK, so the two dialogs never stack.
 */
package com.pridalor.pearlpowermobile.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.view.View;

import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the texts that the server asks the phone to send, each {"Telephone", "Text"}, through the
 * platform's SmsManager. Afterwards the first-time message is shown, on the very first send only,
 * then the server's text.
 */
public class SendSmsTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The activity only shows dialogs after sending and supplies the preferences. smsArray entries
	 * need "Telephone" and "Text". text may be null, and then no closing dialog is shown.
	 */
	Activity activity;
	JSONArray smsArray;
	String firstTimeMsg;
	String text;

	public SendSmsTask(Activity activity, JSONArray smsArray, String firstTimeMsg, String text) {
		this.activity = activity;
		this.smsArray = smsArray;
		this.firstTimeMsg = firstTimeMsg;
		this.text = text;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// getDefault returns the SmsManager of the default subscription.
		SmsManager smsManager = SmsManager.getDefault();
		for (int i = 0; i < smsArray.length(); i++) {
			try {
				// An entry that is not an object, or that lacks a key, throws JSONException and is
				// skipped; the other entries are still sent.
				JSONObject sms = smsArray.getJSONObject(i);
				// The sent and delivery intents are null, so no report says whether each text went
				// out.
				smsManager.sendTextMessage(sms.getString("Telephone"), null, sms.getString("Text"), null, null);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (Globals.firstTimeSendSms) {
			// Shown once: remember it for later launches too
			Globals.firstTimeSendSms = false;
			// The key comes from Constants, in the same "Preferences" file that Lib.logout writes
			// to.
			SharedPreferences settings = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(Constants.SharedPreferencesFirstTimeSendSms, false);
			// commit writes synchronously before the dialog is built.
			editor.commit();

			// Lib.ShowAlertDialog with one button is not cancelable, so only OK moves on. The
			// button's tag is its Dialog, as Lib sets it.
			Lib.ShowAlertDialog(activity, null, firstTimeMsg, activity.getString(R.string.OK_LBL), new OnOneClickListener() {
				@Override
				public void onOneClick(View v) {
					((Dialog) v.getTag()).dismiss();
					showText();
				}
			});
		} else {
			showText();
		}
	}

	/**
	 * Also reached straight from onPostExecute after the first send; a null text shows nothing.
	 */
	void showText() {
		if (text != null) {
			Lib.ShowSimpleAlertDialog(activity, null, text, activity.getString(R.string.OK_LBL));
		}
	}
}
