/*
 * Drives the all-in-one file manager page through the host servlet on post.c in the DATA volume.
 * It shows the file under two NCP version settings, adds and removes a trustee, and sets
 * attributes. It also checks that the page signs in as the account named by the fileman.adminName
 * property and leaves no connection open. Each run call replaces the shared request and response,
 * so assertions read only what the latest request produced.
 */
package com.novell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import novell.jclient.JCContext;
import novell.jclient.NWFile;
import novell.jclient.NWFileTrustee;

import org.junit.After;
import org.junit.Test;

/** The older all-in-one page for data:\post.c on the server it connects to itself. */
public class FileManagerTaskTest extends HostTest
{
	/**
	 * Clears the account override after every test, even one that fails before reaching its own
	 * clear, so later tests sign in with the default account.
	 */
	@After
	public void signInAsAdminAgain()
	{
		System.clearProperty("fileman.adminName");
	}

	@Test
	public void showsPostCAndChangesItsTrusteesAndTheAttributes() throws Exception
	{
		for (String version : new String[] { "3", "2" })
		{
			System.setProperty("fileserver.ncpVersion", version);
			// post.c holds nine bytes, which is the FileSize expected below.
			write("DATA/post.c", "int main;");
			write("DATA/old" + version + ".c", "old");
			run("fileman.Delete", "nextState", "exec", "destName", target("DATA:old" + version + ".c"));
			run("fileman.FileManagerTask", "nextState", "show");
			assertEquals("/fileman/FileManagerTask.jsp", response.getIncludedUrl());
			assertEquals("data:\\post.c", request.getAttribute("Filename"));
			assertEquals(9, request.getAttribute("FileSize"));
			// Version 3 runs first, so old3.c is the only deleted file on that pass, while the
			// version 2 pass lists both old3.c and old2.c.
			assertEquals(version.equals("3") ? 1 : 2, ((List<?>) request.getAttribute("deletedFiles")).size());
		}

		run("fileman.FileManagerTask", "nextState", "AddTrustee", "addTrusteeName", "bob.example");
		NWFileTrustee trustee = (NWFileTrustee) ((List<?>) request.getAttribute("trustees")).get(0);
		// Rights 65 are 0x41, the value PropertyBookTest gets from the Read and Filescan boxes.
		assertEquals("bob.example 65", trustee.DN + " " + trustee.rights);
		run("fileman.FileManagerTask", "nextState", "RemoveTrustee", "SelectedName", "bob.example");
		assertEquals(0, ((List<?>) request.getAttribute("trustees")).size());

		run("fileman.FileManagerTask", "nextState", "ApplyAttrs", "setAttrBit", "1", "hiddenFile", "on", "deleteInhibit", "on");
		assertEquals(0x40012, NWFile.searchForEntry(new JCContext(), "DATA:", "", 0).attributes);
	}

	@Test
	public void signsInAsTheAccountOfTheSettingAndClosesItsConnection() throws Exception
	{
		write("DATA/post.c", "int main;");
		// The count is taken first, so any connection the page opens and leaves behind shows up as
		// a difference.
		int open = JCContext.openConnections();
		run("fileman.FileManagerTask", "nextState", "show");
		assertEquals(open, JCContext.openConnections());

		// Signed in as this account, the trustee change is expected to fail, and the connection
		// must still be closed on that error path.
		System.setProperty("fileman.adminName", "\\T=NETSTORAGE_TREE\\O=example\\CN=nobody");
		run("fileman.FileManagerTask", "nextState", "AddTrustee", "addTrusteeName", "bob.example");
		assertTrue(messages(), messages().startsWith("error"));
		assertEquals(open, JCContext.openConnections());
		System.clearProperty("fileman.adminName");
		run("fileman.FileManagerTask", "nextState", "show");
		// Back on the default account no trustee is listed, so the failed add left nothing behind.
		assertEquals(0, ((List<?>) request.getAttribute("trustees")).size());
	}
}
