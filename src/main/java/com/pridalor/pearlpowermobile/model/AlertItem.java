/*
 * Serializable alert record with title, text, links, dates, status and a share flag, plus static
 * helpers that turn any serializable object into bytes and back, returning null when either
 * direction fails.
 */
package com.pridalor.pearlpowermobile.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public class AlertItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int alertId;
	public boolean moreAlertsItem = false;

	public String title;
	public String text;
	public String thumbnailUrl;
	public String postUrl;

	public Calendar createDate;
	public Calendar expireDate = null;

	public Types.AlertStatusType status;
	public boolean shareable = false;

	public static byte[] serializeObject(Object o)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// Closing flushes the object stream, so bos holds the complete serialized form before
			// toByteArray reads it.
			out.close();

			// Get the bytes of the serialized object
			byte[] buf = bos.toByteArray();
			return buf;
		}
		catch (IOException ioe)
		{
			// Any write failure, such as a field that is not serializable, yields null instead of
			// throwing.
			return null;
		}
	}

	public static Object deserializeObject(byte[] b)
	{
		Object object = null;
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			object = in.readObject();
			in.close();
		}
		catch (ClassNotFoundException cnfe)
		{
			// Unknown classes and malformed or truncated bytes both end in null.
			return null;
		}
		catch (IOException ioe)
		{
			return null;
		}

		return object;
	}
}
