/*
 * Compares by last name and uses first name only on a tie, so "smith, Ann" sorts before "Smith,
 * Bob" because the last names compare equal ignoring case.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.Comparator;

/**
 * Orders members by last name, then first name, ignoring case; a missing name sorts as empty.
 */
public class MemberItemComparator implements Comparator<MemberItem> {

	@Override
	public int compare(MemberItem lhs, MemberItem rhs) {
		int result = name(lhs.lastName).compareToIgnoreCase(name(rhs.lastName));
		if (result == 0) {
			result = name(lhs.firstName).compareToIgnoreCase(name(rhs.firstName));
		}
		return result;
	}

	private static String name(String name) {
		return name == null ? "" : name;
	}
}
