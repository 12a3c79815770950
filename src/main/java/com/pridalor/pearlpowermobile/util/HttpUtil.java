/*
 * send turns the message into text on the caller's thread. A pooled worker then posts it to
 * Globals.hostStr + Constants.hostUrlStr with retries, and every outcome goes back to the main
 * thread through broadcast. Each broadcast carries msgType so receivers can tell replies apart;
 * workers run in parallel, so replies can arrive in any order. Each send ends with exactly one
 * receive or error broadcast, with progress broadcasts between failed attempts. init is idempotent
 * and send calls it, so no setup order is needed.
 */
package com.pridalor.pearlpowermobile.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a message's JSON to the server off the main thread and answers on the main thread with
 * local broadcasts: "messageProgressIntent" while it retries, "messageReceiveIntent" with the
 * reply, "messageErrorIntent" when it gives up.
 */
public class HttpUtil {

	/**
	 * A cached pool starts a thread for each concurrent send and reuses idle threads.
	 */
	private static ExecutorService executor;
	/**
	 * Bound to the main looper, so local-broadcast receivers run on the main thread, where they
	 * may touch views.
	 */
	private static Handler handler;

	/**
	 * Synchronized so that two first calls from different threads cannot create two pools.
	 */
	public static synchronized void init() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
	}

	public static void send(Context context, final int msgType, final JSONObject msg) {
		init();
		// The worker keeps the application context, not the activity, while it retries.
		final Context appContext = context.getApplicationContext();
		// The body is fixed now, so later changes to msg do not change what is sent.
		final String body = msg.toString();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Math.max gives at least one attempt even when the configured count is 0 or
				// negative.
				for (int attempt = 1; attempt <= Math.max(1, Globals.maxConnectTotalRetryCnt); attempt++) {
					String reply = post(Globals.hostStr + Constants.hostUrlStr, body);
					if (reply != null) {
						Intent in = new Intent("messageReceiveIntent");
						in.putExtra("msgType", msgType);
						in.putExtra("msgMsg", reply);
						broadcast(appContext, in);
						return;
					}
					// Example with a total of 3 and an allowance of 2: attempt 1 fails, RETRY1,
					// wait; attempt 2 fails, RETRY2, wait; attempt 3 fails, break, error
					// broadcast.
					if (attempt >= Globals.maxConnectTotalRetryCnt) {
						break;
					}
					Intent in = new Intent("messageProgressIntent");
					in.putExtra("msgType", msgType);
					// Attempts below maxConnectAllowRetryWithoutCancelCnt report RETRY1, later
					// ones RETRY2.
					in.putExtra("msgProgressType", (attempt < Globals.maxConnectAllowRetryWithoutCancelCnt ? Types.ProgressViewType.PROGRESS_RETRY1 : Types.ProgressViewType.PROGRESS_RETRY2).getValue());
					broadcast(appContext, in);
					try {
						// Only the worker thread sleeps between attempts; the main thread keeps
						// running.
						Thread.sleep(Globals.connectRetryWaitSec * 1000L);
					} catch (InterruptedException e) {
						// An interrupt stops the retries and goes straight to the error broadcast.
						break;
					}
				}
				Intent in = new Intent("messageErrorIntent");
				in.putExtra("msgType", msgType);
				broadcast(appContext, in);
			}
		});
	}

	/**
	 * Posting to the main-looper handler delivers the broadcasts on the main thread, in the order
	 * they are posted.
	 */
	private static void broadcast(final Context context, final Intent intent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		});
	}

	/** The reply's text, or null when the server could not be reached or answered no 200. */
	private static String post(String address, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			// Both limits apply, one to connecting and one to each read. A timeout throws, becomes
			// null and counts as a failed attempt.
			conn.setConnectTimeout(Constants.HttpTimeout);
			conn.setReadTimeout(Constants.HttpTimeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Declares UTF-8 JSON, matching the bytes written below.
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// A non-200 reply is treated like an unreachable server, so it is retried.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, including failures.
				conn.disconnect();
			}
		}
	}
}
