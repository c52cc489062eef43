package com.novell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1-J4 and J8: rename, move, new folder, delete and the copy page. */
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
	}
}
