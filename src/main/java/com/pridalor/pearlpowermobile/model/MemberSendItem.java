/*
 * Extends the member record with the per-send state that SendView keeps for each row.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.Calendar;

/**
 * A member in SendView's recipient list: checked marks a chosen recipient, attending the state of
 * an event invitation, reminderScheduleDateTime a reminder already scheduled (null if none).
 */
public class MemberSendItem extends MemberItem {

	private static final long serialVersionUID = 1L;

	public boolean checked;
	public Types.EventAttendingType attending;
	public Calendar reminderScheduleDateTime;

	public MemberSendItem() {
	}

	/**
	 * Copies every MemberItem field; attending and reminderScheduleDateTime stay null until the
	 * caller sets them.
	 */
	public MemberSendItem(MemberItem memberItem) {
		memberId = memberItem.memberId;
		firstName = memberItem.firstName;
		lastName = memberItem.lastName;
		email = memberItem.email;
		telephone = memberItem.telephone;
		role = memberItem.role;
		checked = false;
	}
}
