/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): a page of a DirPropertyBook. */
package com.novell.emframe.dev;

public abstract class DirPropertyBookPage extends PropertyBookPage
{
	public DirPropertyBook getDirPropertyBook()
	{
		return (DirPropertyBook) m_propertyBook;
	}
}
