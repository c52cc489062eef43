/*
 * Handles renaming a file-system entry in two states. Any request without `nextState` equal to
 * "exec" shows the rename form. With "exec", it parses `destName` as the entry's full path and
 * checks that `newName` is a bare name. It then looks up the entry and builds the source and
 * target paths inside the same directory. It renames the entry under a licensed connection and
 * reports success or a localized error through `setMessage`, returning false on each error.
 */
package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;
import novell.jclient.NWFileEntryInfo;

public class FileManagerRenameTask extends Task {

	private static final long serialVersionUID = 7540803665559614444L;

	/**
	 * Replaced on every call to `execute`.
	 */
	private HttpServletRequest req = null;
	String fileName = null;
	TaskContext context = null;
	public boolean execute(TaskContext context, Properties resultStrings)
	{
		req = context.getRequest();

		String nextState = req.getParameter("nextState");
		// A null state, or any value other than "exec", falls through to showing the form.
		if ((nextState == null))
		{
		} 
		else
		if (nextState.equals("exec"))
		{
			fileName   = req.getParameter("destName");

		FileManagerPath path = new FileManagerPath(fileName, true);

			// Get the context that contains the connection and other session-specific
			// information.
			JCContext jcc = FileManagerUtils.getJClientContext(context, path);

			// No message is set when no context can be obtained.
			if (jcc == null) return(false);

			String newName = req.getParameter("newName");
			String filename  = path.getFilename();
			String dir       = path.getDirectory();
			String filepath  = null;

			// `filepath` is the parent location: for example, volume VOL with directory A gives
			// "VOL:A", and no directory gives "VOL:".
			if (dir != null && dir.length() > 0) {
				filepath = path.getVolume() + ":" + dir;
			} 
			else
				filepath = path.getVolume() + ":";

			NWFileEntryInfo fileEntryInfo = null;

			try
			{
				jcc.licenseConnection();
				// see if entry already exists in remote file system.
					if (filepath == null || filename == null || !isPlainName(newName)) {
						String errMsgDetails = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgInvalidPath", context);
								String errMsg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorRenameFailed", context) + ". " + errMsgDetails;
								PageException pe = new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", context), errMsg);
								eMFrameUtils.setMessage("error", pe.getHeader(), pe.getBody(), context);
						return(false);
					}
				short searchAttr = 16;
				// The attributes of the entry found here decide which rename call is used, or
				// whether the rename is refused.
				fileEntryInfo = NWFile.searchForEntry(jcc, filepath, filename, 4095);
				if (dir != null && dir.length() > 0) {
					// The new name stays in the source directory: for example, "new" becomes
					// "VOL:A\new", or "VOL:new" at the volume root.
					newName = path.getVolume() + ":" + dir + "\\" + newName;
				} else {
					newName = path.getVolume() + ":" + newName;
				}
				String filesrc = null;
				// `filepath` already ends with a colon at the root, so no separator is added
				// there: for example, "VOL:A\f" versus "VOL:f".
				if (dir != null && dir.length() > 0) {
					filesrc = filepath + "\\" + filename;
				} else
					filesrc = filepath + filename;

				// 0x10 marks a directory entry
				if(fileEntryInfo != null && (fileEntryInfo.attributes & 0x10L) != 0L)
				{
					// Entries with the 0x10 bit set are renamed with a search attribute of 16.
					NWFile.rename(jcc, filesrc, newName, searchAttr);
				} 
				else
					if((fileEntryInfo != null && (fileEntryInfo.attributes & 4L) != 0L) || (fileEntryInfo != null && (fileEntryInfo.attributes & 2L) != 0L))
					{

						PageException pe = new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", context), eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorCannotRename", context));
						eMFrameUtils.setMessage("error", pe.getHeader(), pe.getBody(), context);						
						return(false);

					} 
					else
					{
						// Other entries, including ones the search did not find, are renamed with
						// a zero search attribute.
						NWFile.rename(jcc, filesrc, newName, (short)0x000);
					}

				eMFrameUtils.setMessage("success", eMFrameUtils.getLocalizedString("FwResources", "Success", context),
				eMFrameUtils.getLocalizedString("FwResources", "ChangesSaved", context), context);
			}
			catch (JCException e)
			{
				D.log(e);
				e.printStackTrace();
				String errMsgDetails = "";
				// Each listed error code selects a resource key; an unlisted code leaves the
				// details empty, so the message ends in ". ".
				switch(e.getErrorCode())
				{
					case -156:
						errMsgDetails = "msgNameExistsOrInvalid"; break;
					case -146:
						errMsgDetails = "msgNameExists"; break;
					case -164:
						errMsgDetails = "msgDirLocked"; break;
					case -152:
						errMsgDetails = "msgInvalidVolume"; break;
					case -254:
						errMsgDetails = "msgDirLocked"; break;
					case -148:
						errMsgDetails = "msgInsufficientPrivilegeError"; break;
					case -168:
						errMsgDetails =  "msgAcessDenied"; break;
					case -144:
						errMsgDetails = "msgReadOnly"; break;
				}

				if (!errMsgDetails.equals(""))
					errMsgDetails = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", errMsgDetails, context);
				String errMsg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorRenameFailed", context) + ". " + errMsgDetails;
				PageException pe = new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", context), errMsg);
				eMFrameUtils.setMessage("error", pe.getHeader(), pe.getBody(), context);
				return(false);
			}
			finally
			{
				// Runs on every exit after licensing, including the early returns for invalid
				// names and refused entries.
				FileManagerUtils.unlicenseConnection(jcc);
			}

			return(true);
		}


		// Form state: the page gets the context and then renders the rename form.
		req.setAttribute("context", context);
		setUIPage("fileman/Rename.jsp");
		return(true);
	}

	/**
	 * Rejects null, empty, "." and "..", and any name containing a backslash, slash or colon; for
	 * example, "a\b" fails and "report.txt" passes.
	 */
	private static boolean isPlainName(String name)
	{
		if (name == null || name.length() == 0 || name.equals(".") || name.equals(".."))
			return false;
		return name.indexOf('\\') < 0 && name.indexOf('/') < 0 && name.indexOf(':') < 0;
	}

}
