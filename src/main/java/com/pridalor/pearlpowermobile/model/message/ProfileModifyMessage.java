/*
 * Wraps a caller-built array of Name and Value objects under Fields and sends it; the array goes
 * in as given, so its shape is the caller's job.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Saves the user's profile fields, each a Name and its Value
public class ProfileModifyMessage {
	public static void send(Context context, JSONArray fields) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeProfileModify);
		try { msg.put("Fields", fields); } catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeProfileModify, msg);
	}
}
