/*
 * Posts a MsgTypeWebPage request for one page name, adding HelpIndex only when one is given. The
 * HTML arrives as an HttpUtil broadcast of that type.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the HTML of a page by name; for the help page (Constants.webViewPageNameHelp) the help
 * index says which one. The reply echoes PageName and HelpIndex.
 */
public class WebPageMessage {

	public static void send(Context context, String pageName, String helpIndex) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeWebPage);
		try {
			msg.put("PageName", pageName);
			// A null helpIndex leaves the key out rather than sending a JSON null.
			if (helpIndex != null) {
				msg.put("HelpIndex", helpIndex);
			}
		} catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeWebPage, msg);
	}
}
