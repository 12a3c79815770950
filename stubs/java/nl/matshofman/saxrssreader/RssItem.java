/*
 * A stand-in for the SAX RSS reader library's item (see RssReader): its title and link, and the
 * feed it belongs to.
 */
package nl.matshofman.saxrssreader;

public class RssItem {

	private final RssFeed feed;
	private String title;
	private String link;

	RssItem(RssFeed feed) {
		this.feed = feed;
	}

	public RssFeed getFeed() {
		return feed;
	}

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	void setLink(String link) {
		this.link = link;
	}
}
