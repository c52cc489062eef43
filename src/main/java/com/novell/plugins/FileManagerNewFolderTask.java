/*
 * Creates a new folder on a NetWare volume from a web request. execute first shows the NewFolder
 * page. When the form posts back with nextState "exec", it builds a volume:directory\folder name
 * and hands it to createFolder. createFolder opens that name through the JClient context kept in
 * jcc, posts a success or error message and releases the connection.
 */
package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;

	public class FileManagerNewFolderTask extends Task
	{

	private static final long serialVersionUID = -5964529546255342996L;
	private HttpServletRequest req = null;
	/**
	 * Cached per task instance: it is fetched in createFolder only while null, then reused by
	 * later calls.
	 */
	JCContext jcc;

   	private boolean createFolder( TaskContext context, String filename, FileManagerPath path)
   	{		
		if ( jcc == null )
		{
            jcc = FileManagerUtils.getJClientContext( context,path );
		}
		
		if( jcc == null )
		{
			return false;
		}

        try
		{
            // The connection is licensed before the open and released in the finally block
            // whatever the outcome.
            jcc.licenseConnection();            
            
			NWFile.open(jcc,filename, (byte)0x08, (short)0x8000, 16, (short)0x1FB );
			 
	        eMFrameUtils.setMessage( "success" , 
					  eMFrameUtils.getLocalizedString( "FwResources", "Success", context ),
					  eMFrameUtils.getLocalizedString( "FwResources", "ChangesSaved", context ),
					  context );
		}
		catch( JCException e )
		{
			// Error code -255 is shown with the folder-exists message; any other code is logged
			// and shown with a blank detail line.
			if ( e.getErrorCode() == -255 )
			{
		        eMFrameUtils.setMessage("error",
		                eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgNewFolderError", context),
		                eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgFolderExists", context),
		                context);
				return false;
			}
			D.log(e);
			eMFrameUtils.setMessage("error",
			         eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgNewFolderError", context),
			         " ",
			         context);
			return false;
		}
		finally
		{
			// Runs after success and after either error branch, so the licensed connection is
			// always released before returning.
			FileManagerUtils.unlicenseConnection(jcc);
		}
				
		// Reached only after a successful open, so the view is refreshed only when a folder was
		// created.
		eMFrameUtils.refreshOV( context );

        return true;
	}
    
	
    public boolean execute( TaskContext context, Properties resultStrings )
    {
    	req = context.getRequest();
    	
        String nextState = req.getParameter("nextState");

        if( nextState != null && nextState.equals( "exec" ) )
        {
			String filename = req.getParameter( "destName" );

			FileManagerPath path = new FileManagerPath(filename,false);
			String folder = req.getParameter( "folderName" );

			// get volume and path from full path name
			String dir = path.getDirectory();
			// Example: volume VOL1, directory apps and folder new give VOL1:apps\new; with an
			// empty directory the result is VOL1:new.
			if (dir.length() > 0)
			{
				// Folder name
				filename = new StringBuffer().append(path.getVolume()).append(":").append(dir).append("\\").append(folder).toString();
			}
			else
			{
			    // Folder name
			    filename = new StringBuffer().append(path.getVolume()).append(":").append(folder).toString();
			}

			return createFolder( context,filename,path );
        }
        
        // Any other state, such as the first visit, renders the form page and returns false.
        req.setAttribute( "context", context );

        setUIPage("fileman/NewFolder.jsp");

        return false;
    }		
}
