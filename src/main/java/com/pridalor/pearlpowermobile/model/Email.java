/*
 * Pairs an email address string with a type string, both public.
 */
package com.pridalor.pearlpowermobile.model;

public class Email {

	public String address;
	public String type;
}
