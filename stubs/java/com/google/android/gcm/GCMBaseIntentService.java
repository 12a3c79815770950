/*
 * A stand-in for the GCM client helper's GCMBaseIntentService (gcm.jar, no longer published): the
 * registration id that GCMRegistrar.register() makes up reaches the app's subclass through
 * onRegistered, and a push Intent through onMessage, on a worker thread. onError,
 * onRecoverableError and onUnregistered are only there for the subclass to override: nothing here
 * calls them.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		handleIntent(getApplicationContext(), intent);
	}

	/**
	 * Hands the intent to the app's <package>.GCMIntentService on a worker thread, as the push
	 * service does; the handling needs nothing of the service but the application context.
	 */
	static void deliver(Context context, final Intent intent) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The GCM library's receiver starts this service through startService while
					// holding a wake lock; this stub instead creates the subclass by reflection
					// and runs it on a new thread, so onHandleIntent is never reached this way.
					GCMBaseIntentService service = (GCMBaseIntentService) Class.forName(appContext.getPackageName() + ".GCMIntentService").newInstance();
					service.handleIntent(appContext, intent);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}, "GCMIntentService").start();
	}

	private void handleIntent(Context context, Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
