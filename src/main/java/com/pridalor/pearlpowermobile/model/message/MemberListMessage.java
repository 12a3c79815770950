/*
 * Sends the bare envelope under the member-list message type through the current activity; there
 * are no fields beyond the envelope, which names the user whose team is asked for.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

/**
 * The members of the user's team.
 */
public class MemberListMessage {

	public static void send() {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeMemberList);
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeMemberList, msg);
	}
}
