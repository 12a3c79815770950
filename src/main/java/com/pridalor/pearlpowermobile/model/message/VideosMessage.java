/*
 * Posts a MsgTypeVideos request with the type string and the viewer group names as a JSON array,
 * on behalf of the current activity. The videos arrive later as an HttpUtil broadcast of that
 * type.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

// Asks for the videos ("v") or presentations ("p") of the viewer groups
public class VideosMessage {
	public static void send(String type, List<String> viewers) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeVideos);
		try {
			msg.put("Type", type);
			// The list becomes a JSON array of its strings, in list order.
			msg.put("Viewers", new JSONArray(viewers));
		} catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeVideos, msg);
	}
}
