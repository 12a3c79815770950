/*
 * Shows the user's news feeds. Opening the screen asks the server for the feed addresses. The
 * reply arrives as a local broadcast at onMsgReceive and goes to handleMsg, which passes the
 * addresses to readFeeds. readFeeds reads every feed on a worker thread and posts the items back
 * to onNewFeed on the main thread, which builds the list. The progress shown in onCreateView stays
 * up through this whole chain. It is removed by handleMsg on an error status, by onMsgReceive on
 * malformed JSON, by onMsgError, or by onNewFeed. The three receivers are registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.ExtFragment;
import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.OnOneTouchListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.RSSListener;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.message.NewsFeedMessage;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The news: the server gives the addresses of the user's news feeds (msgType 40, Feeds), which are
 * read off the main thread and handed to onNewFeed. The items are listed under their feed's
 * title; a tapped item's link opens in WebPageView.
 */
public class NewsFeedView extends ExtFragment implements RSSListener
{
	/**
	 * Loaded in onCreateView and reused for every title and row that onNewFeed builds, so
	 * onNewFeed relies on onCreateView having run first.
	 */
	private Typeface font;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	parentView = inflater.inflate(R.layout.viewnewsfeed, container, false);
    	
        final Button backBtn = (Button) parentView.findViewById(R.id.newsFeedButtonMainMenuSubMain);
        
        // Pressing swaps in the pressed background, and releasing restores the normal one and only
        // then runs backBtnCB, so the screen is left on release, not on press.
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
        
        font = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
        
        TextView tv = (TextView) parentView.findViewById(R.id.newsFeednameSubMainTV);
        tv.setText(getString(R.string.NEWS));
        tv.setTypeface(font);
        
        // These receivers hear app-wide local broadcasts and each one filters on msgType, so
        // replies to other screens' requests are ignored here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, new IntentFilter("messageProgressIntent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, new IntentFilter("messageErrorIntent"));
        
        // The progress shown here is removed only once the feeds are listed or the request has
        // failed.
        Lib.ShowProgress(getActivity());
        NewsFeedMessage.send(getActivity());
        
        // The info page is added on top only when both flags allow it; the request has already
        // gone out, so the feeds load behind the info page.
        if (Globals.firstTimeNewsFeedView && !Globals.hideInfoPage)
        {
        	Bundle b = new Bundle();
        	b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_NEWSFEED_MSG));
        	InfoView infoView = new InfoView();
        	infoView.setArguments(b);
        	FragmentUtil.add(infoView);
        }
        
        return parentView;
    }
    
  	@Override
  	public void onDestroyView() 
  	{
		super.onDestroyView();
		
	    // This undoes the registrations made in onCreateView; without it the fragment would keep
	    // handling replies after its view is gone.
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
  	}
  	
  	/**
  	 * Reads the feeds in turn off the main thread; a feed that can't be read is left out. The
  	 * items come back to onNewFeed on the main thread.
  	 */
  	private void readFeeds(final List<String> urls)
  	{
  		// A plain thread that is not tied to the fragment's lifecycle runs to the end even if the
  		// screen is left, which is why onNewFeed checks getActivity().
  		new Thread(new Runnable()
  		{
  			@Override
  			public void run()
  			{
  				// Only this worker thread adds to feeds, and the list reaches the main thread only
  				// after the loop ends, through the posted Runnable.
  				final List<List<RssItem>> feeds = new ArrayList<List<RssItem>>();
  				
  				for (String url : urls)
  				{
  					try
  					{
  						// Any failure, whether a bad address, a network error or a parse error,
  						// drops just that feed, so feeds may hold fewer lists than urls; the rest
  						// keep the order of urls.
  						feeds.add(RssReader.read(new URL(url)).getRssItems());
  					}
  					catch (Exception e)
  					{
  					}
  				}
  				
  				// onNewFeed touches views, so it must run on the main looper. An empty urls list
  				// still gets here and posts an empty feeds list, which removes the progress and
  				// shows the empty text.
  				new Handler(Looper.getMainLooper()).post(new Runnable()
  				{
  					@Override
  					public void run()
  					{
  						onNewFeed(feeds);
  					}
  				});
  			}
  		}).start();
  	}
  	
  	/**
  	 * Lists each feed's title and under it its items; a tap on an item opens its link.
  	 */
	@Override
	public void onNewFeed(List<List<RssItem>> feeds)
	{
		// The progress is removed before the activity check, so it goes away even when the screen
		// was left.
		Lib.RemoveProgress();
		
		// The screen was left while the feeds were read
		if (getActivity() == null)
		{
			return;
		}
		
		LinearLayout newsLL = (LinearLayout) parentView.findViewById(R.id.newsFeedLL);
		// Clearing first makes a repeated call replace the list instead of appending to it.
		newsLL.removeAllViews();
		
		// Stays true when feeds is empty or every feed has no items; for example, feeds with 0 and
		// 3 items give one title and three rows, and empty becomes false.
		boolean empty = true;
		
		for (List<RssItem> feed : feeds)
		{
			if (feed.size() == 0)
			{
				continue;
			}
			empty = false;
			
			TextView titleTV = new TextView(getActivity());
			titleTV.setTypeface(font, Typeface.BOLD);
			titleTV.setTextSize(18);
			titleTV.setTextColor(getResources().getColor(R.color.appDefaultColorTextColor));
			// The title comes from the first item's feed, which is why empty feeds are skipped
			// above.
			titleTV.setText(feed.get(0).getFeed().getTitle());
			newsLL.addView(titleTV);
			
			for (final RssItem item : feed)
			{
				TextView itemTV = new TextView(getActivity());
				itemTV.setTypeface(font, Typeface.NORMAL);
				itemTV.setTextSize(16);
				itemTV.setTextColor(getResources().getColor(R.color.activationTextColor));
				// The 10 dp on the left indents the items under their title, and the 8 dp above
				// and below spaces the rows.
				itemTV.setPadding(Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 8), 0, Lib.convertDpToPixel(getActivity(), 8));
				itemTV.setText(item.getTitle());
				// Each listener captures its own final item, so a tap opens a new WebPageView on
				// the stack with that item's link.
				itemTV.setOnClickListener(new OnOneClickListener()
				{
					@Override
					public void onOneClick(View v)
					{
						Bundle b = new Bundle();
						b.putInt("webScreenType", Types.WebViewType.PAGE_TYPE.getValue());
						b.putString("webScreenLoadUrl", item.getLink());
						WebPageView webPageView = new WebPageView();
						webPageView.setArguments(b);
						FragmentUtil.add(webPageView);
					}
				});
				newsLL.addView(itemTV);
			}
		}
		
		// The empty text is only ever shown here, never hidden again.
		if (empty)
		{
			parentView.findViewById(R.id.emptyListTV).setVisibility(View.VISIBLE);
		}
	}
  	
	/**
	 * A reply without Status is a network error; any status but 1 shows Text, or the network error
	 * text when there is none. Status 1 reads the feeds at the addresses in Feeds.
	 */
	private void handleMsg(JSONObject obj)
	{
		int status;
		
		try
		{
			// getInt throws when Status is missing or not a number, and that case is treated as a
			// network error.
			status = obj.getInt("Status");
		}
		catch (JSONException e)
		{
			Lib.RemoveProgress();
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), getString(R.string.NETWORK_ERROR_MSG), getString(R.string.OK_LBL));
			return;
		}
		
		if (status != 1)
		{
			// isNull is true both for a missing key and for a JSON null, so either one falls back
			// to the network error text.
			String text = obj.isNull("Text") ? getString(R.string.NETWORK_ERROR_MSG) : obj.optString("Text");
			
			Lib.RemoveProgress();
			Lib.ShowSimpleAlertDialog(getActivity(), text);
			return;
		}
		
		List<String> urls = new ArrayList<String>();
		
		try
		{
			// A missing or malformed Feeds array leaves urls with whatever was read so far,
			// possibly nothing, and readFeeds still runs.
			JSONArray feeds = obj.getJSONArray("Feeds");
			for (int i = 0; i < feeds.length(); i++)
			{
				urls.add(feeds.getString(i));
			}
		}
		catch (JSONException e)
		{
		}
		
		// The progress stays up while the feeds are read
		readFeeds(urls);
	}
    
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		// The default MsgTypeUnknown keeps an intent that has no msgType from matching.
    		if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeNewsFeedMessage)
    		{
	    		try
	    		{
            		String responseJSON = intent.getStringExtra("msgMsg");
            		
            		// A reply without msgMsg is ignored and the progress stays up.
            		if (responseJSON != null)
            		{
	                    handleMsg(new JSONObject(responseJSON));		                    
            		}
	    		}
	    		catch (Exception ex)
	    		{
	    			// Malformed JSON removes the progress but shows no message.
	    			Lib.RemoveProgress();
	    		}
    		}
    	}
    };    
    
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeNewsFeedMessage)
    		{
        		// A missing msgProgressType defaults to PROGRESS_RETRY2, and every type other than
        		// PROGRESS_RETRY1 shows the second retry indicator.
        		Types.ProgressViewType type = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
        		
        		if (type == Types.ProgressViewType.PROGRESS_RETRY1)
                {		                	
                	Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);		                	
                }
                else
                {		                	
                	Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);	
                }
    		}
    	}    	 
    };        
    
	private BroadcastReceiver onMsgError = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent) 
    	{    		
    		if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeNewsFeedMessage)
    		{
				// In the foreground the error dialog replaces the progress; otherwise only the
				// inherited pendingPop flag is set and the progress is left as it is.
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
}
