/*
 * Selects the copy page for display: execute sets the UI page to fileman/Copy.jsp and returns
 * false, doing nothing else.
 */
package com.novell.plugins;

import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;

public class FileManagerCopyTask extends Task
{

	public FileManagerCopyTask()
	{
		super();
	}
	public boolean execute(
		TaskContext context,
		Properties resultStrings)
	{
		setUIPage("fileman/Copy.jsp");
		return false;
	}
	
}
