/*
 * Serves one web request for a file-management page. execute connects and logs in through JClient,
 * then runs the action named by the nextState parameter. showProps then gathers the file's
 * trustees, size, entry info and salvageable deleted files into request attributes and picks the
 * JSP. The NWFile scans call back into this object to fill the trustees and deletedFiles vectors,
 * which showProps clears before each scan. Every action works on the fixed filepath, filename and
 * dir fields.
 */
package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCNetworkAddress;
import novell.jclient.JClient;
import novell.jclient.NWFile;
import novell.jclient.NWFileDeletedFileCBIDv3;
import novell.jclient.NWFileDeletedFileEnhCB;
import novell.jclient.NWFileDirectoryEntryInfo;
import novell.jclient.NWFileEntryInfo;
import novell.jclient.NWFileServerInfo;
import novell.jclient.NWFileTrustee;
import novell.jclient.NWFileTrusteeCB;
import novell.jclient.NWSalvageableFileInfo;

public class FileManagerTask extends Task implements NWFileTrusteeCB, NWFileDeletedFileEnhCB, NWFileDeletedFileCBIDv3
{
	private static final long serialVersionUID = -9149234087051058737L;
	/**
	 * Filled by trusteeCallback during getTrusteesToCB. This same Vector instance is handed to the
	 * request as the "trustees" attribute.
	 */
	private Vector trustees = new Vector();
	/**
	 * Filled by either deleted-file callback during a salvage scan and exposed as the
	 * "deletedFiles" attribute.
	 */
	private Vector deletedFiles = new Vector();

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

	/**
	 * Rights value given to every trustee that addTrustee creates.
	 */
	public static final short DEFAULT_RIGHTS = 65;

	/**
	 * showProps opens this full path but searches dir for filename, so the three fields must name
	 * the same file.
	 */
	private String filepath = "data:\\post.c";
	private String filename = "post.c";
	private String dir = "data:\\";

	/**
	 * Set by showProps on each call. A value of 3 selects the batched v3 salvage scan.
	 */
	protected int ncpEngineVersion = 0;

	/**
	 * Returns 0 when the server-info request throws, and that sends showProps down the non-v3 scan
	 * path.
	 */
	private int getNcpEngineVersion(JCContext jcc)
	{
		int ver = 0;
		NWFileServerInfo serverInfo;
		try
		{
			serverInfo = NWFile.getFileServerInformation(jcc);
			ver = serverInfo.NCPEngineVersion;
		}
		catch (JCException e)
		{
		}
		return ver;
	}

	/**
	 * Attributes are set in order, so an exception stops the rest. For example, a failed open
	 * leaves "trustees" set but no "FileSize", "FileEntryInfo" or "deletedFiles"; the JSP is still
	 * selected.
	 */
	private void showProps(HttpServletRequest req, JCContext jcc)
	{
		int fileHandle = -1;

		req.setAttribute("Filename",filepath);

		ncpEngineVersion = getNcpEngineVersion(jcc);

		try
		{
			// Cleared first because trusteeCallback only appends; without this, entries from
			// earlier requests on this instance would pile up.
			trustees.clear();
			NWFile.getTrusteesToCB(jcc, filepath, (short) -32768, this);
			req.setAttribute("trustees", trustees);

			// The handle is kept in a local initialised to -1 so the catch block can tell whether
			// the file is still open.
			fileHandle = NWFile.open(jcc, filepath, (byte) 1, (short) -32768, 0,
					(short) 9);
			req.setAttribute("FileSize", new Integer(NWFile.getSize(jcc, fileHandle)));

			NWFileEntryInfo fileEntryInfo = NWFile.searchForEntry(jcc, dir, filename, 4095);
			req.setAttribute("FileEntryInfo",fileEntryInfo);

			NWFile.close(jcc, fileHandle);
			// Reset after a successful close so a later exception does not close the handle a
			// second time.
			fileHandle = -1;

			// Engine version 3 uses the v3 scan, which delivers files in batches to
			// deletedFileEnhCallbackv3. Any other value, including 0, uses the per-file
			// deletedFileEnhCallback.
			if (ncpEngineVersion == 3)
			{
				D.log("ncpEngineVersion = " + ncpEngineVersion);
				deletedFiles.clear();
				NWFile.scanSalvageableFilesEnhToCBv3(jcc, "data:\\", this);
			}
			else
			{
				D.log("ncpEngineVersion = " + ncpEngineVersion);
				deletedFiles.clear();
				NWFile.scanSalvageableFilesEnhToCB(jcc, "data:\\", this);
			}
			req.setAttribute("deletedFiles", deletedFiles);
		}
		catch (JCException e)
		{
			if (fileHandle != -1)
			{
				try
				{
					NWFile.close(jcc, fileHandle);
				}
				catch (JCException e1)
				{
				}
			}
			e.printStackTrace();
		}

		setUIPage("fileman/FileManagerTask.jsp");
	}

	/**
	 * Reads the directory entry for dir and writes it back. When setAttrBit is "1", the attributes
	 * are rebuilt from the checked parameters: with readonly and archive present the value is 1 |
	 * 0x20 = 0x21. Any other setAttrBit value writes the entry back unchanged.
	 */
	private void applyAttrs(HttpServletRequest req, JCContext jcc)
	{
		try
		{
			NWFileDirectoryEntryInfo directoryEntryInfo = NWFile.getDirectoryEntry(jcc, dir);

			if (req.getParameter("setAttrBit").equals("1"))
			{
				directoryEntryInfo.changeBits = 2;
				// Starting from zero means any checkbox absent from the request clears its bit
				// instead of keeping the old value.
				directoryEntryInfo.attributes = 0;
				if (req.getParameter(JSP_ATTR_READ_ONLY) != null)
				{
					directoryEntryInfo.attributes |= 1;
				}
				if (req.getParameter(JSP_ATTR_SHAREABLE) != null)
				{
					directoryEntryInfo.attributes |= 0x80;
				}
				if (req.getParameter(JSP_ATTR_RENAME_INHIBIT) != null)
				{
					directoryEntryInfo.attributes |= 0x20000;
				}
				if (req.getParameter(JSP_ATTR_ARCHIVE) != null)
				{
					directoryEntryInfo.attributes |= 0x20;
				}
				if (req.getParameter(JSP_ATTR_TRANSACTION) != null)
				{
					directoryEntryInfo.attributes |= 0x1000;
				}
				if (req.getParameter(JSP_ATTR_DELETE_INHIBIT) != null)
				{
					directoryEntryInfo.attributes |= 0x40000;
				}
				if (req.getParameter(JSP_ATTR_HIDDEN_FILE) != null)
				{
					directoryEntryInfo.attributes |= 2;
				}
				if (req.getParameter(JSP_ATTR_IMMEDIATEPURGE) != null)
				{
					directoryEntryInfo.attributes |= 0x10000;
				}
				if (req.getParameter(JSP_ATTR_COPY_INHIBIT) != null)
				{
					directoryEntryInfo.attributes |= 0x80000;
				}
				if (req.getParameter(JSP_ATTR_COMPRESS_IMMEDIATE) != null)
				{
					directoryEntryInfo.attributes |= 0x2000000;
				}
				if (req.getParameter(JSP_ATTR_DO_NOT_COMPRESS) != null)
				{
					directoryEntryInfo.attributes |= 0x8000000;
				}
			}

			NWFile.setDirectoryEntry(jcc, dir, directoryEntryInfo);
		}
		catch (JCException e)
		{
			e.printStackTrace();
		}
	}

	private void applyTrustee(HttpServletRequest req, JCContext jcc)
	{

	}

	private void applyNFS(HttpServletRequest req, JCContext jcc)
	{
		
	}
	
	/**
	 * Each SelectedName value becomes one trustee to delete. When the parameter is absent, nothing
	 * is deleted but the message is still printed.
	 */
	private void removeTrustee(HttpServletRequest req, JCContext jcc)
	{
		String[] selectedNames = req.getParameterValues("SelectedName");
		if (selectedNames != null)
		{
			NWFileTrustee[] trusteeArray = new NWFileTrustee[selectedNames.length];
			for (int i = 0; i < selectedNames.length; i++)
			{
				trusteeArray[i] = new NWFileTrustee(selectedNames[i]);
			}

			try
			{
				NWFile.deleteTrustees(jcc, filepath, trusteeArray);
			}
			catch (JCException e)
			{
				e.printStackTrace();
			}
		}
		System.out.println("removing trustees");
	}

	private void addTrustee(HttpServletRequest req, JCContext jcc)
	{
		// Builds exactly one trustee from addTrusteeName, using DEFAULT_RIGHTS.
		NWFileTrustee[] trusteeArray = new NWFileTrustee[1];
		trusteeArray[0] = new NWFileTrustee(req.getParameter("addTrusteeName"), DEFAULT_RIGHTS);
		try
		{
			NWFile.addTrustees(jcc, filepath, (short) -32768, trusteeArray);
		}
		catch (JCException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when connecting or logging in fails; the error is then stored on the
	 * context and the JCContext is closed. A missing or unrecognised nextState skips every action
	 * and only shows properties.
	 */
	public boolean execute(TaskContext context, Properties resultStrings)
	{
		JClient.initialize();
		HttpServletRequest req = context.getRequest();
		JCContext jcc = new JCContext();
		String nextState = req.getParameter("nextState");
		// An empty string keeps the equalsIgnoreCase checks below from failing on null, and it
		// matches no state.
		if (nextState == null) nextState = "";

		try
		{
			/* connect and login to get a full context */
			JCNetworkAddress addr = new JCNetworkAddress(9, "fileserver.example", 524L);
			jcc.connect(1L, addr);

			// the account and its password are settings, not part of the code
			jcc.resolve(68, System.getProperty("fileman.adminName", "\\T=NETSTORAGE_TREE\\O=example\\CN=admin"));
			jcc.login(System.getProperty("fileman.adminPassword", ""));

			jcc.connect(1L, addr);
			jcc.authenticate();
		}
		catch (JCException e)
		{
			e.printStackTrace();
			eMFrameUtils.setErrorMessage(e, context);
			closeContext(jcc);
			return false;
		}

		// The action runs before showProps, so the page shows the file's state after the change.
		if (nextState.equalsIgnoreCase(STATE_ADD_TRUSTEE))
		{
			addTrustee(req, jcc);
		}
		else if (nextState.equalsIgnoreCase(STATE_APPLY_TRUSTEE))
		{
			applyTrustee(req, jcc);
		}
		else if (nextState.equalsIgnoreCase(STATE_APPLY_ATTRS))
		{
			applyAttrs(req, jcc);
		}
		else if (nextState.equalsIgnoreCase(STATE_APPLY_NFS))
		{
			applyNFS(req, jcc);
		}
		else if (nextState.equalsIgnoreCase(STATE_REMOVE_TRUSTEE))
		{
			removeTrustee(req, jcc);
		}

		// Properties are gathered on the still-open context; only after that is the context logged
		// out and freed.
		showProps(req, jcc);
		closeContext(jcc);

		return true;
	}

	/** Logs the context out and closes its connection. */
	private void closeContext(JCContext jcc)
	{
		try
		{
			jcc.logout();
		}
		catch (JCException e)
		{
			e.printStackTrace();
		}
		// free runs in its own try block, so it is still attempted when logout throws.
		try
		{
			jcc.free();
		}
		catch (JCException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called once per trustee during getTrusteesToCB. It keeps the entry ID alongside name and
	 * rights and returns 0 every time.
	 */
	public int trusteeCallback(JCContext context, int entryID, String trusteeDN, short trusteeRights)
	{
		NWFileTrustee trustee = new NWFileTrustee(trusteeDN, trusteeRights);
		trustee.entryID = entryID;
		trustees.add(trustee);
		return 0;
	}

	/**
	 * Per-file callback for the non-v3 scan; each call appends one DeletedFile and returns 0.
	 */
	public int deletedFileEnhCallback(JCContext context, String fileName, long fileSize, int deleteTime, int deleteDate, String deletor, int volumeNumber,
			int directoryBase, int scanSequence)
	{
		D.log("deletedFileEnhCallback called");
		deletedFiles.add(new DeletedFile(fileName, fileSize, deleteTime, deleteDate, deletor, volumeNumber, directoryBase, scanSequence));

		return 0;
	}

	/**
	 * Batch callback for the v3 scan. The volume number and directory base arrive once per batch
	 * and are copied into each DeletedFile built from the array.
	 */
	public int deletedFileEnhCallbackv3(JCContext context, int volumeNumber, int directoryBase, int numberOfFiles, NWSalvageableFileInfo[] fileObjects)
	{
		D.log("deletedFileEnhCallbackv3 called");

		for (NWSalvageableFileInfo fileObject : fileObjects)
		{
			deletedFiles.add(new DeletedFile(fileObject.fileName,
					fileObject.fileSize, 
					fileObject.deleteTime, 
					fileObject.deleteDate, 
					fileObject.deletor, 
					volumeNumber,
					directoryBase, 
					fileObject.scanSequence));
		}

		return 0;
	}
}
