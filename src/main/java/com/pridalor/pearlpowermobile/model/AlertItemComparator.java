/*
 * Orders alerts newest first by createDate: an alert created at 2000 ms sorts before one at 1000
 * ms, and equal times give 0.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.Comparator;

public class AlertItemComparator implements Comparator<AlertItem>
{
	@Override
	public int compare(AlertItem arg0, AlertItem arg1)
	{
		return arg0.createDate.getTimeInMillis() > arg1.createDate.getTimeInMillis() ? -1 :
					arg0.createDate.getTimeInMillis() < arg1.createDate.getTimeInMillis() ? 1 : 0;
	}
}
