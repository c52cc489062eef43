/*
 * Property book for files, folders and volumes chosen by the user. doSearch sets up a
 * single-object target chooser limited to those three types. readData collects the chosen names
 * from the request into targets. addPage keeps only pages whose shouldShow accepts the current
 * context. isLoggedinUserSupervisor tests the user's effective rights on a target path.
 */
package com.novell.plugins;

import com.novell.emframe.dev.BookException;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.MContext;
import com.novell.emframe.dev.PropertyBook;
import com.novell.emframe.dev.PropertyBookPage;
import com.novell.emframe.dev.eMFrameUtils;

import novell.jclient.JCContext;
import novell.jclient.NWFile;

public class FileManagerPropertyBook extends PropertyBook
{
	private static final long serialVersionUID = -7405063740629516146L;

	/**
	 * Null until readData finds a target parameter; afterwards it holds the unpacked target names.
	 */
	String[] targets = null;
	
	public String[] getTargets()
	{
		return targets;
	}

	
	protected void doSearch()
	{	
		// Limits the chooser to one object with no advanced selection, and sends the choice back
		// in the selectTarget state.
		m_req.setAttribute( "TC.multipleObjectEnabled", "false" ); 
		m_req.setAttribute( "TC.advancedSelectionEnabled", "false" );
		m_req.setAttribute( "TC.showObjectTypeSelectionInMultiSelect", "false" );
		m_req.setAttribute( "TC.showObjectTypeSelectionInAdvancedSelect", "true" );
		m_req.setAttribute( "Task.nextState", "selectTarget" ); 
		m_req.setAttribute( "Task.helpFile", "fileman/faf_properties.html#selectobject" ); 
		
		String[] targetsTypesArray = { "Directory", "File", "Netware Volume" };
	
		eMFrameUtils.setupTargetChooser( targetsTypesArray, m_context );

		m_req.setAttribute( "TC.defaultPrompt",
		            eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgName", m_context));		
		
		m_req.setAttribute("TC.instructions",
          eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgFilePropsInfo", m_context));
				
		setMerge("dev.TCFull_inc");
	}


	/* This method is used to determine whether to render the tabs or not.
	 * A tab is only added if its page agrees to be shown.
	 */
	protected void addPage(PropertyBookPage page)
	{
		// Every page passed in must be a FileManagerPropertyBookPages, or the cast throws
		// ClassCastException.
		if(((FileManagerPropertyBookPages)page).shouldShow(m_context) )
		{
			super.addPage(page);
		}
	}


	protected boolean readData() throws BookException
	{
		String strTargets = m_req.getParameter("targetNames");

		// Falls back to the chooser's eDir$target value when targetNames is absent; with neither,
		// readData returns false and targets stays unchanged.
		if (strTargets == null)
			strTargets = m_req.getParameter("eDir$target");
		
		if (strTargets == null)
			return false;
		
		targets = eMFrameUtils.unpack(strTargets, m_context);

		return true;
	}

	protected void doShow() throws BookException
	{
		super.doShow();
	}


	/**
	 * True when the signed-in user's effective rights on the target hold Supervisor (0x100); false when
	 * they cannot be read.
	 */
	public boolean isLoggedinUserSupervisor(String target, MContext context)
	{
		FileManagerPath path = new FileManagerPath(target, true);
		try
		{
			JCContext jcc = FileManagerUtils.getJClientContext(context, path);
			// Takes volume:directory as the path and the file name separately; any failure,
			// including a null context that breaks getIdentityName, ends in the catch.
			int rights = NWFile.getObjectEffectiveRights(jcc, jcc.getIdentityName(),
					path.getVolume() + ":" + path.getDirectory(), path.getFilename());
			return (rights & 0x100) != 0;
		}
		catch (Exception e)
		{
			D.log(e);
			return false;
		}
	}


	protected void writeData() throws BookException
  	{
  	}

}
