/*
 * Deletes one or more files or directories on a NetWare server through jClient, with the target
 * taken from request parameters. execute handles three cases: "exec" deletes the single destName
 * target, a packed targetNames list deletes each entry, and no targets shows the confirmation
 * page. deleteFile first tries a plain delete; on error -160 it falls back to deleteDir, which
 * empties the tree with NWFile.searchToCB, passing this object as the per-entry callback.
 * deleteDir and searchCallback share the walk's state in instance fields (dirPath, dirlist,
 * fileName, searchError, fileFlag), and handleException reads the same fields to name the failed
 * entry. Every failure becomes a localized message through eMFrameUtils.setMessage rather than an
 * exception.
 */
package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;
import novell.jclient.NWFileSearchCB;
import novell.jclient.NWFileSearchInfo;

/**
 * FileManagerDeleteTask is for deleting a file on the server
 */
public class FileManagerDeleteTask extends Task implements
			NWFileSearchCB 
{
	private HttpServletRequest req = null;

	/**
	 * Path being deleted: deleteFile sets it to the target, deleteDir moves it to the directory
	 * being searched, searchCallback builds child paths from it, and error messages fall back to
	 * it when fileName is null.
	 */
	String dirPath = null;
	/**
	 * Stack of directories still to be emptied, with the deepest pushed one on top; searchCallback
	 * and deleteDir set it to null to end the walk.
	 */
	Stack dirlist = null;
	/**
	 * Full path of a non-directory entry whose delete failed during the walk; it stays null when
	 * the failure was on a directory.
	 */
	String fileName = null;
	TaskContext context = null;
	/**
	 * Label placed before the failing name in handleException's details; it reads "File" only when
	 * fileName was recorded.
	 */
	String fileFlag ="folder";
	String targets[] = null;
	/**
	 * First error seen by searchCallback; deleteDir rethrows it once searchToCB returns, because
	 * the callback itself cannot throw.
	 */
	JCException searchError = null;
	
	/**
	 * Delete a file on the server
	 * @param context Context of the task.
	 * @param filename Name of the file to be deleted.
	 * @param path Parsed path of the file to be deleted.
	 * @return true on success, false otherwise
	 */
	private boolean deleteFile(TaskContext context, String filename, 
								FileManagerPath path) 
	{
		// With no jClient context the method returns false without setting any message.
		JCContext jcc = FileManagerUtils.getJClientContext(context, path);	
		if (jcc == null)
		{
			return false;
		}
		// a name recorded by an earlier target's failure is not this target's
		this.fileName = null;
		this.fileFlag = "folder";
		try
		{
			// The connection is licensed before any NWFile call, and the finally block unlicenses
			// it on every exit, including the early returns from the directory fallback.
			jcc.licenseConnection();
			// dirPath is set before the delete so that deleteDir starts from the target and the
			// read-only message can name it.
			this.dirPath = filename;
			NWFile.delete (jcc, filename, (short) -32768);
			eMFrameUtils.setMessage("success", 
				eMFrameUtils.getLocalizedString("FwResources", 
					"Success", context),	
				eMFrameUtils.getLocalizedString("FwResources", 
					"ChangesSaved", context), context);
		}
		catch (JCException e)
		{
			String deleteErrorString = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
			             "msgDeleteError",context);

			switch (e.getErrorCode()) {
			case -160 :
				// the target is a directory: remove its contents first
				this.context = context;
				try
				{
					// deleteDir stops at the first failure and throws; a JCException is then
					// reported entry by entry through handleException.
					this.deleteDir(jcc);
					eMFrameUtils.setMessage("success", 
							eMFrameUtils.getLocalizedString("FwResources", 
									"Success", context),
							eMFrameUtils.getLocalizedString("FwResources", 
									"ChangesSaved", context), context);
					eMFrameUtils.refreshOV(context);
					// Returns from inside the catch; the finally block still unlicenses the
					// connection.
					return true;

				}
				catch (JCException exp)
				{
					D.log(exp);
					this.handleException(exp);
					return false;	
				}
				catch (Exception exp)
				{
					D.log(exp);
					return false;
				}
			case -255 :
				eMFrameUtils.setMessage("error", deleteErrorString, 
						eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
								"msgNotFound",context),context);
				break;

			case -142 :
			case -141 :
			case -159 :
					eMFrameUtils.setMessage("error", deleteErrorString,
						eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
								"msgInUse",context),context);
				break;
			case -143 : 
			case -144: 	
			// fileName was reset at the top of this method and nothing in this branch sets it, so
			// the message names the target held in dirPath.
			String deleteErrorStringDetails = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
									"msgDeleteErrorDetails",context);
			if(this.fileName == null)
				this.fileName = this.dirPath;
			eMFrameUtils.setMessage("error", deleteErrorString, 
			 		deleteErrorStringDetails + " : \n"
			 		+ eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgReadOnly",context), "\t" + this.fileName,context);
				break;

			case -138 :
				eMFrameUtils.setMessage("error", deleteErrorString, 
						eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
								"msgInsufficientPrivileges",context), context);
				break;

			// Unlisted codes are logged and given the generic delete error with a blank detail.
			default : 
				D.log(e);
				eMFrameUtils.setMessage("error", 
						eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", 
							"msgDeleteError",context), " ", context);
			}
			// Every error code except the successful directory fallback ends in false.
			return false;
		}
		finally
		{
			FileManagerUtils.unlicenseConnection(jcc);
		}
		// The view is refreshed here only after a plain delete succeeds; the directory path
		// refreshes before its own return.
		eMFrameUtils.refreshOV(context);
		
		return true;

	}
	
	/**
	 * Reports a failure raised during deleteDir. If searchCallback recorded a non-directory entry,
	 * that entry is named with the label "File"; otherwise the directory in dirPath is named with
	 * "folder". For example, a read-only V:A\f.txt gives "File:V:A\f.txt", while a failure to
	 * remove the emptied V:A\B gives "folder:V:A\B".
	 */
	void handleException(JCException exp)
	{
		String deleteErrorString = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
				"msgDeleteError",this.context);
		String deleteErrorStringDetails = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
									"msgDeleteErrorDetails",this.context);
		
		if(this.fileName == null)
			this.fileName = this.dirPath;
		else
			this.fileFlag = "File";
		switch (exp.getErrorCode()) {
		case -255 :
			eMFrameUtils.setMessage("error", deleteErrorString, 
					 deleteErrorStringDetails + " : \n"
					 + eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgNotFound",context),fileFlag +":"+  fileName,this.context);
			break;


		case -142 :
		case -141 :
		case -159 :
			eMFrameUtils.setMessage("error", deleteErrorString, 
			 		deleteErrorStringDetails + " :\n "
			 		+ eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgInUse",context), fileFlag +":"+ fileName,context);
 			break;
 		case -143 : 
			case -144: 	
			eMFrameUtils.setMessage("error", deleteErrorString, 
			 		deleteErrorStringDetails + " : \n"
			 		+ eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgReadOnly",context),fileFlag +":"+  fileName,context);
			break;

		case -138 :
			eMFrameUtils.setMessage("error", deleteErrorString, 
			 		deleteErrorStringDetails + " : \n"
			 		+ eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgInsufficientPrivileges",context),fileFlag +":"+  fileName,context);
			break;

		default : 
			D.log(exp);
			eMFrameUtils.setMessage("error", 
				eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", 
					"msgDeleteError",context),  deleteErrorStringDetails ,
					fileFlag + " : " + fileName,context);
		}

		
	}
	
	/**
	 * Deletes the directory in dirPath together with its contents. Sub-directories
	 * found by the search callback are pushed onto dirlist and emptied first.
	 */
	void deleteDir(JCContext jcc) throws JCException, Exception 
	{
		// Stack size before a search, so the inner loop can tell whether the callback pushed new
		// sub-directories.
		int previousSize = 1;
		// Cleared so that an error left from an earlier target is not rethrown.
		this.searchError = null;
		
		this.dirlist = new Stack<String>();
		this.dirlist.push(this.dirPath);
		while (this.dirlist != null && this.dirlist.size() != 0)
		{
			// Repeats the search while the last one pushed sub-directories, each time searching
			// the newest one. Trace for V:A holding file f and directories B and C: searching A
			// deletes f and pushes A\B and A\C (size 1 to 3); A\C is searched and adds nothing, so
			// it is popped and deleted; then A\B is handled the same way; finally A is searched
			// again, now empty, popped and deleted.
			do
			{ 
				previousSize = this.dirlist.size();
				this.dirPath = (String) this.dirlist.peek();
                
                try
                {
				D.log ("calling serchToCB for:" +this.dirPath + "\\*");
				// searchToCB calls searchCallback for each entry that matches dirPath\*;
				// searchCallback deletes files and pushes sub-directories onto dirlist.
				NWFile.searchToCB
	    			(jcc, this.dirPath + "\\*", (short) -32768, this);
				if (this.searchError != null)
					throw this.searchError;
                }
                catch (JCException e)
                {
                	D.log(e);
                	// dirlist is nulled before rethrowing so that no later loop pass can reuse the
                	// stack.
                	this.dirlist = null;
                	throw e;
                }
                catch (Exception e)
                {
                		D.log(e);
                		this.dirlist = null;
                		throw e;
                }

			}while (this.dirlist != null && this.dirlist.size() > previousSize);

			if (this.dirlist != null)
			{
				// The directory is popped before its own delete; dirPath still holds it from the
				// last peek. If the delete fails, the exception carries dirPath to
				// handleException.
				this.dirlist.pop();
				try
				{
    					NWFile.delete 
    						(jcc, this.dirPath, (short) -32768);
				}
				catch (JCException e)
				{
					D.log(e);
					throw e;
				}
			}
		}
	}
	
	public int searchCallback(JCContext jcc, NWFileSearchInfo fileInfo) 
		{
		try
		{
			NWFile.delete
				(jcc, this.dirPath + "\\" + fileInfo.name, (short) -32768);
		}
		catch (JCException e)
		{
			// Any error other than the directory one ends the walk: it is kept for deleteDir to
			// throw, dirlist is cleared and 1 is returned, while a sub-directory is pushed and 0 is
			// returned.
			if (e.getErrorCode() != -160)
			{
				D.log(e);
				this.searchError = e;
				// 16 is the directory attribute
				if (fileInfo.attributes != 16)
				{
					// For an entry with the directory attribute, fileName stays null, so
					// handleException names the parent held in dirPath instead.
					this.fileName = this.dirPath +"\\" + fileInfo.name;
				}
				this.dirlist = null;
    			return 1;
			}
			else
				// a sub-directory: remember it so its contents are deleted first
				this.dirlist.push(this.dirPath +"\\" + fileInfo.name);
		}
		catch (Exception e)
		{
			D.log(e);
			this.dirlist = null;
			return 1;
		}
		return 0;
	}
	
	/**
	 * Returns the delete result only in the "exec" case; the list and confirmation cases always
	 * return true.
	 */
	public boolean execute(TaskContext context, Properties resultStrings) {
		req = context.getRequest();	
		FileManagerPath path = null;
		// check to see if this is a delete or what
		String nextState = req.getParameter("nextState");
		if (nextState.equals("exec")) {
			// get file to delete			
			String filename = req.getParameter("destName");
			path = new FileManagerPath(filename, false);
			// The target is addressed as volume:directory, and deleteFile passes this string
			// unchanged to every NWFile call.
			filename = path.getVolume() + ":" + path.getDirectory();
			// delete it
			return deleteFile(context, filename, path);
		} else {
			// get the target name(s)
			String strTargets = req.getParameter("targetNames");
			if (strTargets != null) {
				// Each unpacked target is deleted independently: a failure does not stop the rest,
				// and the boolean results are not collected.
				String target[] = eMFrameUtils.unpack(strTargets, context);

				//process each file
				for (int i = 0; i < target.length; i++) {
					path = new FileManagerPath(target[i], false);
					String filename = path.getVolume() + ":" + path.getDirectory();
					deleteFile(context, filename, path);
				}
			} else {
				// put up delete confirmation dialog--send it target names
				req.setAttribute("context", context);
				// With no targets, the confirmation page is shown and receives the task context as
				// a request attribute.
				this.setUIPage("fileman/Delete.jsp");
			}
		}
		return true;
	}
}
