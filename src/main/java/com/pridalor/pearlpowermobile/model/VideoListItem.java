/*
 * Plain data holder for one row; all fields are public, and length stays text rather than a
 * number.
 */
package com.pridalor.pearlpowermobile.model;

// One row of the video or presentation list
public class VideoListItem {
	public String title;
	// Whole seconds, as text
	public String length;
	// The YouTube id: thumbnail, cache file and player
	public String thumbnailId;
	// The server's id, used when sharing
	public int videoId;
	public boolean shareDisabled;
}
