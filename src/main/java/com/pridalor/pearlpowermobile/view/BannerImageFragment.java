/*
 * Shows one banner image fetched from the server and turns a tap on it into navigation.
 * newInstance puts the banner's file, url, browser flag and size into the fragment arguments.
 * onCreateView reads them back, resolves the image address against Globals.hostStr and hands the
 * ImageView to the image loader with a placeholder. It then installs a click handler that reads
 * the same arguments again when the banner is tapped.
 */
package com.pridalor.pearlpowermobile.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.model.ImageTag;
import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.util.FragmentUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One page of the home screen's banner strip: the banner's image from the server. A tap opens
 * the banner's url, in the browser when externalWeb is 1, else in a WebPageView.
 */
public class BannerImageFragment extends Fragment {

	/**
	 * Every value goes into the arguments Bundle instead of fields, because the framework
	 * recreates a fragment through its empty constructor and restores only its arguments. The keys
	 * here must match the ones read in onCreateView and in the click handler.
	 */
	public static BannerImageFragment newInstance(String file, String url, int externalWeb, int bannerWidth, int bannerHeight)
	{
		BannerImageFragment fragment = new BannerImageFragment();
		Bundle b = new Bundle();
		b.putString("File", file);
		b.putString("Url", url);
		b.putInt("ExternalWeb", externalWeb);
		b.putInt("BannerWidth", bannerWidth);
		b.putInt("BannerHeight", bannerHeight);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Final so that the anonymous click handler below can read these same arguments when the
		// banner is tapped.
		final Bundle b = getArguments();
		View parentView = inflater.inflate(R.layout.bannerimagefragment, container, false);
		ImageView iv = (ImageView) parentView.findViewById(R.id.bannerImageIV);

		// The file is an address on the server, absolute or relative to the server's address.
		String imageUrl = b.getString("File");
		try {
			// Resolution follows URL rules: an absolute file replaces the host entirely, while a
			// relative one such as images/b1.png is joined to the host's directory. If either part
			// is malformed, the catch leaves the raw file string for the loader to use.
			imageUrl = new URL(new URL(Globals.hostStr), imageUrl).toString();
		} catch (MalformedURLException e) {
		}
		// A new loader is built for every page, with settings that disconnect after each call, so
		// each banner page has its own ImageManager.
		LoaderSettings settings = new LoaderSettings.SettingsBuilder().withDisconnectOnEveryCall(true).build(getActivity());
		ImageManager imageManager = new ImageManager(getActivity(), settings);
		// The tag carries the address, banner_loading as both the loading and the not-found image,
		// and the banner's width and height for the decoded size.
		ImageTag imageTag = new ImageTag(imageUrl, R.drawable.banner_loading, R.drawable.banner_loading, b.getInt("BannerWidth"), b.getInt("BannerHeight"));
		// The loader finds what to fetch through the view's tag, so the tag is set before load is
		// called.
		iv.setTag(imageTag);
		imageManager.getLoader().load(iv);

		iv.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onOneClick(View view)
			{
				String url = b.getString("Url");
				// A banner with no url only shows its image, and a tap on it does nothing.
				if (url == null || url.length() == 0) {
					return;
				}
				// Only the exact value 1 opens the system browser; 0 or any other value keeps the
				// page inside the app.
				if (b.getInt("ExternalWeb") == 1) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					Bundle args = new Bundle();
					args.putString("webScreenLoadUrl", url);
					// WebPageView reads its address and page type from these two keys.
					args.putInt("webScreenType", Types.WebViewType.PAGE_TYPE.getValue());
					WebPageView webPage = new WebPageView();
					webPage.setArguments(args);
					FragmentUtil.add(webPage);
				}
			}
		});
		return parentView;
	}
}
