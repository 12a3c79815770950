/*
 * Holds just the member's goal weight, zero until set.
 */
package com.pridalor.pearlpowermobile.model;

// Class for storing the member's result tracking goal
public class ResultTrackingMemberItem {

	public int goalWeight;
}
