/*
 * Screens call these helpers directly. Many use Globals.currentActivity, so it must be set, and
 * the dialog and progress helpers must run on the main thread. Every button dialog goes through
 * one private builder that attaches listeners after show, so each button's listener decides when
 * its dialog closes. A single static progress dialog is reused across retries and replaced when
 * another activity asks for one. The date helpers convert between the server's UTC text and a
 * local text that round-trips through StringToDate, and logout drives FragmentUtil to empty the
 * screen stack.
 */
package com.pridalor.pearlpowermobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Email;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Person;
import com.pridalor.pearlpowermobile.model.StringSerializable;
import com.pridalor.pearlpowermobile.model.Telephone;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.view.LoginView;
import com.pridalor.pearlpowermobile.view.SendView;
import com.pridalor.pearlpowermobile.view.StartupScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: dialogs, the progress display, measuring, dates, bitmaps
 * and logout. Every dialog button carries its Dialog as its tag, and a button given no listener
 * just closes its dialog.
 */
public class Lib {

	/**
	 * The server's date-time format, always in UTC. A 'T' between date and time is accepted too.
	 */
	private static final String serverDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	/**
	 * serverDateTimeToDate picks this pattern when the trimmed text has a 'T' after its first
	 * character.
	 */
	private static final String serverDateTimeFormatT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * The local printable format; EventView shows and parses its date field with the same one.
	 */
	private static final String localPrintableFormat = "MM-dd-yyyy hh:mm a";

	/**
	 * The one progress dialog; null when none is shown.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * The values that getAppRunningStatus reports: the app's activity is on screen, exists off
	 * screen, or is gone.
	 */
	public enum AppRunningStatus {
		APP_RUNNING_FOREGROUND, APP_RUNNING_BACKGROUND, APP_NOT_RUNNING
	}

	/**
	 * Foreground when the activity is visible, background when it exists but is not visible, else
	 * not running.
	 */
	public static AppRunningStatus getAppRunningStatus(Context context) {
		// Visibility is checked first because a visible activity also leaves
		// Globals.currentActivity set; this order keeps foreground from reading as background.
		if (NmApplication.isActivityVisible()) {
			return AppRunningStatus.APP_RUNNING_FOREGROUND;
		}
		else if (Globals.currentActivity != null) {
			return AppRunningStatus.APP_RUNNING_BACKGROUND;
		}
		else {
			return AppRunningStatus.APP_NOT_RUNNING;
		}
	}

	/**
	 * Clears the session, here and in the stored preferences, then replaces every screen by the
	 * login screen. The auto-login date becomes now, so a later start asks for the password too.
	 */
	public static void logout() {
		// The in-memory session is cleared before the activity check, so it ends even when no
		// activity is left to update the stored copy.
		Globals.sessionId = "";
		if (Globals.currentActivity == null) {
			return;
		}
		SharedPreferences settings = Globals.currentActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The stored SessionId is overwritten with the cleared in-memory value.
		editor.putString("SessionId", Globals.sessionId);
		editor.commit();
		Globals.autoLoginDate = Calendar.getInstance();
		Globals.setAutoLoginDate(Globals.currentActivity, Globals.autoLoginDate);

		// Each remove pops one screen and commits its own transaction. Looping until getTop is
		// null empties the stack, so the login screen is added with nothing under it to hide.
		while (FragmentUtil.getTop() != null) {
			FragmentUtil.remove();
		}
		FragmentUtil.add(new LoginView());
	}

	// ---------------------------------------------------------------- sizes

	/** dp to px, rounded. */
	public static int convertDpToPixel(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: 16 dp at density 2.625 is 42.0, so 42 px; 10 dp at density 1.5 gives 15 px.
		return Math.round(dp * density);
	}

	/**
	 * The status bar height in px, or 0 when it cannot be told.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int height = 0;
		// getIdentifier returns 0 when the platform has no such dimension, which skips to the
		// fallback.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = activity.getResources().getDimensionPixelSize(resourceId);
		}
		// Fallback: the top of the window's visible frame, which lies below the status bar once
		// the window is laid out. Before layout it may be 0.
		if (height <= 0 && activity.getWindow() != null) {
			Rect rect = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// max keeps a negative top from being returned.
			height = Math.max(rect.top, 0);
		}
		return height;
	}

	/**
	 * Display.getSize fills the point in px with the display's app area; getHeight below reads y
	 * from the same call.
	 */
	public static int getWidth(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public static int getHeight(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	/**
	 * The px width of the view's text in its own paint, on one line.
	 */
	public static int getTextWidth(TextView textView) {
		CharSequence text = textView.getText();
		if (text == null) {
			return 0;
		}
		// measureText returns a float, and ceil rounds it up, so 120.3 gives 121 and the width
		// never falls short of the text.
		return (int) Math.ceil(textView.getPaint().measureText(text.toString()));
	}

	/**
	 * The px height of the text wrapped at width px, in the font at textSize sp. A width of 0 or
	 * less (a view not laid out yet) measures the text as one line.
	 */
	public static int getTextHeight(String text, int width, int textSize, Typeface font) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		// textSize is taken as sp and turned into px with the current activity's metrics, or the
		// system's when no activity is set, so the user's font scale counts.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				Globals.currentActivity != null ? Globals.currentActivity.getResources().getDisplayMetrics() : android.content.res.Resources.getSystem().getDisplayMetrics()));
		if (font != null) {
			paint.setTypeface(font);
		}
		if (text == null) {
			// A null text is measured as empty.
			text = "";
		}
		if (width <= 0) {
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			// bottom minus top spans the font's full extent, so this can be a few px taller than
			// ascent plus descent.
			return metrics.bottom - metrics.top;
		}
		// The builder wraps at word breaks within width, and the height adds up all the wrapped
		// lines, so two lines give twice one line's height.
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL)
				.build();
		return layout.getHeight();
	}

	/** Sets the view's alpha, 0 (clear) to 1 (opaque). */
	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/** Stops any animation running on the text view. */
	public static void stopAnimateText(TextView textView) {
		// cancel stops a ViewPropertyAnimator run and clearAnimation stops a view Animation; both
		// are needed because either kind may be running.
		textView.animate().cancel();
		textView.clearAnimation();
	}

	// ---------------------------------------------------------------- arrays

	/** The index of the first entry equal to value, or -1. */
	public static int getIndexFromArray(String[] array, String value) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			// A null-safe compare: a null value matches the first null entry, and a null entry
			// never throws.
			if (array[i] == null ? value == null : array[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the first entry equal to value, or -1. */
	public static int getIndexFromArray(List<String> list, String value) {
		if (list == null) {
			return -1;
		}
		// List.indexOf compares with equals and accepts null, matching the array overload.
		return list.indexOf(value);
	}

	public static boolean arrayContains(List<String> list, String value) {
		// True exactly when getIndexFromArray finds the value; a null list gives false.
		return getIndexFromArray(list, value) > -1;
	}

	/** A null entry gives false. */
	public static boolean[] convertBooleanArraytobooleanArray(List<Boolean> list) {
		if (list == null) {
			// A null list gives an empty array rather than null, so callers can always read its
			// length.
			return new boolean[0];
		}
		boolean[] array = new boolean[list.size()];
		for (int i = 0; i < array.length; i++) {
			Boolean b = list.get(i);
			array[i] = b != null && b.booleanValue();
		}
		return array;
	}

	/** A null array gives an empty list. */
	public static List<Boolean> convertbooleanArraytoBooleanArray(boolean[] array) {
		List<Boolean> list = new ArrayList<Boolean>();
		if (array == null) {
			return list;
		}
		for (boolean b : array) {
			// Each primitive is boxed in order; Boolean.valueOf reuses the two shared instances.
			list.add(Boolean.valueOf(b));
		}
		return list;
	}

	public static boolean IsEmailValid(String email) {
		if (email == null) {
			return false;
		}
		// matches needs the whole string to fit the pattern, so spaces around an address make it
		// invalid.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// ---------------------------------------------------------------- dates

	/**
	 * Turns a server date-time ("yyyy-MM-dd HH:mm:ss", UTC) into local time printed as
	 * "MM-dd-yyyy hh:mm a", the form that StringToDate reads. A string that does not parse is
	 * returned as it is.
	 */
	public static String DateTimeStringToLocalPrintable(String serverDateTime) {
		// A null input is returned as null without parsing.
		if (serverDateTime == null) {
			return null;
		}
		try {
			Date date = serverDateTimeToDate(serverDateTime);
			// Uses the default zone and locale, so the hour shifts to local time and the AM/PM
			// marker follows the device language. StringToDate parses with the same defaults, so
			// the two round-trip. Example: 18:30:00 UTC on a device five hours behind prints 01:30
			// PM.
			SimpleDateFormat localFormat = new SimpleDateFormat(localPrintableFormat);
			return localFormat.format(date);
		} catch (ParseException e) {
			return serverDateTime;
		}
	}

	/** Reads a server date-time ("yyyy-MM-dd HH:mm:ss", UTC) with its seconds. */
	public static Date serverDateTimeToDate(String serverDateTime) throws ParseException {
		String s = serverDateTime.trim();
		// A 'T' at index 0 does not count, so only a T between the date and the time switches
		// patterns.
		String pattern = s.indexOf('T') > 0 ? serverDateTimeFormatT : serverDateTimeFormat;
		// Locale.US fixes number parsing whatever the device locale, and the UTC zone makes the
		// text read as UTC, not local time.
		SimpleDateFormat serverFormat = new SimpleDateFormat(pattern, Locale.US);
		serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// parse(String) stops after the pattern, so extra text after the seconds, such as a
		// fraction, is ignored; missing parts throw ParseException.
		return serverFormat.parse(s);
	}

	/**
	 * Reads a local "MM-dd-yyyy hh:mm a" date. A null or unparsable string gives the current time,
	 * as the event form does.
	 */
	public static Calendar StringToDate(String localDateTime) {
		// Starts at now, so a null or unparsable string returns the current time including its
		// seconds.
		Calendar cal = Calendar.getInstance();
		if (localDateTime == null) {
			return cal;
		}
		SimpleDateFormat localFormat = new SimpleDateFormat(localPrintableFormat);
		try {
			// A successful parse sets seconds and milliseconds to 0, since the pattern ends at
			// minutes.
			cal.setTime(localFormat.parse(localDateTime.trim()));
		} catch (ParseException e) {
		}
		return cal;
	}

	/**
	 * The next whole hour after the given time, as a new Calendar: 2:05 PM gives 3:00 PM.
	 */
	public static Calendar addHour(Calendar cal) {
		// Cloned so the caller's Calendar stays untouched. Minutes through milliseconds are zeroed
		// first, so exactly 3:00 PM gives 4:00 PM, and 11:30 PM rolls to midnight of the next day.
		Calendar next = (Calendar) cal.clone();
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.HOUR_OF_DAY, 1);
		return next;
	}

	/** A new Calendar at midnight of the given day. */
	public static Calendar cloneOnlyDate(Calendar cal) {
		// Cloned, then every time field below the day is zeroed; the clone keeps cal's zone.
		Calendar date = (Calendar) cal.clone();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		return date;
	}

	/**
	 * Calendar days from the day of the first date to the day of the second (negative when the
	 * second is earlier). Two times on the same day give 0.
	 */
	public static int daysBetween(Date from, Date to) {
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(from);
		Calendar toCal = Calendar.getInstance();
		toCal.setTime(to);
		fromCal = cloneOnlyDate(fromCal);
		// Example: 23:00 on one day to 01:00 on the next gives 1, though they are only two hours
		// apart, because both become midnights first.
		toCal = cloneOnlyDate(toCal);
		// Rounded, so a day made 23 or 25 hours long by a clock change still counts as one.
		return (int) Math.round((toCal.getTimeInMillis() - fromCal.getTimeInMillis()) / 86400000.0);
	}

	// ---------------------------------------------------------------- bitmaps

	/**
	 * Decodes a picture file scaled down by a power of two so that it stays at least reqWidth x
	 * reqHeight. A size of 0 or less decodes at full size. Returns null when the path is null, the
	 * file is missing or is no picture, or memory runs out.
	 */
	public static Bitmap decodeSampledBitmapFromFile(Context context, String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// A directory or an empty file is refused here, before BitmapFactory reads anything.
		if (!file.isFile() || file.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size into outWidth and outHeight, without allocating
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// A size of 0 or less means the file could not be decoded as a picture.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int inSampleSize = 1;
			if (reqWidth > 0 && reqHeight > 0) {
				// Doubles the step while the next step still keeps both sides at or above the
				// request. Example: 4000x3000 asked as 1000x750 goes 1, 2, 4 and stops before 8,
				// decoding 1000x750.
				while ((options.outWidth / (inSampleSize * 2)) >= reqWidth && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
					inSampleSize *= 2;
				}
			}
			options.inJustDecodeBounds = false;
			// The second pass decodes the pixels, keeping one of every inSampleSize along each
			// side.
			options.inSampleSize = inSampleSize;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Reads a picture from the app's private files; null when the file is missing or unreadable.
	 */
	public static Bitmap readFileIntoBitmap(Context context, String fileName) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			// decodeStream gives null for data that is not a picture.
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					// The stream is closed on every path, and a failure to close is ignored.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Writes the bitmap as PNG to the app's private files under fileName. */
	public static void saveBitmapFile(Context context, Bitmap bitmap, String fileName) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality of 100 has no effect. An IOException from opening is
			// ignored, and nothing is written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Base64 of len bytes from offset, on one line. */
	public static String EncodeBase64(byte[] bytes, int offset, int len) {
		// NO_WRAP leaves out line breaks, so the string fits into a JSON value as it is. Every 3
		// input bytes become 4 characters, so 10 bytes give 16.
		return Base64.encodeToString(bytes, offset, len, Base64.NO_WRAP);
	}

	// ---------------------------------------------------------------- dialogs

	/** Closes the dialog that the clicked button carries as its tag. */
	private static OnOneClickListener closeListener() {
		// A new listener is made for each button; cancel also dismisses the dialog and fires any
		// cancel listener.
		return new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				Dialog dialog = (Dialog) v.getTag();
				dialog.cancel();
			}
		};
	}

	/**
	 * Shows an alert with up to three buttons (a null label leaves that button out). Each button
	 * carries the dialog as its tag; a null listener closes the dialog.
	 */
	private static AlertDialog showButtonDialog(Context context, Drawable icon, String title, String msg, boolean cancelable,
			String positiveLbl, String neutralLbl, String negativeLbl,
			OnOneClickListener positiveListener, OnOneClickListener neutralListener, OnOneClickListener negativeListener) {
		// The builder gets null click listeners and the real ones go straight onto the buttons
		// after show. A builder listener would close the dialog after every click, while a
		// button's own OnClickListener leaves closing to the listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (icon != null) {
			builder.setIcon(icon);
		}
		// A null or empty title adds no title area.
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		if (msg != null) {
			builder.setMessage(msg);
		}
		if (positiveLbl != null) {
			builder.setPositiveButton(positiveLbl, null);
		}
		if (neutralLbl != null) {
			builder.setNeutralButton(neutralLbl, null);
		}
		if (negativeLbl != null) {
			builder.setNegativeButton(negativeLbl, null);
		}
		// cancelable governs only the back key; a touch outside never closes these dialogs.
		builder.setCancelable(cancelable);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// getButton returns the buttons only once the dialog is shown, so this must come after
		// show.
		setButton(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
		setButton(dialog, DialogInterface.BUTTON_NEUTRAL, neutralListener);
		setButton(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
		return dialog;
	}

	private static void setButton(AlertDialog dialog, int which, OnOneClickListener listener) {
		Button button = dialog.getButton(which);
		// A button whose label was null does not exist and is left alone.
		if (button == null) {
			return;
		}
		// The tag lets any listener, including closeListener, find its dialog from the clicked
		// view.
		button.setTag(dialog);
		button.setOnClickListener(listener != null ? listener : closeListener());
	}

	/** A one-button alert with no title and an OK button. */
	public static void ShowSimpleAlertDialog(Context context, String msg) {
		ShowSimpleAlertDialog(context, null, msg, context.getString(R.string.OK_LBL));
	}

	/** A one-button alert; a null or empty title shows none. */
	public static void ShowSimpleAlertDialog(Context context, String title, String msg, String okLbl) {
		if (okLbl == null) {
			okLbl = context.getString(R.string.OK_LBL);
		}
		// Cancelable, so the back key closes it too; the only button is the positive one.
		showButtonDialog(context, null, title, msg, true, okLbl, null, null, null, null, null);
	}

	/** A one-button alert that only its button closes. */
	public static void ShowAlertDialog(Context context, String title, String msg, String okLbl, OnOneClickListener okListener) {
		// Not cancelable: the back key is ignored, and only the button closes it, through
		// okListener or closeListener.
		showButtonDialog(context, null, title, msg, false, okLbl, null, null, okListener, null, null);
	}

	/** A two-button alert that only its buttons close. */
	public static void ShowAlertDialog(Context context, String title, String msg, String yesLbl, String noLbl,
			OnOneClickListener yesListener, OnOneClickListener noListener) {
		// yes goes on the positive button and no on the negative one.
		showButtonDialog(context, null, title, msg, false, yesLbl, null, noLbl, yesListener, null, noListener);
	}

	/** A two-button alert with an icon (null for none) before the title. */
	public static void ShowAlertDialog(Drawable icon, Context context, String title, String msg, String yesLbl, String noLbl,
			OnOneClickListener yesListener, OnOneClickListener noListener) {
		showButtonDialog(context, icon, title, msg, false, yesLbl, null, noLbl, yesListener, null, noListener);
	}

	/**
	 * A three-button alert that only its buttons close. The third button is the negative one
	 * (cancel), the second the neutral one.
	 */
	public static void ShowAlertDialog(Context context, String title, String msg, String lbl1, String lbl2, String lbl3,
			OnOneClickListener listener1, OnOneClickListener listener2, OnOneClickListener listener3) {
		// Where each button sits on screen follows the platform theme, not the order of the
		// arguments.
		showButtonDialog(context, null, title, msg, false, lbl1, lbl2, lbl3, listener1, listener2, listener3);
	}

	/**
	 * The alert for a push that arrives in the foreground; it replaces an earlier one still shown.
	 * Globals.notificationDialog holds it until it is closed.
	 */
	public static void ShowNotificationAlertDialog(Context context, String title, String msg, String closeLbl, String viewLbl,
			OnOneClickListener closeListener, OnOneClickListener viewListener) {
		if (Globals.notificationDialog != null) {
			// Dismissing is guarded because the old dialog's activity may already be gone.
			try {
				Globals.notificationDialog.dismiss();
			} catch (Exception e) {
			}
			Globals.notificationDialog = null;
		}
		// view becomes the positive button and close the negative one.
		final AlertDialog dialog = showButtonDialog(context, null, title, msg, false, viewLbl, null, closeLbl, viewListener, null, closeListener);
		Globals.notificationDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The old dialog's dismiss listener can run after the new dialog is stored; the
				// identity check keeps it from clearing the newer reference.
				if (Globals.notificationDialog == dialog) {
					Globals.notificationDialog = null;
				}
			}
		});
	}

	/**
	 * The error alert on the current activity: msg, or the network error text when msg is null.
	 */
	public static void ShowErrorAlertDialog(String msg, boolean cancelable) {
		// Needs Globals.currentActivity to be set; the title is always the network error title.
		Activity activity = Globals.currentActivity;
		if (msg == null) {
			msg = activity.getString(R.string.NETWORK_ERROR_MSG);
		}
		showButtonDialog(activity, null, activity.getString(R.string.NETWORK_ERROR_TITLE_MSG), msg, cancelable,
				activity.getString(R.string.OK_LBL), null, null, null, null, null);
	}

	/**
	 * A list to pick one item from. The list view carries the dialog as its tag; a null listener
	 * closes the dialog on a pick.
	 */
	public static void ShowListDialog(Context context, String title, List<String> items, AdapterView.OnItemClickListener listener) {
		// Each item is shown as one line, and a listener receives its position in items.
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setView(listView);
		AlertDialog dialog = builder.create();
		// Set before show, so a caller's listener can dismiss the dialog through parent.getTag().
		listView.setTag(dialog);
		if (listener != null) {
			listView.setOnItemClickListener(listener);
		}
		else {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((Dialog) parent.getTag()).dismiss();
				}
			});
		}
		dialog.show();
	}

	// ---------------------------------------------------------------- progress

	/** Shows the modal progress dialog; one already shown on the activity is kept. */
	public static void ShowProgress(Activity activity) {
		// A null activity reaches showProgress with a null message.
		showProgress(activity, activity == null ? null : activity.getString(R.string.LIB_PROGRESS_MSG));
	}

	/** The progress dialog, telling that the request is being sent again. */
	public static void ShowProgressRetry1(StartupScreen activity, Types.ProgressViewType type) {
		showProgress(activity, retryText(activity, type));
	}

	/** The progress dialog, telling that the connection is slow and the request is being retried. */
	public static void ShowProgressRetry2(StartupScreen activity, Types.ProgressViewType type) {
		showProgress(activity, retryText(activity, type));
	}

	/**
	 * Any type other than PROGRESS_RETRY1 gets the RETRY2 text, so HttpUtil's two progress types
	 * map one to one.
	 */
	private static String retryText(Activity activity, Types.ProgressViewType type) {
		if (activity == null) {
			return null;
		}
		if (type == Types.ProgressViewType.PROGRESS_RETRY1) {
			return activity.getString(R.string.LIB_PROGRESS_RETRY1_MSG);
		}
		return activity.getString(R.string.LIB_PROGRESS_RETRY2_MSG);
	}

	private static void showProgress(Activity activity, String msg) {
		if (progressDialog != null) {
			// With the same activity and the dialog still showing, only the text changes, so
			// RETRY1 followed by RETRY2 updates one dialog instead of opening a second. A dialog
			// owned by another activity is closed and replaced.
			if (progressDialog.getOwnerActivity() == activity && progressDialog.isShowing()) {
				progressDialog.setMessage(msg);
				return;
			}
			RemoveProgress();
		}
		ProgressDialog dialog = new ProgressDialog(activity);
		// The owner is recorded for the reuse check above.
		dialog.setOwnerActivity(activity);
		dialog.setIndeterminate(true);
		// Neither the back key nor a touch closes it; only RemoveProgress or a later replacement
		// does.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(msg);
		dialog.show();
		progressDialog = dialog;
	}

	/** Closes the progress dialog, if one is shown. */
	public static void RemoveProgress() {
		if (progressDialog == null) {
			return;
		}
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// The activity that showed it is gone already.
		}
		// Cleared even when dismiss failed, so the next show builds a fresh dialog.
		progressDialog = null;
	}

	/** Opens SendView in VIDEO mode to share one video (or presentation) of the list. */
	public static void showSendViewToShareVideo(boolean remindersEnabled, int videoId,
			ArrayList<HashMap<StringSerializable, StringSerializable>> languages,
			HashMap<StringSerializable, StringSerializable> defaultLanguage,
			Boolean isPresentation) {
		// SendView receives these as its arguments; the view type is VIDEO's numeric value.
		Bundle b = new Bundle();
		b.putInt("memberTemplateViewType", Types.SendType.VIDEO.getValue());
		b.putInt("memberTemplateVideoId", videoId);
		b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
		// The language choices go in only as a pair, and only when languages is non-null.
		if (languages != null) {
			b.putSerializable("Languages", languages);
			b.putSerializable("DefaultLanguage", defaultLanguage);
		}
		// A null isPresentation counts as false and leaves TemplateHeaderNameStr out.
		if (Boolean.TRUE.equals(isPresentation)) {
			b.putString("TemplateHeaderNameStr", Globals.currentActivity.getString(R.string.SEND_PRESENTATION_LBL));
		}
		Fragment newFragment = new SendView();
		newFragment.setArguments(b);
		// Pushed onto the screen stack, which hides the current top.
		FragmentUtil.add(newFragment);
	}

	/**
	 * The contact picked from the address book (the contact URI of an ACTION_PICK result): its
	 * given and family names, its telephones with their labels (numbers without spaces) and its
	 * e-mails with their types. A contact that can't be read gives a person with empty lists.
	 */
	public static Person getPersonFromIntent(Intent data, Activity activity) {
		Person person = new Person();
		// A cancelled pick, with no data, returns here.
		if (data == null || data.getData() == null) {
			return person;
		}
		ContentResolver resolver = activity.getContentResolver();
		String contactId = null;
		// The first query turns the picked contact URI into its _ID, which filters the three data
		// queries below.
		Cursor c = resolver.query(data.getData(), new String[] {ContactsContract.Contacts._ID}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				contactId = c.getString(0);
			}
			c.close();
		}
		// If the contact row cannot be found, the empty person is returned.
		if (contactId == null) {
			return person;
		}

		// The name comes from the contact's structured-name data row. Only the first such row is
		// read, and either part may be null.
		c = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[] {contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				person.setFirstName(c.getString(0));
				person.setLastName(c.getString(1));
			}
			c.close();
		}

		c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL},
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactId}, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Rows with no number are skipped rather than added empty.
				if (c.getString(0) == null) {
					continue;
				}
				Telephone telephone = new Telephone();
				// SendView keeps only the text after the last space of "label number"
				telephone.number = c.getString(0).replace(" ", "");
				// getTypeLabel gives the localized standard label for the type, or the row's own
				// LABEL for a custom type.
				telephone.description = ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(), c.getInt(1), c.getString(2)).toString();
				person.telephones.add(telephone);
			}
			c.close();
		}

		c = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL},
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] {contactId}, null);
		if (c != null) {
			while (c.moveToNext()) {
				if (c.getString(0) == null) {
					continue;
				}
				Email email = new Email();
				// Addresses are trimmed, and the type label is built the same way as for
				// telephones.
				email.address = c.getString(0).trim();
				email.type = ContactsContract.CommonDataKinds.Email.getTypeLabel(activity.getResources(), c.getInt(1), c.getString(2)).toString();
				person.emails.add(email);
			}
			c.close();
		}
		return person;
	}
}
