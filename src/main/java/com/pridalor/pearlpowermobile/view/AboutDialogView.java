/*
 * Builds the about dialog as an AlertDialog in onCreateDialog, with the app name as the title and
 * the version label followed by Globals.appVersion as the message.
 */
package com.pridalor.pearlpowermobile.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;

/**
 * The about box: the app's name and its version.
 */
public class AboutDialogView extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button has no listener, so a tap only closes the dialog.
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.app_name)
			.setMessage(getString(R.string.ABOUT_VERSION_LBL) + " " + Globals.appVersion)
			.setPositiveButton(R.string.OK_LBL, null)
			.create();
	}
}
