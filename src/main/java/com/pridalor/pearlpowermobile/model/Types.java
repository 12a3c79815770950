/*
 * Groups the enums that the app exchanges with the server as ints: each valued enum keeps its int,
 * getValue sends it, and of maps a received int back, falling back to a fixed default when no
 * constant matches, so an unknown value from the server never throws. Some also carry the label
 * shown in the interface, either as a fixed string or read from a string array resource indexed by
 * the value.
 */
package com.pridalor.pearlpowermobile.model;

import android.content.Context;

import com.pridalor.pearlpowermobile.R;

/**
 * The enumerations that travel between the app and the server as ints.
 */
public class Types {

	public enum RoleType {
		NONE(0, ""), DISTRIBUTOR(1, "Distributor"), PROSPECT(2, "Prospect");

		private final int value;
		private final String label;

		RoleType(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear scan over the constants; an unknown value such as 7 gives NONE rather than
		 * failing.
		 */
		public static RoleType of(int value) {
			for (RoleType t : values())
				if (t.value == value)
					return t;
			return NONE;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum ProgressViewType {
		PROGRESS_RETRY1(1), PROGRESS_RETRY2(2);

		private final int value;

		ProgressViewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ProgressViewType of(int value) {
			// Only 1 gives PROGRESS_RETRY1; every other int, including 0 or a negative, gives
			// PROGRESS_RETRY2.
			return value == 1 ? PROGRESS_RETRY1 : PROGRESS_RETRY2;
		}
	}

	public enum ViewType {
		VIEW_LIST(0), VIEW_MONTH(1);

		private final int value;

		ViewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ViewType of(int value) {
			// Only 0 gives VIEW_LIST; any other value falls to VIEW_MONTH.
			return value == 0 ? VIEW_LIST : VIEW_MONTH;
		}
	}

	/** The labels are the entries of R.array.event_type_items, in this order. */
	public enum EventType {
		MEETING(0, "Meeting"), PARTY(1, "Party"), TRAINING(2, "Training"), WEBINAR(3, "Webinar"), OTHER(4, "Other");

		private final int value;
		private final String label;

		EventType(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public int getValue() {
			return value;
		}

		public String toInitCapString() {
			return label;
		}

		public static EventType of(int value) {
			for (EventType t : values())
				if (t.value == value)
					return t;
			// An unknown type, such as 9, is shown as OTHER.
			return OTHER;
		}
	}

	/** Labels are the entries of R.array.event_audience_items, in value order. */
	public enum EventAudienceType {
		EVERYONE(0), DISTRIBUTORS(1), PROSPECTS(2);

		private final int value;

		EventAudienceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public String toString(Context context) {
			// Indexes the resource array by value, so the array must have at least three entries
			// in EVERYONE, DISTRIBUTORS, PROSPECTS order; PROSPECTS reads entry 2.
			return context.getResources().getStringArray(R.array.event_audience_items)[value];
		}

		public static EventAudienceType of(int value) {
			for (EventAudienceType t : values())
				if (t.value == value)
					return t;
			return EVERYONE;
		}

		public static EventAudienceType fromString(Context context, String label) {
			// Reverse of toString(context): it compares against the same array, so a label not
			// found there, or null, gives EVERYONE.
			String[] labels = context.getResources().getStringArray(R.array.event_audience_items);
			for (EventAudienceType t : values())
				if (labels[t.value].equals(label))
					return t;
			return EVERYONE;
		}
	}

	/** toString gives the entries of R.array.event_public_items. */
	public enum EventPublicType {
		NO(0, "No"), YES(1, "Yes");

		private final int value;
		private final String label;

		EventPublicType(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public int getValue() {
			return value;
		}

		public static EventPublicType of(int value) {
			return value == 1 ? YES : NO;
		}

		public static EventPublicType fromString(String label) {
			// Only the exact, case-sensitive "Yes" gives YES; null, "yes" or any other text gives
			// NO.
			return YES.label.equals(label) ? YES : NO;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/** toString gives the entries of R.array.event_global_items. */
	public enum EventGlobalType {
		NO(0, "No"), YES(1, "Yes");

		private final int value;
		private final String label;

		EventGlobalType(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public int getValue() {
			return value;
		}

		public static EventGlobalType of(int value) {
			return value == 1 ? YES : NO;
		}

		public static EventGlobalType fromString(String label) {
			// Same rule as EventPublicType.fromString: only the exact "Yes" maps to YES.
			return YES.label.equals(label) ? YES : NO;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum EventAttendingType {
		/**
		 * Has no getValue: the ints serve only to decode the server's attending state in of, and
		 * an unknown one reads as NOTINVITED.
		 */
		NOTINVITED(0, "Not invited"), INVITED(1, "Invited"), ATTENDING(2, "Attending"), NOTATTENDING(3, "Not attending");

		private final int value;
		private final String label;

		EventAttendingType(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public static EventAttendingType of(int value) {
			for (EventAttendingType t : values())
				if (t.value == value)
					return t;
			return NOTINVITED;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public enum InvitationMethodType {
		NONE(0), EMAIL(1), TEXT(2), BOTH(3);

		private final int value;

		InvitationMethodType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static InvitationMethodType of(int value) {
			for (InvitationMethodType t : values())
				if (t.value == value)
					return t;
			// An unrecognized method int decodes as NONE, as SendType does below.
			return NONE;
		}
	}

	public enum SendType {
		NONE(0), MEMBER(1), EVENT(2), VIDEO(3);

		private final int value;

		SendType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static SendType of(int value) {
			for (SendType t : values())
				if (t.value == value)
					return t;
			return NONE;
		}
	}

	public enum ShareViewType {
		SHARE_NAME_VIEW, SHARE_TEMPLATE_LIST_VIEW, SHARE_TEMPLATE_PREVIEW_VIEW, SHARE_TEMPLATE_PREVIEW_EDIT, SHARE_SEND_BY_VIEW, SHARE_REMINDER_VIEW
	}

	public enum SpecialOfferType {
		VIEW_SPECIAL_OFFER_PENDING
	}

	public enum WebViewType {
		PAGE_TYPE(0), SHOP_TYPE(1);

		private final int value;

		WebViewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static WebViewType of(int value) {
			// Only 1 gives SHOP_TYPE; any other value gives PAGE_TYPE.
			return value == 1 ? SHOP_TYPE : PAGE_TYPE;
		}
	}

	public enum AlertStatusType {
		UNREAD(0), READ(1);

		private final int value;

		AlertStatusType(int value) {
			this.value = value;
		}

		/**
		 * Decodes 1 as READ and everything else as UNREAD; the enum offers no getValue, so its int
		 * serves only this decoding.
		 */
		public static AlertStatusType of(int value) {
			return value == 1 ? READ : UNREAD;
		}
	}
}
