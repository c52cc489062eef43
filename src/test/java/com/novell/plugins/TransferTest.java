/*
 * Uploads random bytes as a multipart request into a folder and downloads a file back through the
 * host servlet, comparing bytes, headers and status. Sizes of 2500 to 5000 bytes keep the contents
 * past one read buffer. The upload tests check open descriptors, open files and licensed
 * connections, so both the success and the failure path must let go of what they opened.
 */
package com.novell.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.novell.emframe.dev.eMFrameUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import novell.jclient.FileServer;
import novell.jclient.JCContext;
import novell.jclient.NWFile;
import novell.jclient.NWFileDOSEntryInfo;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.mock.web.MockPart;

/** Upload a file into a folder and download it, with contents over one read buffer. */
public class TransferTest extends HostTest
{
	private static byte[] contents(int size)
	{
		byte[] bytes = new byte[size];
		// Seeded with the size, so the same size always gives the same bytes.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	private void upload(String folder, String name, byte[] bytes) throws Exception
	{
		MockMultipartHttpServletRequest multipart = new MockMultipartHttpServletRequest(servletContext);
		multipart.setContentType("multipart/form-data; boundary=x");
		// The file travels as the part fileToUpload, with name as its file name.
		multipart.addPart(new MockPart("fileToUpload", name, bytes));
		run(multipart, "fileman.Upload", "nextState", "exec", "destName", target(folder));
	}

	@Test
	public void uploadsAFileIntoAFolder() throws Exception
	{
		disk("DATA/docs").mkdirs();
		byte[] bytes = contents(3000);
		upload("DATA:docs", "up.bin", bytes);
		assertTrue(messages(), messages().startsWith("success"));
		assertArrayEquals(bytes, Files.readAllBytes(disk("DATA/docs/up.bin").toPath()));
		// Lists this process's open descriptors under /proc, which exists on Linux; none may
		// resolve to an upload*.tmp file.
		for (File open : new File("/proc/self/fd").listFiles())
			assertFalse("the uploaded temp file is closed", open.getCanonicalFile().getName().matches("upload.*\\.tmp"));
	}

	@Test
	public void anUploadPastTheSpaceLimitFails() throws Exception
	{
		disk("DATA/docs").mkdirs();
		NWFileDOSEntryInfo limit = new NWFileDOSEntryInfo(0x2000);
		// A limit of one unit on docs, which the 5000-byte upload must exceed.
		limit.maximumSpaceEnh = 1;
		NWFile.modifyDOSEntryInformation(new JCContext(), "DATA:docs", limit);
		int licensed = JCContext.licensedConnections();
		upload("DATA:docs", "big.bin", contents(5000));
		assertTrue(messages(), messages().startsWith("error: Upload failed"));
		// The fourth field of the first message carries the uploaded file's name.
		assertEquals("big.bin", eMFrameUtils.getMessages(request).get(0)[3]);
		// At most 4096 bytes may be left on disk after the failure.
		assertFalse(disk("DATA/docs/big.bin").length() > 4096);
		assertEquals("the file is closed", 0, FileServer.get().openFiles());
		assertEquals("no licence is kept", licensed, JCContext.licensedConnections());
	}

	@Test
	public void downloadsAFileFromTheLinkOrThePrompt() throws Exception
	{
		byte[] bytes = contents(2500);
		// write() takes text, so it only creates the empty file, and Files.write then puts in the
		// random bytes.
		Files.write(write("DATA/docs/a file.txt", "").toPath(), bytes);
		run("fileman.Download", "nextState", "show");
		// With no file named, show includes the prompt page.
		assertEquals("/fileman/DownloadPrompt.jsp", response.getIncludedUrl());
		run("fileman.Download", "destName", target("DATA:docs\\a file.txt"));
		// With destName and no nextState, the request streams the file with a quoted file name,
		// its length and text/plain.
		assertArrayEquals(bytes, response.getContentAsByteArray());
		assertEquals("attachment; filename=\"a file.txt\"", response.getHeader("Content-Disposition"));
		assertEquals("2500", response.getHeader("Content-Length"));
		assertEquals("text/plain", response.getContentType());
		// show with a target skips the prompt and streams the file too.
		run("fileman.Download", "nextState", "show", "eDir$target", target("DATA:docs\\a file.txt"));
		assertArrayEquals(bytes, response.getContentAsByteArray());
		run("fileman.Download", "destName", target("DATA:docs\\missing.txt"));
		// A missing file answers 404.
		assertEquals(404, response.getStatus());
	}
}
