/*
 * Posts a bare MsgTypeResultTrackingList envelope with no fields of its own. The list arrives
 * later as an HttpUtil broadcast of that type.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

/**
 * Asks for the member's goal and weight progress entries, newest first.
 */
public class ResultTrackingListMessage {
	public static void send(Context context) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeResultTrackingList);
		HttpUtil.send(context, Constants.MsgTypeResultTrackingList, msg);
	}
}
