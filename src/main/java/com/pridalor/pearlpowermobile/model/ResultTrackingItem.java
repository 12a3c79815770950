/*
 * Plain record of one progress entry: body measurements as ints, photo addresses, and the photo's
 * Base64 text, with base64State telling whether that text is finished.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.Calendar;

// Class for storing one weight progress entry
public class ResultTrackingItem {

	/**
	 * Where the encoding of the photo taken for this entry stands: only a READY photo is sent.
	 */
	public enum Base64StateType {
		NOT_STARTED, STARTED, READY
	}

	public int resultTrackId;
	public Calendar createDate;
	public int weight;
	public int waist;
	public int upperArm;
	public int chest;
	public int neck;
	public int thigh;
	public int goalWeight;
	public String photoUrl;
	public String photoThumbnailUrl;
	public String combinePhotoUrl;
	public String base64Photo;
	/**
	 * Null until set, as is base64Photo.
	 */
	public Base64StateType base64State;
}
