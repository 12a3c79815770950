/*
 * Callback that delivers parsed RSS feeds, each as a list of RssItem entries.
 */
package com.pridalor.pearlpowermobile;

import java.util.List;

import nl.matshofman.saxrssreader.RssItem;

public interface RSSListener {
    void onNewFeed(List<List<RssItem>> feeds);
}
