/*
 * Streams a file from a NetWare volume to the browser as a download. execute only puts up a prompt
 * page; render does the transfer. render takes the target from the single selected target or from
 * destName, builds a volume:directory\file path, and opens the file through jClient. It then sets
 * the Content-Disposition, Content-Type and Content-Length headers and copies the file into the
 * response in 1024-byte reads. Errors are sent as HTTP error statuses while the response can still
 * take them.
 */
package com.novell.plugins;

import com.novell.emframe.dev.MContext;
import com.novell.emframe.dev.MTask;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;

/**
 * FileManagerDownloadTask downloads a file from the server
 */
public class FileManagerDownloadTask extends MTask {
	private HttpServletRequest req = null;


	/**
	 * Turns every '+' into a space and copies all other characters, undoing the space encoding of
	 * URLEncoder. For example, "a b%.txt" is encoded to "a+b%25.txt" and then returned as "a
	 * b%25.txt".
	 */
	public String convertEncodedFilename(String encodedFilename)
	{
			StringWriter unescapedStr = new StringWriter();
			
			int i = 0;		
			while(i < encodedFilename.length())
			{	
				if(encodedFilename.charAt(i) == '+')
				{
					i++;
					unescapedStr.write(' ');
				}
				else
				{
					unescapedStr.write(encodedFilename.charAt(i++));
				}
			}
			return unescapedStr.toString();
	}
	
	/**
	 * Shows the prompt page and passes the context along as a request attribute; no file data is
	 * sent here.
	 */
	public void execute(MContext context) {
		req = context.getRequest();
		req.setAttribute("context", context);
		this.setUIPage("fileman/DownloadPrompt.jsp");
        }

        /** 
         * Render the file contents (in this case, a download file)
		 * to the browser. The file is read from the server and
		 * streamed directly into the response.
         */
        @Override
        public void render(MContext context, 
                HttpServletResponse response) 
	{
		// Stays -1 until NWFile.open returns a handle.
		int ncpFile = -1;

		req = context.getRequest();
		String filename = eMFrameUtils.getSingleTarget(req);
		
		// Falls back to destName, and uses the default rendering when neither parameter is set.
		if (filename == null || filename.length() == 0) {
			// no target was given
			filename = req.getParameter("destName");
			if (filename == null || filename.length() == 0) {
				// no dest. given either, return
				super.render(context, response);
				return;
			}
		}

		FileManagerPath path = new FileManagerPath(filename, true);
		String dir = path.getDirectory();
		// For example, volume VOL with directory docs gives "VOL:docs\report.txt", while an empty
		// directory gives "VOL:report.txt".
		if (dir.length() > 0) {
			filename = path.getVolume() + ":" + dir + '\\' + path.getFilename();
		}
		else
			filename = path.getVolume() + ":" + path.getFilename();
		JCContext jcc = FileManagerUtils.getJClientContext(context, path);	
	
		try {
			// A missing jClient context is answered with 404 before any licensing.
			if (jcc == null)
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND,
				"failed to get jClient context");
				return;
			}
			jcc.licenseConnection();

			try {
				byte[] buffer = new byte[1024];

				// Open the file for reading
				ncpFile = NWFile.open(jcc,
					filename,
					(byte) 1,
					(short) -32762,
					0,
					(short) 1);
	
				try {
				String contentDisposition;
				boolean isMSIE; 
                String agent = req.getHeader("User-Agent");
                String encoding = "UTF-8";
                // Any user agent that contains "msie" gets the URL-encoded filename, with '+'
                // turned back into spaces; other agents get the raw name in quotes.
                if(null!=agent && agent.toLowerCase().indexOf("msie")!=-1)
                         isMSIE =true;
                else
                         isMSIE=false;
                 if(isMSIE){
                           contentDisposition = "attachment; filename=\"" + convertEncodedFilename(URLEncoder.encode(path.getFilename(),encoding)) + "\";";
					}
                         else{
                           contentDisposition = "attachment; filename=\"" + path.getFilename() + "\"";
        	                }
				response.setHeader("Content-Disposition", contentDisposition);
       				response.setHeader("Content-Type",
					context.getSession().getServletContext().getMimeType(path.getFilename()));
				
				// The length comes from the server before streaming starts, so the header matches
				// the bytes that follow.
				int fileSize = NWFile.getSize(jcc, ncpFile);
							
				response.setHeader("Content-Length",Integer.toString(fileSize));
				ServletOutputStream out;
				int offset;
				try {
					out = response.getOutputStream();
					offset = 0;
				} catch (IOException e1) {
					// Wrapped as a RuntimeException, which the catch (Exception) below only
					// prints.
					throw new RuntimeException(e1.toString());
				}

				int bytesRead = 0;
				// The loop treats -1 from read as end of file. For example, a 2500-byte file is
				// read as 1024, 1024 and 452 bytes, and then -1 ends the loop; the -1 added to
				// offset is never used.
				do
				{
					// Read the file buffer
					bytesRead = NWFile.read(jcc,
							ncpFile, offset, buffer, buffer.length);
	
					if (bytesRead != -1)
					{
						// Write the file buffer
						out.write(buffer, 0, bytesRead);
					}
					offset += bytesRead;
				} while (bytesRead != -1);			
				
				} catch (JCException e) {
                     
					switch (e.getErrorCode()) {

						default :
							// a body cut short is no download: say so while the status can still change
							if (!response.isCommitted())
								response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after normal streaming and after errors caught inside the streaming
				// block; an open failure skips straight to the catch below.
				NWFile.close(jcc, ncpFile);
			} catch (JCException e) {
	
				// A failure to open the file is answered with 404 and the error text.
				switch (e.getErrorCode()) {

					default :
						response.sendError(HttpServletResponse.SC_NOT_FOUND, e.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			jcc.unlicenseConnection();
		} catch (JCException e) {
			try {
				response.sendError(
					HttpServletResponse.SC_NOT_FOUND,
					e.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (IOException e) {
			try {
				response.sendError(
					HttpServletResponse.SC_NOT_FOUND,
					e.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
}
