/*
 * Posts a MsgTypeTemplatePreview request that names a template and a user id, on behalf of the
 * current activity. The filled-in forms arrive later as an HttpUtil broadcast of that type.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One template's HTML preview and its text and e-mail forms, filled in for the user.
 */
public class TemplatePreviewMessage {

	public static void send(int templateId, int userId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeTemplatePreview);
		try {
			msg.put("TemplateId", templateId);
			msg.put("UserId", userId);
		} catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeTemplatePreview, msg);
	}
}
