/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): a property book of a directory object (a user or group) named by targetNames or eDir$target. */
package com.novell.emframe.dev;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;

public class DirPropertyBook extends PropertyBook
{
	private static final long serialVersionUID = 1L;
	private NSObject nsObject;

	public NSObject getNSObject()
	{
		return nsObject;
	}

	protected boolean readData() throws BookException
	{
		String target = eMFrameUtils.getSingleTarget(m_req);
		if (target == null)
			return false;
		try
		{
			nsObject = new NSObject(new NDSNamespaceImpl().getObjectEntry(target));
		}
		catch (SPIException e)
		{
			throw new BookException(e.getMessage());
		}
		return true;
	}

	protected void doSearch()
	{
		eMFrameUtils.setupTargetChooser(new String[] { "User", "Group" }, m_context);
		m_req.setAttribute("Task.nextState", "show");
	}
}
