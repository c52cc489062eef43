package com.novell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.novell.emframe.dev.MContext;

import novell.jclient.JCContext;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Rename, move, new folder, delete and the copy page. */
public class FileTasksTest extends HostTest
{
	@Test
	public void renamesAFile() throws Exception
	{
		write("DATA/docs/a.txt", "hello");
		run("fileman.Rename", "nextState", "show", "eDir$target", target("DATA:docs\\a.txt"));
		assertEquals("/fileman/Rename.jsp", response.getIncludedUrl());
		run("fileman.Rename", "nextState", "exec", "destName", target("DATA:docs\\a.txt"), "newName", "b.txt");
		assertTrue(messages(), messages().startsWith("success"));
		assertFalse(disk("DATA/docs/a.txt").exists());
		assertTrue(disk("DATA/docs/b.txt").exists());
		// After a successful exec no page is included, so the result reaches the user only as a
		// message.
		assertEquals(null, response.getIncludedUrl());
	}

	@Test
	public void renameRefusesATakenNameAndNamesWithSeparators() throws Exception
	{
		write("DATA/a.txt", "a");
		write("DATA/b.txt", "b");
		int licensed = JCContext.licensedConnections();
		// The taken-name check ignores case, so B.TXT clashes with the existing b.txt.
		run("fileman.Rename", "nextState", "exec", "destName", target("DATA:a.txt"), "newName", "B.TXT");
		assertTrue(messages(), messages().contains("A file or folder with this name already exists."));
		// A new name holding either slash or a volume colon is rejected as an invalid path rather
		// than used as a name.
		for (String name : new String[] { "x/y", "x\\y", "DATA:y" })
		{
			run("fileman.Rename", "nextState", "exec", "destName", target("DATA:a.txt"), "newName", name);
			assertTrue(messages(), messages().contains("The path or name is not valid."));
		}
		// With the attributes word of a.txt set to 2, the rename is refused and the file stays
		// where it is.
		setAttributes("DATA:a.txt", 2);
		run("fileman.Rename", "nextState", "exec", "destName", target("DATA:a.txt"), "newName", "c.txt");
		assertTrue(messages(), messages().contains("This file cannot be renamed."));
		assertTrue(disk("DATA/a.txt").exists());
		assertEquals("no licence is kept", licensed, JCContext.licensedConnections());
	}

	@Test
	public void movesAFolderWithItsContents() throws Exception
	{
		write("DATA/docs/sub/a.txt", "a");
		disk("DATA/other").mkdirs();
		// newName is the destination folder here, not a name; the moved folder arrives inside it
		// as sub, contents included.
		run("fileman.Move", "nextState", "exec", "destName", target("DATA:docs\\sub"), "newName", target("DATA:other"));
		assertTrue(messages(), messages().startsWith("success"));
		assertTrue(disk("DATA/other/sub/a.txt").exists());
		assertFalse(disk("DATA/docs/sub").exists());
	}

	@Test
	public void moveToAnotherVolumeIsAnInvalidPath() throws Exception
	{
		write("DATA/a.txt", "a");
		// Moving from the DATA volume to USERS is refused with the invalid path message, and the
		// source stays.
		run("fileman.Move", "nextState", "exec", "destName", target("DATA:a.txt"), "newName", target("USERS:"));
		assertTrue(messages(), messages().contains("The path or name is not valid."));
		assertTrue(disk("DATA/a.txt").exists());
	}

	@Test
	public void createsAFolderOnceOnly() throws Exception
	{
		disk("DATA/docs").mkdirs();
		int licensed = JCContext.licensedConnections();
		run("fileman.NewFolder", "nextState", "exec", "destName", target("DATA:docs"), "folderName", "new");
		assertTrue(messages(), messages().startsWith("success"));
		assertTrue(disk("DATA/docs/new").isDirectory());
		// NEW clashes with the folder new made just before, so this name check ignores case too.
		run("fileman.NewFolder", "nextState", "exec", "destName", target("DATA:docs"), "folderName", "NEW");
		assertTrue(messages(), messages().contains("A file or folder with this name already exists."));
		assertEquals("no licence is kept", licensed, JCContext.licensedConnections());
	}

	@Test
	public void deletesAFolderWithAllItHoldsAfterConfirming() throws Exception
	{
		write("DATA/docs/a.txt", "a");
		write("DATA/docs/sub/deeper/b.txt", "b");
		disk("DATA/docs/empty").mkdirs();
		// The show request only opens the confirm page; the folder stays on disk until the exec
		// request.
		run("fileman.Delete", "nextState", "show", "eDir$target", target("DATA:docs"));
		assertEquals("/fileman/Delete.jsp", response.getIncludedUrl());
		assertTrue(disk("DATA/docs").exists());
		run("fileman.Delete", "nextState", "exec", "destName", target("DATA:docs"));
		assertTrue(messages(), messages().startsWith("success"));
		// Files, a deeper nested folder and an empty folder all go with the deleted folder.
		assertFalse(disk("DATA/docs").exists());
	}

	@Test
	public void deletesSeveralTargets() throws Exception
	{
		write("DATA/a.txt", "a");
		write("DATA/b/c.txt", "c");
		// Several targets travel in the one targetNames parameter, separated by a newline.
		run("fileman.Delete", "nextState", "several", "targetNames", target("DATA:a.txt") + "\n" + target("DATA:b"));
		assertFalse(disk("DATA/a.txt").exists());
		assertFalse(disk("DATA/b").exists());
	}

	@Test
	public void aReadOnlyFileStopsTheDelete() throws Exception
	{
		write("DATA/docs/a.txt", "a");
		write("DATA/docs/locked.txt", "locked");
		// With attributes word 1, this file is the read-only one the messages below name.
		setAttributes("DATA:docs\\locked.txt", 1);
		int licensed = JCContext.licensedConnections();
		run("fileman.Delete", "nextState", "exec", "destName", target("DATA:docs\\locked.txt"));
		assertTrue(messages(), messages().contains("read-only"));
		assertTrue(disk("DATA/docs/locked.txt").exists());
		// Deleting the parent folder also fails on the read-only file inside it and keeps that
		// file; whether a.txt survives is not checked.
		run("fileman.Delete", "nextState", "exec", "destName", target("DATA:docs"));
		assertTrue(messages(), messages().startsWith("error") && messages().contains("read-only"));
		assertTrue(disk("DATA/docs/locked.txt").exists());
		assertEquals("no licence is kept", licensed, JCContext.licensedConnections());
	}

	@Test
	public void oneRequestDoesNotCloseTheContextsOfAnother() throws Exception
	{
		int open = JCContext.openConnections();
		// A context opened on one thread must stay open, raising the count by one, when another
		// thread calls closeClientContext; the test leaves that connection open.
		Thread request = new Thread(() -> FileManagerUtils.getJClientContext(new MContext(new MockHttpServletRequest(servletContext)),
				new FileManagerPath(target("DATA:"), false)));
		request.start();
		request.join();
		assertEquals(open + 1, JCContext.openConnections());
		Thread another = new Thread(FileManagerUtils::closeClientContext);
		another.start();
		another.join();
		assertEquals(open + 1, JCContext.openConnections());
	}

	@Test
	public void copyShowsItsPage() throws Exception
	{
		run("fileman.Copy", "nextState", "show", "eDir$target", target("DATA:a.txt"));
		assertEquals("/fileman/Copy.jsp", response.getIncludedUrl());
	}
}
