/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): the context of one request: the request, its session and the session's broker. */
package com.novell.emframe.dev;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MContext
{
	private final HttpServletRequest request;

	public MContext(HttpServletRequest request)
	{
		this.request = request;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public HttpSession getSession()
	{
		return request.getSession();
	}

	public AuthenticationBroker getAuthenticationBroker()
	{
		AuthenticationBroker broker = (AuthenticationBroker) getSession().getAttribute("eMFrame.broker");
		if (broker == null)
		{
			broker = new AuthenticationBroker();
			getSession().setAttribute("eMFrame.broker", broker);
		}
		return broker;
	}
}
