/*
 * Plain serializable holder for one typed-in invitation recipient; InviteMessage.putRecipient
 * copies each field into the message under its own key.
 */
package com.pridalor.pearlpowermobile.model;

import java.io.Serializable;

/**
 * A recipient typed in by the user: names, e-mail, telephone and the language abbreviation.
 * Fields are null until set.
 */
public class InvitationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String firstName;
	public String lastName;
	public String email;
	public String telephone;
	public String language;
}
