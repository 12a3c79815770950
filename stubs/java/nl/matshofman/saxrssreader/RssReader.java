/*
 * A stand-in for the SAX RSS reader library (nl.matshofman.saxrssreader), which no registry
 * serves: a small working reader with only the members the app calls. It reads an RSS 2.0
 * document's channel title and its items' titles and links.
 */
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class RssReader {

	/** Fetches the document at the address and parses it. */
	public static RssFeed read(URL url) throws SAXException, IOException {
		InputStream in = url.openStream();
		try {
			final RssFeed feed = new RssFeed();
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				private RssItem item;
				private final StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					text.setLength(0);
					if ("item".equals(qName)) {
						item = new RssItem(feed);
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					String value = text.toString().trim();
					if ("item".equals(qName)) {
						feed.getRssItems().add(item);
						item = null;
					} else if (item != null) {
						if ("title".equals(qName)) {
							item.setTitle(value);
						} else if ("link".equals(qName)) {
							item.setLink(value);
						}
					} else if ("title".equals(qName) && feed.getTitle() == null) {
						feed.setTitle(value);
					}
					text.setLength(0);
				}
			});
			return feed;
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			in.close();
		}
	}
}
