/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): the context a property book's page runs in. */
package com.novell.emframe.dev;

import javax.servlet.http.HttpServletRequest;

public class PropertyPageContext extends TaskContext
{
	public PropertyPageContext(HttpServletRequest request)
	{
		super(request);
	}
}
