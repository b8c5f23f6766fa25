/*
 * Checked exception with an optional message and no fields of its own.
 */
package com.solrotia.gwtclient.util;

public class RdesktopException extends Exception
{
	public RdesktopException()
	{
		super();
	}

	public RdesktopException(String s)
	{
		super(s);
	}
}
