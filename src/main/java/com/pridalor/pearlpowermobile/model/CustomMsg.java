/*
 * Bundles a message's text form with an email subject and body.
 */
package com.pridalor.pearlpowermobile.model;

public class CustomMsg {
	
	public String textMsg;
	public String emailSubject;
	public String emailContent;
}
