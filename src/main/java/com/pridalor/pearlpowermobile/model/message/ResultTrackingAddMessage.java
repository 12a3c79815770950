/*
 * Copies one ResultTrackingItem's id, goal and body measurements into a MsgTypeResultTrackingAdd
 * message and posts it through HttpUtil. The outcome arrives later as a broadcast of that type,
 * not as a return value.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.ResultTrackingItem;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a weight progress entry: a new one when its ResultTrackId is 0, else the one with that id.
 * The photo goes along only when its encoding is READY.
 */
public class ResultTrackingAddMessage {
	public static void send(Context context, ResultTrackingItem item) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeResultTrackingAdd);
		// A JSONException from any put is ignored, so the message is still sent with whatever
		// fields were written before it.
		try {
			msg.put("ResultTrackId", item.resultTrackId);
			msg.put("GoalWeight", item.goalWeight);
			msg.put("Weight", item.weight);
			msg.put("Waist", item.waist);
			msg.put("UpperArm", item.upperArm);
			msg.put("Chest", item.chest);
			msg.put("Neck", item.neck);
			msg.put("Thigh", item.thigh);
			if (item.base64State == ResultTrackingItem.Base64StateType.READY) {
				msg.put("Photo", item.base64Photo);
			}
		} catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeResultTrackingAdd, msg);
	}
}
