/*
 * Holds one picked contact; the names sit behind getters and setters, while telephones and emails
 * are public lists that start empty, so callers can add to them without a null check.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact picked from the address book: its names (null when the contact has none), its
 * telephones and its e-mails.
 */
public class Person {

	private String firstName;
	private String lastName;
	public List<Telephone> telephones = new ArrayList<Telephone>();
	public List<Email> emails = new ArrayList<Email>();

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
