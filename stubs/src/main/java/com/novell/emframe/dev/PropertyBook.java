/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): a property book: readData, on false doSearch and the host's target chooser; otherwise its pages, created once per book from the descriptor, and for the current one cache, commit when its form posts apply=true, show and its JSP. */
package com.novell.emframe.dev;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public abstract class PropertyBook extends Task
{
	private static final long serialVersionUID = 1L;
	protected HttpServletRequest m_req;
	protected TaskContext m_context;
	List<String[]> pageDescriptors = new ArrayList<String[]>();
	private List<PropertyBookPage> pages;

	public boolean execute(TaskContext context, Properties resultStrings)
	{
		m_context = context;
		m_req = context.getRequest();
		try
		{
			if (!readData())
				doSearch();
			else
				doShow();
		}
		catch (BookException e)
		{
			eMFrameUtils.setErrorMessage(e, context);
		}
		return true;
	}

	protected boolean readData() throws BookException
	{
		return true;
	}

	protected void doSearch()
	{
	}

	protected void setMerge(String merge)
	{
		m_req.setAttribute("eMFrame.merge", merge);
	}

	protected void addPage(PropertyBookPage page)
	{
		pages.add(page);
	}

	protected void doShow() throws BookException
	{
		if (pages == null)
		{
			pages = new ArrayList<PropertyBookPage>();
			for (String[] descriptor : pageDescriptors)
			{
				try
				{
					PropertyBookPage page = (PropertyBookPage) Class.forName(descriptor[0]).getDeclaredConstructor().newInstance();
					page.m_propertyBook = this;
					page.jsp = descriptor[1];
					page.label = descriptor[2];
					addPage(page);
				}
				catch (ReflectiveOperationException e)
				{
					throw new BookException(e.toString());
				}
			}
		}
		int current = 0;
		try
		{
			current = Math.max(0, Math.min(pages.size() - 1, Integer.parseInt(m_req.getParameter("page"))));
		}
		catch (NumberFormatException e)
		{
		}
		PropertyBookPage page = pages.get(current);
		m_req.setAttribute("eMFrame.pages", pages);
		m_req.setAttribute("eMFrame.page", current);
		setUIPage(page.jsp);
		PropertyPageContext pageContext = new PropertyPageContext(m_req);
		try
		{
			page.cache(pageContext);
			if ("true".equals(m_req.getParameter("apply")))
				page.commit(pageContext);
			page.show(pageContext);
		}
		catch (PageException e)
		{
			eMFrameUtils.setMessage("error", e.getHeader(), e.getBody(), m_context);
		}
	}

	public void release()
	{
		for (int i = 0; pages != null && i < pages.size(); i++)
			pages.get(i).release();
	}
}
