/*
 * Renders a property-book page for the first selected file-system entry and leaves the page body
 * to subclasses. `show` takes the targets from the owning `FileManagerPropertyBook` and parses the
 * first one into volume, directory, file name and full path fields. It then gets a client context,
 * licenses the connection around `showContent`, and sets an `isSupervisor` request attribute.
 * Subclasses can read `jcc`, `mcontext` and the path fields only after `show` has filled them in.
 * `release` logs out the broker sessions and then the client context.
 */
package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.MContext;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyBookPage;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;

public abstract class FileManagerPropertyBookPages extends PropertyBookPage
{

	protected Vector trustees = new Vector();
    
	public JCContext jcc = null;
	public MContext mcontext = null;
	String targets[] = null;
	
	public static final String STATE_APPLY_ATTRS = "ApplyAttrs";
	public static final String STATE_REMOVE_TRUSTEE = "RemoveTrustee";
	public static final String STATE_ADD_TRUSTEE = "AddTrustee";
	public static final String STATE_APPLY_TRUSTEE = "ApplyTrustee";
	public static final String STATE_APPLY_NFS = "ApplyNFS";

	public static final String JSP_ATTR_READ_ONLY = "readonly";
	public static final String JSP_ATTR_SHAREABLE = "shareable";
	public static final String JSP_ATTR_RENAME_INHIBIT = "renameInhibit";
	public static final String JSP_ATTR_ARCHIVE = "archive";
	public static final String JSP_ATTR_TRANSACTION = "transaction";
	public static final String JSP_ATTR_DELETE_INHIBIT = "deleteInhibit";
	public static final String JSP_ATTR_HIDDEN_FILE = "hiddenFile";
	public static final String JSP_ATTR_IMMEDIATEPURGE = "immediatePurge";
	public static final String JSP_ATTR_COPY_INHIBIT = "copyInhibit";
	public static final String JSP_ATTR_COMPRESS_IMMEDIATE = "compressImmediate";
	public static final String JSP_ATTR_DO_NOT_COMPRESS = "doNotCompress";

	public static final short DEFAULT_RIGHTS = 0x41;
    
    protected String filepath;
	protected String filename;
	protected String dir;
	protected String volume;
	protected String volumeDN;

	/**
	 * Called only after a context was obtained and its connection licensed, so the path fields are
	 * already set.
	 */
	protected abstract void showContent(HttpServletRequest req, JCContext jcc) throws PageException;

	/**
	 * Returns true, so this page is offered for every task context.
	 */
	public boolean shouldShow(TaskContext context)
	{
		return(true);
	}

	public void show(PropertyPageContext context) throws PageException
	{
		boolean errorflag = false;
		HttpServletRequest req = context.getRequest();
		// Kept so that `getMContext` and `release` can reach the same context later.
		mcontext = context;
		String[] targets = ((FileManagerPropertyBook)m_propertyBook).getTargets();
		
		// Set the context for future reference.
		req.setAttribute("context", context);

		// With no targets the page asks for a selection and returns before any connection, so
		// `jcc` and the path fields keep their earlier values.
		if (targets.length == 0)
		{
			req.setAttribute("doSelect", Boolean.TRUE);
			return;
		}

		// Only the first target is used, even when several are selected.
		FileManagerPath path = new FileManagerPath(targets[0], true);
		// Get the context that contains the connection and other session-specific
		// information.
		try {
			jcc = FileManagerUtils.getJClientContext(context, path);
			// A null context is treated as the same failure as an exception.
			errorflag = jcc == null;
		} catch(Exception e) {
			D.log("Error in getting JClientContext   " + e.getMessage());
			errorflag=true;
		}
		volumeDN = path.getVolumeDN();
		dir = path.getDirectory();
		filename = path.getFilename();
		volume = path.getVolume();
		
		// For example, server S, volume VOL and volume DN D store "<fs>\\S\VOL:</fs>D".
		context.getSession().setAttribute("NSS.FileMan.VolumePath", "<fs>\\\\" + path.getServer() + "\\" + volume + ":</fs>" + volumeDN);

		// For example, VOL with directory A\B and file f gives "VOL:A\B\f", and an empty directory
		// gives "VOL:f".
		if (dir.length() > 0)
		{
			filepath = volume + ":" + dir + "\\" + filename;
		}
		else
		{
			filepath = volume + ":" + filename;
		}

		try
		{
			// Without a context the content is not rendered, and the page says why.
			if (errorflag) //if error occurred , release the context
			{
				// The login is released before the error is thrown.
				release();
				throw new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgContextError", getMContext()), "");
			}
			else
			{
				jcc.licenseConnection();
				showContent(req, jcc);				
			}
		}
		catch (JCException e)
		{
			// A client failure from licensing or from `showContent` becomes a page error, with the
			// client message as its body.
			throw new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgContextError", getMContext()), e.getMessage());
		}
		finally
		{
			// Runs on every exit from the try, including the throw for a missing context.
			FileManagerUtils.unlicenseConnection(jcc);
		}
		
		
		// Reached only when `showContent` returned normally.
		FileManagerPropertyBook propertyBook = new FileManagerPropertyBook();
		
		boolean isSupervisor = propertyBook.isLoggedinUserSupervisor(targets[0],mcontext);
		req.setAttribute("isSupervisor",isSupervisor);
		
	}
	
	public JCContext getJCContext()
	{
		return jcc;
	}
	
	public MContext getMContext()
	{
		return mcontext;
	}
	
	
	public void  release()
	{
		// The parent is released first, and logout failures are only logged, so release never
		// throws them.
		super.release();
		
		try
		{
			mcontext.getAuthenticationBroker().logoutAll();
			jcc.logout();
		}
		catch(Exception e)
		{
			D.log("[ERROR] Error occured while releasing the context");
		}
	}
}
