/*
 * A stand-in for the GCM client helper's GCMBroadcastReceiver (gcm.jar, no longer published): the
 * manifest's receiver, which hands every broadcast it gets (a push, say) to the app's
 * <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.deliver(context, intent);
	}
}
