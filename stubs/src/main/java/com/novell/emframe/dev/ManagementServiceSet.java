/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): values kept in the session for a plug-in. */
package com.novell.emframe.dev;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ManagementServiceSet
{
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public static synchronized ManagementServiceSet getManagementServiceSet(HttpSession session)
	{
		ManagementServiceSet set = (ManagementServiceSet) session.getAttribute("eMFrame.msSet");
		if (set == null)
		{
			set = new ManagementServiceSet();
			session.setAttribute("eMFrame.msSet", set);
		}
		return set;
	}

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	public void removeAttribute(String name)
	{
		attributes.remove(name);
	}
}
