/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): the helpers the framework gives plug-ins: messages, localized strings, targets. */
package com.novell.emframe.dev;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class eMFrameUtils
{
	/** The messages of this request, each {type, header, body, detail}. */
	@SuppressWarnings("unchecked")
	public static List<String[]> getMessages(HttpServletRequest request)
	{
		List<String[]> messages = (List<String[]>) request.getAttribute("eMFrame.messages");
		if (messages == null)
		{
			messages = new ArrayList<String[]>();
			request.setAttribute("eMFrame.messages", messages);
		}
		return messages;
	}

	public static void setMessage(String type, String header, String body, MContext context)
	{
		setMessage(type, header, body, null, context);
	}

	public static void setMessage(String type, String header, String body, String detail, MContext context)
	{
		getMessages(context.getRequest()).add(new String[] { type, header, body, detail });
	}

	public static void setErrorMessage(Exception e, MContext context)
	{
		if (e instanceof PageException)
			setMessage("error", ((PageException) e).getHeader(), ((PageException) e).getBody(), context);
		else
			setMessage("error", "Error", e.getMessage(), context);
	}

	public static String getLocalizedString(String bundle, String key, MContext context)
	{
		try
		{
			return ResourceBundle.getBundle(bundle, context.getRequest().getLocale()).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public static void refreshOV(MContext context)
	{
		context.getRequest().setAttribute("eMFrame.refreshOV", Boolean.TRUE);
	}

	/** Several targets packed one to a line. */
	public static String[] unpack(String packed, MContext context)
	{
		List<String> targets = new ArrayList<String>();
		for (String line : packed.split("\r?\n"))
			if (line.trim().length() > 0)
				targets.add(line.trim());
		return targets.toArray(new String[0]);
	}

	/** The first target of targetNames, else of eDir$target, or null. */
	public static String getSingleTarget(HttpServletRequest request)
	{
		String packed = request.getParameter("targetNames");
		if (packed == null)
			packed = request.getParameter("eDir$target");
		String[] targets = packed == null ? new String[0] : unpack(packed, null);
		return targets.length == 0 ? null : targets[0];
	}

	/** The host's chooser then lists the objects of these types. */
	public static void setupTargetChooser(String[] types, MContext context)
	{
		context.getRequest().setAttribute("TC.types", types);
	}
}
