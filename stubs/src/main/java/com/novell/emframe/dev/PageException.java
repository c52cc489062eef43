/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): an error a page or task shows, with its header and body. */
package com.novell.emframe.dev;

public class PageException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final String header;
	private final String body;

	public PageException(String header, String body)
	{
		super(header + ": " + body);
		this.header = header;
		this.body = body;
	}

	public PageException(Exception cause)
	{
		super(cause);
		this.header = "Error";
		this.body = cause.getMessage();
	}

	public String getHeader()
	{
		return header;
	}

	public String getBody()
	{
		return body;
	}
}
