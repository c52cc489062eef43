/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): a task that renders its own response: execute, then render. */
package com.novell.emframe.dev;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public abstract class MTask extends Task
{
	private static final long serialVersionUID = 1L;

	public abstract void execute(MContext context);

	/** Shows the UI page in the host's frame. */
	public void render(MContext context, HttpServletResponse response)
	{
		try
		{
			HostServlet.writeFrame(context, response, getUIPage());
		}
		catch (IOException | ServletException e)
		{
			D.log(e);
		}
	}
}
