/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): the error of the authentication broker. */
package com.novell.emframe.dev;

public class AuthBrokerException extends Exception
{
	private static final long serialVersionUID = 1L;
}
