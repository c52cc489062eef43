/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): the session's sign-in; the host acts as the user the setting emframe.user names, with no login page. */
package com.novell.emframe.dev;

import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;

public class AuthenticationBroker
{
	/** "AdminNamespace": the tree's root object entry. */
	public Object getProtocolObject(String name) throws AuthBrokerException
	{
		return NDSNamespaceImpl.getTreeRoot();
	}

	/** "NDSNamespace": the tree's root object entry. */
	public Object getAPIObject(String name)
	{
		return NDSNamespaceImpl.getTreeRoot();
	}

	/** The file server contexts belong to their callers, so there is nothing more to sign out of here. */
	public void logoutAll()
	{
		D.log("logoutAll");
	}
}
