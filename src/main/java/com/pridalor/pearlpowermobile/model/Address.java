/*
 * Plain holder for one address; every field starts null until set.
 */
package com.pridalor.pearlpowermobile.model;

public class Address
{
	public String street = null;
	public String city = null;
	public String state = null;
	public String zipCode = null;
	public String country = null;
	public String type = null;
}
