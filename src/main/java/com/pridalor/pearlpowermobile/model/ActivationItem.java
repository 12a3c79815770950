/*
 * Holds one form field's prompt and name, its text box or radio buttons with the chosen index, and
 * email and required flags.
 */
package com.pridalor.pearlpowermobile.model;

import android.widget.Button;
import android.widget.EditText;

import java.util.List;

public class ActivationItem
{
	public String prompt;
	public String name = null;

	public EditText et = null;
	public List<Button> radioBtns = null;
	public int selectedRadioBtnIndex;

	public boolean isEmail = false;
	public boolean required = false;
}
