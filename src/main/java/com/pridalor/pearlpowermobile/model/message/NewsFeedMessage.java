/*
 * Sends the bare envelope under the news-feed message type through the given context; the request
 * carries no fields of its own.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

// Asks for the addresses of the user's news feeds
public class NewsFeedMessage {
	public static void send(Context context) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeNewsFeedMessage);
		HttpUtil.send(context, Constants.MsgTypeNewsFeedMessage, msg);
	}
}
