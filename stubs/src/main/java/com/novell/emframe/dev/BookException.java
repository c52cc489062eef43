/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): the error of a property book. */
package com.novell.emframe.dev;

public class BookException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BookException(String message)
	{
		super(message);
	}
}
