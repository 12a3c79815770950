/*
 * Copies every enrolment field into one message under the server's key names and sends it; the
 * card fields travel in the same message as the account and address fields.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.EnrollItem;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a filled-in enrolment.
 */
public class EnrollAddMessage {

	public static void send(Context context, EnrollItem item) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeEnrollAdd);
		try {
			// With org.json, putting a null string removes the key, so any String field the user
			// left null is simply absent from the message.
			msg.put("Type", item.type);
			msg.put("SKU", item.SKU);
			msg.put("FirstName", item.firstName);
			msg.put("LastName", item.lastName);
			msg.put("Email", item.email);
			msg.put("TelephoneCell", item.telephoneCell);
			msg.put("Street", item.street);
			msg.put("City", item.city);
			msg.put("State", item.state);
			msg.put("ZipCode", item.zipCode);
			msg.put("Country", item.country);
			msg.put("SponsorLoginId", item.sponsorLoginId);
			msg.put("Username", item.username);
			msg.put("Password", item.password);
			msg.put("CcCardholderName", item.ccCardholderName);
			msg.put("CcNumber", item.ccNumber);
			msg.put("CcExpireMonth", item.ccExpireMonth);
			msg.put("CcExpireYear", item.ccExpireYear);
			msg.put("CcSecurityCode", item.ccSecurityCode);
		} catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeEnrollAdd, msg);
	}
}
