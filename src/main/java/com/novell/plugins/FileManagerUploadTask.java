/*
 * Copies a file that the form upload left as a temporary file into a NetWare volume or, when
 * nextState is not "exec", shows the upload page instead. The target name joins the volume and
 * directory parsed from destName with the uploaded file's name, the connection is licensed, and
 * the local file is written in 1024-byte chunks to the opened remote file. Results go out as
 * framework messages, and the local stream, the remote handle and the licence are released in
 * finally.
 */
package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;

public class FileManagerUploadTask extends Task {

	private HttpServletRequest req = null;

	public boolean execute(TaskContext context, Properties resultStrings) {
		req = context.getRequest();
		int ncpFile = 0;
		JCContext jcc = null;
		FileInputStream fs = null;
		String nextState = req.getParameter("nextState");
		// Any other state only passes the context to Upload.jsp for display.
		if (nextState.equalsIgnoreCase("exec")) {
			String filePath = req.getParameter("fileToUpload.tempFile");
			File f = new File(filePath);
			String filename = req.getParameter("destName");
			FileManagerPath path = new FileManagerPath(filename,false);
			filename = req.getParameter("fileToUpload");
			String dir = path.getDirectory();
			// For volume VOL, directory docs and file a.txt the target is "VOL:docs\a.txt"; with
			// no directory it is "VOL:a.txt".
			if (dir.length() > 0) {
				filename = path.getVolume() + ":" + dir + "\\" + filename;
			} else {
				filename = path.getVolume() + ":" + filename;
			}
			// need to setup JCContext
			jcc = FileManagerUtils.getJClientContext(context, path);
			if (jcc == null) {
				// no connection available
				return false;
			}
			try {
				jcc.licenseConnection();
				byte[] buffer = new byte[1024];
				int length;
				int position = 0;
				ncpFile = NWFile.open(jcc, filename, (byte) 10,
						(short) -32768, 0, (short) 3); 

				fs = new FileInputStream(f);
				do {
					length = fs.read(buffer);
					// Each chunk is written at the running offset: after reads of 1024 and 300
					// bytes the second write starts at 1024 and the file ends at 1324 bytes.
					if (length != -1) {
						NWFile.write(jcc, ncpFile, position, buffer, length);
						position += length;
					}
				} while (length != -1);

				eMFrameUtils.setMessage("success", eMFrameUtils
						.getLocalizedString("FwResources", "Success", context),
						eMFrameUtils.getLocalizedString("FwResources",
								"ChangesSaved", context), context);
			} catch (JCException e) {
				D.log(e);
				// Two codes set a specific upload-failed message and return false; any other
				// failure sets the generic error and still reaches refreshOV and returns true.
				if (e.getErrorCode() == -1) {
					eMFrameUtils.setMessage("error", eMFrameUtils
							.getLocalizedString(
									"com.novell.plugins.FileManagerTaskResources",
									"msgUploadFailedTitle", context),
							eMFrameUtils.getLocalizedString(
									"com.novell.plugins.FileManagerTaskResources",
									"msgUploadFailedInfo", context),
							req.getParameter("fileToUpload"), context);
					return false;
				} else if (e.getErrorCode() == -132) {
					eMFrameUtils
							.setMessage(
									"error",
									eMFrameUtils
											.getLocalizedString(
													"com.novell.plugins.FileManagerTaskResources",
													"msgUploadFailedTitle",
													context),
									eMFrameUtils
											.getLocalizedString(
													"com.novell.plugins.FileManagerTaskResources",
													"msgInsufficientPrivilegeError",
													context), req
											.getParameter("fileToUpload"),
									context);
					return false;
				} else {
					eMFrameUtils.setErrorMessage(e, context);
				}

			} catch (IOException e) {
				D.log(e);
				eMFrameUtils.setErrorMessage(e, context);
			} finally {
				// the local file, the remote file and the licence are given back on every path
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						D.log(e);
					}
				}
				// A handle of zero means open never succeeded, so there is nothing remote to
				// close.
				if (ncpFile != 0) {
					if (jcc != null) {
						try {
							NWFile.close(jcc, ncpFile);
						} catch (JCException e) {
							D.log(e);
							eMFrameUtils.setErrorMessage(e, context);
						}
					}
				}
				FileManagerUtils.unlicenseConnection(jcc);
			}
			eMFrameUtils.refreshOV(context);
		} else {
			req.setAttribute("context", context);
			this.setUIPage("fileman/Upload.jsp");
		}
		return true;

	}

}
