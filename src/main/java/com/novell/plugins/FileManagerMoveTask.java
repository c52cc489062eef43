/*
 * Moves a file or directory to another directory on the same server and volume through a JClient
 * connection, as a two-step task. A first request without nextState "exec" renders the Move.jsp
 * form. A second request reads destName and newName, builds source and destination paths, checks
 * the entry's attributes and calls NWFile.rename. The outcome, success or a localized error, is
 * reported through eMFrameUtils.setMessage. The connection is licensed before the rename and
 * unlicensed in a finally block.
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

public class FileManagerMoveTask extends Task
{
	private static final long serialVersionUID = 7540803665559614444L;

	/**
	 * Reassigned on every execute call, so it only holds the request of the call in progress.
	 */
	private HttpServletRequest req = null;
	String fileName					  = null;
	TaskContext context 					= null;

/*****************************************************

NAME

	FileManagerMoveTask.execute()
	

DESCRIPTION
	Moves a file or directory within the same volume.

ARGUMENTS
  TaskContext context

RETURNS
	TRUE OR FALSE


*****************************************************/

	public boolean execute(TaskContext context, Properties resultStrings)
	{
	    
		req = context.getRequest();	

	NWFileEntryInfo fileEntryInfo = null;
		String nextState = req.getParameter("nextState");
		// Only the value "exec" runs the move; a missing or other value falls through to showing
		// the form.
		if(nextState != null && nextState.equals("exec"))
		{	
			fileName = req.getParameter("destName");
			FileManagerPath path = new FileManagerPath(fileName, true);
			JCContext jcc = FileManagerUtils.getJClientContext(context, path);
			// No connection means no message is set; the task just reports failure.
			if(jcc == null)
				return false;
			String newName = req.getParameter("newName");

			FileManagerPath newpath = new FileManagerPath(newName, false);

			String filename = path.getFilename();
			// Because of the parsing, we parsed the last directory in a path as filename.
			String dir = path.getDirectory();
			String filepath;
			if(dir != null && dir.length() > 0)
				filepath = path.getVolume() + ":" + dir;
			else
				filepath = path.getVolume() + ":";
			try
			{
				jcc.licenseConnection();
	
				// Source and destination must share both server and volume, so cross-volume moves
				// are refused here before any search or rename. Returning from inside the try
				// still runs the finally block that unlicenses the connection.
				if((!path.getVolume().equals(newpath.getVolume())) ||
				   (!path.getServer().equals(newpath.getServer())) ||
					filepath == null || filename == null)
				{
					String errMsgDetails = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgInvalidPath", context);
					String errMsg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorRenameFailed", context) + ". " + errMsgDetails;
					PageException pe = new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", context), errMsg);
					eMFrameUtils.setMessage("error", pe.getHeader(), pe.getBody(),context);
					return false;
				}

				// Looks up the source entry so its attribute bits can decide which rename call to
				// make; a null result skips both attribute checks below.
				fileEntryInfo = NWFile.searchForEntry(jcc, filepath,filename,4095);
				String filedest,filesrc;

				// Only the directory of newName is used, and the source filename is kept. Moving
				// "a.txt" from "VOL1:data" to directory "archive" gives filesrc "VOL1:data\a.txt"
				// and filedest "VOL1:archive\a.txt".
				if(newpath.getDirectory() != null && newpath.getDirectory().length() > 0)
					filedest = newpath.getVolume() + ":" + newpath.getDirectory() + "\\" + filename;
				else
					filedest = newpath.getVolume() + ":" + filename;

				if(dir != null && dir.length() > 0)
					filesrc = filepath+"\\"+filename;
				else
					filesrc = filepath+filename;

				// When bit 0x10 is set, rename is called with search attribute 16 instead of 0.
				if(fileEntryInfo != null && (fileEntryInfo.attributes & 0x10L) != 0L)
				{
					NWFile.rename(jcc, filesrc, filedest, (short)16);// search attributes.
				}
				else
				{
					// Entries with bit 4 or bit 2 set are refused with msgErrorCannotRename and
					// never passed to rename.
					if( (fileEntryInfo != null && (fileEntryInfo.attributes & 4L) != 0L) ||
					    (fileEntryInfo != null && (fileEntryInfo.attributes & 2L) != 0L) )
					{
						PageException pe = new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", context), eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorCannotRename", context));
						eMFrameUtils.setMessage("error", pe.getHeader(), pe.getBody(),context);
						return false;
					}
					NWFile.rename(jcc, filesrc, filedest, (short)0);// search attributes.
				}

				// FIXME: if rename throws an exception it won't reach here.
				eMFrameUtils.setMessage("success",eMFrameUtils.getLocalizedString("FwResources","Success", context),
						    		   eMFrameUtils.getLocalizedString("FwResources","ChangesSaved", context), context);

				return true;
			}
			catch(JCException e)
			{
				 D.log(e);
				 e.printStackTrace();

				String errMsgDetails = "";
				// Known JClient error codes map to resource keys. An unlisted code leaves the
				// details empty, so the message ends in ". " with nothing after it.
				switch(e.getErrorCode())
				{
					case -156:
						errMsgDetails = "msgNameExistsOrInvalid";
						break;

					case -146:
						errMsgDetails = "msgNameExists";
						break;

					case -164:
						errMsgDetails = "msgDirLocked";
						break;

					case -152:
						errMsgDetails = "msgInvalidVolume";
						break;

					case -254:
						errMsgDetails = "msgDirLocked";
						break;

					case -168:
						errMsgDetails = "msgAcessDenied";
						break;

					case -144:
						errMsgDetails = "msgReadOnly";
						break;

					case -148:
						errMsgDetails = "msgInsufficientPrivilegeError";
						break;
					default :
						break;
				}

				// Only a chosen key is localized; an empty string is kept as is.
				if(!errMsgDetails.equals(""))
					errMsgDetails = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", errMsgDetails, context);

				String errMsg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorRenameFailed", context) + ". " + errMsgDetails;
				PageException pe = new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", context), errMsg);
				eMFrameUtils.setMessage("error", pe.getHeader(), pe.getBody(),context);
				
				return false;
				}
			finally
			{
				FileManagerUtils.unlicenseConnection(jcc);
			}

		}
		else
		{
			// The JSP reads the task context from this request attribute when it renders the form.
			req.setAttribute("context", context);
			setUIPage("fileman/Move.jsp");
			return true;
		}
	}
}
