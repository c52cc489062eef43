/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): the context a task runs in. */
package com.novell.emframe.dev;

import javax.servlet.http.HttpServletRequest;

public class TaskContext extends MContext
{
	public TaskContext(HttpServletRequest request)
	{
		super(request);
	}
}
