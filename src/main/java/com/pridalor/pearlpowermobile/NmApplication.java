/*
 * Application class that starts ACRA crash reporting when the process is created. It also keeps a
 * process-wide flag of whether an activity is visible, which activityResumed sets and
 * activityPaused clears. addCustomVariablesToACRA attaches the current user id to later reports.
 */
package com.pridalor.pearlpowermobile;

import android.app.Application;

import com.pridalor.pearlpowermobile.model.Globals;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "https://reports.example/api/crash-report.php")
public class NmApplication extends Application {
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }

    public static void addCustomVariablesToACRA() {
        ACRA.getErrorReporter().putCustomData("UserId", String.valueOf(Globals.userId));
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
