/* Stand-in for the directory API (com.novell.application.console.snapin): one object of the tree. */
package com.novell.application.console.snapin;

import com.novell.admin.ns.nds.NDSNamespace;

public class ObjectEntry
{
	private final String name;
	private final String typeName;
	private final NDSNamespace namespace;

	public ObjectEntry(String name, String typeName, NDSNamespace namespace)
	{
		this.name = name;
		this.typeName = typeName;
		this.namespace = namespace;
	}

	public NDSNamespace getNamespace()
	{
		return namespace;
	}

	public String getFullName()
	{
		return name;
	}

	public String getAsIsName()
	{
		return name;
	}

	public String getTypeName()
	{
		return typeName;
	}
}
