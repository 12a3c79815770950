/*
 * Sends a report request that holds only the envelope fields from MessageWrapper.create, on behalf
 * of the current activity. The reply comes back later as a MsgTypeReport broadcast from HttpUtil.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

// Asks for the user's report
public class ReportMessage {
	public static void send() {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeReport);
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeReport, msg);
	}
}
