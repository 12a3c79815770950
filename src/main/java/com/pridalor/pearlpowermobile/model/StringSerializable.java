/*
 * Wraps one String so it can sit in Serializable collections; str is public and getString returns
 * the same reference.
 */
package com.pridalor.pearlpowermobile.model;

import java.io.Serializable;

/**
 * A String that can travel in a Bundle inside Serializable maps and lists (the languages that
 * the server sends).
 */
public class StringSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	public String str;

	public StringSerializable(String str) {
		this.str = str;
	}

	public String getString() {
		return str;
	}
}
