/* Stand-in for the directory API (com.novell.admin.ns): the directory object a DirPropertyBook shows. */
package com.novell.admin.ns;

import com.novell.application.console.snapin.ObjectEntry;

public class NSObject
{
	private final ObjectEntry objectEntry;

	public NSObject(ObjectEntry objectEntry)
	{
		this.objectEntry = objectEntry;
	}

	public ObjectEntry getObjectEntry()
	{
		return objectEntry;
	}
}
