/* Stand-in for the directory API (com.novell.admin.ns): the values of one attribute of an object. */
package com.novell.admin.ns;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ObjectAttribute
{
	private final Vector<String> values;

	public ObjectAttribute(List<String> values)
	{
		this.values = new Vector<String>(values);
	}

	public Enumeration<String> getValueComponents()
	{
		return values.elements();
	}
}
