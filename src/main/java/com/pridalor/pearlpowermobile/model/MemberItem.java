/*
 * Serializable record of a team member; role is kept as the int value, which Types.RoleType.of
 * turns back into the enum.
 */
package com.pridalor.pearlpowermobile.model;

import java.io.Serializable;

/**
 * One member of the user's team as the server lists it. Role holds a Types.RoleType value.
 */
public class MemberItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int memberId;
	public String firstName;
	public String lastName;
	public String email;
	public String telephone;
	public int role;
}
