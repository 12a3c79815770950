/*
 * An activity whose whole content is a single WebView built in code rather than from a layout;
 * JavaScript is turned on before the page is loaded.
 */
package com.pridalor.pearlpowermobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalor.pearlpowermobile.model.Constants;

/**
 * Plays the video whose YouTube id comes in the "YOUTUBE_VIDEO_ID" extra, in a WebView at the
 * video's address.
 */
public class VideoViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay inside this WebView
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		// The address is plain string concatenation, so a missing extra appends the text "null".
		webView.loadUrl(Constants.youTubeUrl + getIntent().getStringExtra("YOUTUBE_VIDEO_ID"));
	}
}
