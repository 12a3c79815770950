/*
 * Shows either a named page whose HTML comes from the server or a given address. pageName decides
 * the mode. In page mode, onCreateView registers the receivers and sends WebPageMessage,
 * onMsgReceive keeps only the reply whose PageName, and HelpIndex when set, match this screen, and
 * handleMsg shows its title and HTML or an error dialog. onDestroyView unregisters the receivers
 * only when pageName was set, which mirrors the registration.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.WebPageMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a web page in a WebView. Arguments: "webViewPageName" asks the server for that page's HTML
 * (MsgTypeWebPage); with the help page name, "webViewHelpPageName" holds the help index. Or
 * "webScreenLoadUrl" (with "webScreenType", a Types.WebViewType value) loads that address.
 */
public class WebPageView extends ExtFragment
{
	private WebView webView;
	private TextView titleTV;
	/**
	 * Stays null in address mode; this null is what keeps the receivers unregistered in that mode.
	 */
	private String pageName;
	/**
	 * Set only for the help page. While it is null, onMsgReceive accepts a reply with any
	 * HelpIndex.
	 */
	private String helpIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);

    	parentView = inflater.inflate(R.layout.viewwebpage, container, false);

        // Link back button
        final Button backBtn = (Button) parentView.findViewById(R.id.webPageBackBtn);

        backBtn.setOnTouchListener(new OnOneTouchListener()
        {
  		   @Override
  		   public boolean onOneTouchDown(View v, MotionEvent event)
  		   {
  			   backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
  			   return true;
  		   }

  		   @Override
  		   public boolean onOneTouchUp(View v, MotionEvent event)
  		   {
  			   backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
  			   backBtnCB();
  			   return true;
  		   }
  		});

        titleTV = (TextView) parentView.findViewById(R.id.webPageTitleTV);
        // The asset font is applied in bold to the title that handleMsg or the shop case sets.
        titleTV.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf"), Typeface.BOLD);

        webView = (WebView) parentView.findViewById(R.id.webPageWV);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        // The arguments must be present; every mode reads from them.
        Bundle extras = getArguments();
        String loadUrl = extras.getString(Constants.webViewLoadUrl);

        if (loadUrl != null)
        {
        	// An address: the shop, or another web screen
        	if (Types.WebViewType.of(extras.getInt(Constants.webViewType)) == Types.WebViewType.SHOP_TYPE)
        	{
        		titleTV.setText(getString(R.string.WEB_SHOP_TITLE));
        		showInfoPage(Globals.firstTimeShopView, R.string.INFO_VIEW_SHOP_MSG);
        	}
        	webView.loadUrl(loadUrl);
        }
        else
        {
        	// A page by name; the reply is matched by PageName (and HelpIndex for help pages)
        	pageName = extras.getString(Constants.webViewPageName);
        	if (Constants.webViewPageNameHelp.equals(pageName))
        	{
        		// String.valueOf turns any stored type into text, so an Integer 3 becomes "3" for
        		// matching the reply; an absent key becomes the text "null".
        		helpIndex = String.valueOf(extras.get(Constants.webViewHelpPageName));
        	}
        	if (Constants.webViewPageNameShop.equals(pageName))
        	{
        		showInfoPage(Globals.firstTimeShopView, R.string.INFO_VIEW_SHOP_MSG);
        	}

            // Registration comes before the request is sent, so the reply cannot arrive before
            // anyone listens.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, new IntentFilter("messageErrorIntent"));

        	Lib.ShowProgress(getActivity());
        	// helpIndex is null for every page except the help page.
        	WebPageMessage.send(getActivity(), pageName, helpIndex);
        }

        return parentView;
    }

  	@Override
  	public void onDestroyView()
  	{
		super.onDestroyView();

		if (pageName != null)
		{
		    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
		}
  	}

  	/**
  	 * The first visit (unless info pages are hidden) puts the one-time info page on top.
  	 */
  	private void showInfoPage(boolean firstTime, int msgId)
  	{
  		if (firstTime && !Globals.hideInfoPage)
  		{
  			InfoView infoView = new InfoView();
  			Bundle b = new Bundle();
  			b.putString("infoViewMsgStr", getString(msgId));
  			infoView.setArguments(b);
  			FragmentUtil.add(infoView);
  		}
  	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver()
    {
    	@Override
        public void onReceive(Context context, Intent intent)
    	{
    		if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeWebPage)
    		{
	    		try
	    		{
	                // Every WebPageView that is open receives the same broadcast.
	                JSONObject responseObj = new JSONObject(intent.getStringExtra("msgMsg"));

	                // Other open pages get the same broadcast: only our page is ours.
	                if (pageName.equals(responseObj.optString("PageName")) && (helpIndex == null || helpIndex.equals(responseObj.optString("HelpIndex"))))
	                {
	                	// A reply for another page leaves this screen's progress view up; for
	                	// example, a help reply with HelpIndex "2" is ignored by the screen that
	                	// waits for "3".
	                	Lib.RemoveProgress();
	                	handleMsg(responseObj);
	                }
	    		}
	    		catch (JSONException ex)
	    		{
	    			// Text that fails to parse is treated as an error for every open page screen,
	    			// since the name check cannot run.
	    			Lib.RemoveProgress();
	    			Lib.ShowErrorAlertDialog(null, false);
	    		}
    		}
    	}
    };

	private BroadcastReceiver onMsgError = new BroadcastReceiver()
    {
    	@Override
        public void onReceive(Context context, Intent intent)
    	{
    		if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeWebPage)
    		{
				// Errors are not filtered by page name, so every open page screen reacts to one
				// failed page request.
				if (NmApplication.isActivityVisible())
				{
            		Lib.RemoveProgress();
            		Lib.ShowErrorAlertDialog(null, false);
				}
				else
				{
					pendingPop = true;
				}
    		}
    	}
    };

	/**
	 * Status 1 shows Html under Title; any other status shows Text (or the network error).
	 */
	private void handleMsg(JSONObject responseObj)
	{
		// Defaulting to -1 makes a reply without Status take the error branch.
		if (responseObj.optInt("Status", -1) == 1)
		{
			titleTV.setText(responseObj.optString("Title"));
			// The HTML is loaded with no base URL, so relative links in it resolve against
			// nothing.
			webView.loadDataWithBaseURL(null, responseObj.optString("Html"), "text/html", "UTF-8", null);
		}
		else
		{
			// The network error message is used only when Text is absent from the reply.
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), responseObj.optString("Text", getString(R.string.NETWORK_ERROR_MSG)), getString(R.string.OK_LBL));
		}
	}
}
