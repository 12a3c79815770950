/*
 * Handles Google Cloud Messaging callbacks and push alerts. registerDevice checks the device and
 * manifest. It then asks GCM for a registration id, or, when an id is already stored or server
 * push is off, reports at once through PushDataMessage. onRegistered reports a new id, and the
 * error callbacks report the error text. isRegistered holds the outcome for the whole process.
 * processMessage skips null or already-seen alert ids, using a 100-entry CircularArray. In the
 * foreground it shows an in-app dialog and broadcasts a refresh; in the background, or when the
 * app is not running, it posts a system notification.
 */
package com.pridalor.pearlpowermobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.pridalor.pearlpowermobile.model.CircularArray;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.message.MessageWrapper;
import com.pridalor.pearlpowermobile.model.message.PushDataMessage;
import com.pridalor.pearlpowermobile.model.message.RetrieveAlertMessage;
import com.pridalor.pearlpowermobile.util.Lib;
import com.pridalor.pearlpowermobile.util.ReceiverUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    public static boolean isRegistered = false;
    /**
     * Static, so it is shared by all service instances and static callers. initCircularArray
     * creates it lazily, and every entry point that uses it calls initCircularArray first.
     */
    private static CircularArray<String> alertIds = null;

    public GCMIntentService(String senderId) {
        super(senderId);
        init();
    }

    public GCMIntentService() {
        super(Globals.appPackage);
        init();
    }

    /**
     * Runs for every new service instance; isRegistered keeps its process-wide value.
     */
    public void init() {
        initCircularArray();
    }

    /**
     * Creates the array only once, so ids seen by an earlier service instance are still
     * remembered.
     */
    public static void initCircularArray() {
        if (alertIds == null) {
            alertIds = new CircularArray<>(100);
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        isRegistered = false;
        PushDataMessage.sendFromThread(context, null, "onError " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        isRegistered = false;
        PushDataMessage.sendFromThread(context, null, "onRecoverableError " + errorId);
        // Returning false tells GCMBaseIntentService not to retry the failed operation.
        return false;
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String alertId = intent.getStringExtra("AlertId");
        // A missing or non-numeric UnreadCount leaves the count at 0, so no unread note is
        // appended.
        int unreadCount = 0;
        try {
            unreadCount = Integer.parseInt(intent.getStringExtra("UnreadCount"));
        } catch (Exception e) {
        }
        String msg = intent.getStringExtra("Text");
        processMessage(context, alertId, unreadCount, msg);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        isRegistered = true;
        PushDataMessage.sendFromThread(context, registrationId, null);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        isRegistered = false;
    }

    /**
     * Only clears the flag; it makes no GCMRegistrar call.
     */
    public static void unregisterDevice(Context context) {
        isRegistered = false;
    }

    public static void registerDevice(Context context) {
        // Any Throwable, including failures from checkDevice or checkManifest, is swallowed and
        // leaves isRegistered as it was.
        try {
            initCircularArray();
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            if (Globals.alertUseServerPush) {
                String regId = GCMRegistrar.getRegistrationId(context);
                // An empty stored id means the device is not registered yet. The new id then
                // arrives later through onRegistered, which sets isRegistered.
                if (regId.equals("")) {
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                } else {
                    isRegistered = true;
                    PushDataMessage.sendFromThread(context, regId, null);
                }
            } else {
                // With server push off, registration counts as done and is reported with an empty
                // id.
                isRegistered = true;
                PushDataMessage.sendFromThread(context, "", null);
            }
        } catch (Throwable th) {
        }
    }

    public static void processMessage(final Context context, final String alertId, int unreadCount, String msg) {
        final String msgFinal;
        initCircularArray();
        // A null id, or one already held in alertIds, ends processing, so a repeated delivery of
        // the same alert shows nothing.
        if (alertId != null && !alertIds.find(alertId)) {
            alertIds.add(alertId);
            // The id is recorded before the running status is checked, so it counts as seen even
            // when neither a dialog nor a notification follows.
            Lib.AppRunningStatus appRunningStatus = Lib.getAppRunningStatus(context);
            if (appRunningStatus == Lib.AppRunningStatus.APP_RUNNING_FOREGROUND) {
                // For example, an unreadCount of 1 appends "(You have 1 additional unread alert)"
                // after a blank line, and 3 appends "...3 additional unread alerts)".
                if (unreadCount > 0) {
                    if (unreadCount == 1) {
                        msg += "\n\n(You have " + unreadCount + " additional unread alert)";
                    } else {
                        msg += "\n\n(You have " + unreadCount + " additional unread alerts)";
                    }
                }
                msgFinal = msg;
                // The dialog must be created on the main thread, so the work is posted to the main
                // looper. context, alertId and msgFinal are captured as final values.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // Globals.currentActivity must be non-null here. Both button handlers take
                        // their Dialog from the view's tag, cancel it and clear
                        // Globals.notificationDialog.
                        Lib.ShowNotificationAlertDialog(Globals.currentActivity, context.getString(R.string.app_name), msgFinal, Globals.currentActivity.getString(R.string.CLOSE2_LBL), Globals.currentActivity.getString(R.string.VIEW_LBL), new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Dialog d = (Dialog) v.getTag();
                                d.cancel();
                                Globals.notificationDialog = null;
                            }
                        }, new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                // alertId must be numeric; Integer.parseInt throws otherwise.
                                RetrieveAlertMessage.send(context, Integer.parseInt(alertId), true, false);
                                Dialog d = (Dialog) v.getTag();
                                d.cancel();
                                Globals.notificationDialog = null;
                            }
                        });
                        // Any local receiver of "messageReceiveIntent" gets a background-retrieve
                        // message whose wrapper carries Status 1 and RefreshAlerts 1.
                        Intent in = new Intent("messageReceiveIntent");
                        in.putExtra("msgType", Constants.MsgTypeRetrieveAlertBackground);
                        MessageWrapper mw = new MessageWrapper();
                        JSONObject wrapper = mw.create();
                        try {
                            wrapper.put("Status", 1);
                            wrapper.put("RefreshAlerts", 1);
                        } catch (JSONException e) {
                        }
                        in.putExtra("msgMsg", wrapper.toString());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    }
                });
            } else if (appRunningStatus == Lib.AppRunningStatus.APP_RUNNING_BACKGROUND || appRunningStatus == Lib.AppRunningStatus.APP_NOT_RUNNING) {
                // Here the unread note is appended after a single space rather than a blank line.
                if (unreadCount > 0) {
                    if (unreadCount == 1) {
                        msg += " (You have " + unreadCount + " additional unread alert)";
                    } else {
                        msg += " (You have " + unreadCount + " additional unread alerts)";
                    }
                }
                msgFinal = msg;
                // alertId is parsed to an int here too, so a non-numeric id throws
                // NumberFormatException.
                ReceiverUtil.sendNotification(context, msgFinal, Integer.parseInt(alertId));
            }
        }
    }
}
