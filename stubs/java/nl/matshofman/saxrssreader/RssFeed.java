/*
 * A stand-in for the SAX RSS reader library's feed (see RssReader): the channel's title and its
 * items.
 */
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {

	private String title;
	private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}
}
