/* Stand-in for the directory API (com.novell.admin): the error for a name the directory does not hold. */
package com.novell.admin.common.exceptions;

public class SPIException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SPIException(String message)
	{
		super(message);
	}
}
