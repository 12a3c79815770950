/*
 * Posts a bare MsgTypeResultTrackingStartOver envelope with no fields of its own. Nothing is
 * cleared on the device here, and the outcome arrives as an HttpUtil broadcast of that type.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

/**
 * Drops all the member's weight progress entries and the goal, to start tracking anew.
 */
public class ResultTrackingStartOverMessage {
	public static void send(Context context) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeResultTrackingStartOver);
		HttpUtil.send(context, Constants.MsgTypeResultTrackingStartOver, msg);
	}
}
