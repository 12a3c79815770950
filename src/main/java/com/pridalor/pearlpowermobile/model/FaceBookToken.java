/*
 * Holds an access token and a boxed expiry, both null until assigned.
 */
package com.pridalor.pearlpowermobile.model;

public class FaceBookToken {
	public String access_token;
	public Long access_expire;

	public FaceBookToken() {
		access_token = null;
		access_expire = null;
	}
}
