/*
 * Builds both activation requests on the common envelope and hands them to HttpUtil under the same
 * message type; the second differs from the first only by its ActivationId, AppMode and Views
 * fields.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.app.Activity;

import com.pridalor.pearlpowermobile.model.ActivationItem;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Activation: the opening request asks the server for its activation screens; the second sends
 * back what the user entered on them, one list per screen of {Name, Value} (the typed text, or the
 * index of the chosen button). Labels and texts carry no value and are left out.
 */
public class ActivateMessage {

	public static void send(Activity activity) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeActivate);
		HttpUtil.send(activity, Constants.MsgTypeActivate, msg);
	}

	public static void send(Activity activity, Types.RoleType appMode, int activationId, List<ArrayList<ActivationItem>> viewItems) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeActivate);
		try {
			msg.put("ActivationId", activationId);
			msg.put("AppMode", appMode.getValue());
			JSONArray views = new JSONArray();
			// Every screen adds one array, even when all its items are skipped, so the index of
			// each array in Views matches its screen in viewItems.
			for (ArrayList<ActivationItem> viewItem : viewItems) {
				JSONArray fields = new JSONArray();
				for (ActivationItem item : viewItem) {
					JSONObject field = new JSONObject();
					// An item with a text field wins over radio buttons; with neither it is a
					// label, and continue skips it before any key is written.
					if (item.et != null) {
						field.put("Value", item.et.getText().toString().trim());
					} else if (item.radioBtns != null) {
						field.put("Value", item.selectedRadioBtnIndex);
					} else {
						continue;
					}
					field.put("Name", item.name);
					fields.put(field);
				}
				views.put(fields);
			}
			msg.put("Views", views);
		} catch (JSONException e) { }
		HttpUtil.send(activity, Constants.MsgTypeActivate, msg);
	}
}
