/*
 * Plain pair of a telephone label and its number.
 */
package com.pridalor.pearlpowermobile.model;

/**
 * A telephone number with its label (such as "Mobile"). Both fields are null until set.
 */
public class Telephone {

	public String description;
	public String number;
}
