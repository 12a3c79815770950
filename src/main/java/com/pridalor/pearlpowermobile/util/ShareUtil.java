/*
 * Sends the photo's address as plain text through a share chooser, and adds the local file as an
 * image stream when that file exists. The chooser's result comes back to the activity under
 * Globals.REQUEST_SHARE_FACEBOOK.
 */
package com.pridalor.pearlpowermobile.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pridalor.pearlpowermobile.model.Globals;

import java.io.File;

/**
 * Shares a progress photo through the platform's share sheet, where the Facebook app is one of
 * the choices: the photo's address as the text, and the local photo file when one is given and
 * still there.
 */
public class ShareUtil {

	public static void shareToFacebook(Activity activity, String imageUrl, String localFilePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, imageUrl);

		if (localFilePath != null && new File(localFilePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localFilePath)));
		}

		activity.startActivityForResult(Intent.createChooser(intent, null), Globals.REQUEST_SHARE_FACEBOOK);
	}
}
