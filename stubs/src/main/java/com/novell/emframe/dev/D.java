/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): its log. */
package com.novell.emframe.dev;

public class D
{
	public static void log(Object message)
	{
		System.out.println("[eMFrame] " + message);
	}
}
