/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): one page (tab) of a property book. */
package com.novell.emframe.dev;

public abstract class PropertyBookPage
{
	protected PropertyBook m_propertyBook;
	String jsp;
	String label;

	public void cache(PropertyPageContext context) throws PageException
	{
	}

	public void commit(PropertyPageContext context) throws PageException
	{
	}

	public abstract void show(PropertyPageContext context) throws PageException;

	public void release()
	{
	}

	public String getLabel()
	{
		return label;
	}
}
