/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): a task: the host creates one per session and task id, calls init, then execute for each request, and release when the session turns to another task. */
package com.novell.emframe.dev;

import java.io.Serializable;
import java.util.Properties;

import org.jdom.Document;

public abstract class Task implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String uiPage;
	boolean uiPageSet;

	public void init(TaskContext context, Document document)
	{
	}

	public boolean execute(TaskContext context, Properties resultStrings)
	{
		return false;
	}

	public void setUIPage(String uiPage)
	{
		this.uiPage = uiPage;
		uiPageSet = true;
	}

	public String getUIPage()
	{
		return uiPage;
	}

	public void release()
	{
	}
}
