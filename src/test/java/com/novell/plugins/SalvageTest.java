/*
 * Deletes files and folders through the Delete task, then restores or purges them with the Salvage
 * task. Each case repeats under NCP versions 3 and 2, with names carrying the version so leftovers
 * of the first pass do not clash with the second. Salvage requests after the first carry no
 * target; they act on the list the last show or selectFolder request put up. names() reads the
 * deletedFiles attribute of whichever request ran last.
 */
package com.novell.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Salvage and purge deleted files and folders, under NCP engine version 3 and another. */
public class SalvageTest extends HostTest
{
	private static final String[] VERSIONS = { "3", "2" };

	/** Opens the salvage page on a folder and returns the names it lists. */
	private List<String> list(String folder) throws Exception
	{
		run("fileman.Salvage", "nextState", "show", "eDir$target", target(folder));
		return names();
	}

	private List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (Object file : (List<?>) request.getAttribute("deletedFiles"))
			names.add(((DeletedFile) file).fileName);
		return names;
	}

	private void delete(String path) throws Exception
	{
		run("fileman.Delete", "nextState", "exec", "destName", target(path));
		// Checked here so a failed delete stops the test before any salvage is tried.
		assertTrue(messages(), messages().startsWith("success"));
	}

	@Test
	public void salvagesADeletedFile() throws Exception
	{
		for (String version : VERSIONS)
		{
			System.setProperty("fileserver.ncpVersion", version);
			write("DATA/docs/a" + version + ".txt", "contents " + version);
			delete("DATA:docs\\a" + version + ".txt");
			assertEquals("[a" + version + ".txt]", list("DATA:docs").toString());
			// The only listed entry is selected with 0.
			run("fileman.Salvage", "nextState", "doSalvage", "FileManager.Salvageable", "0");
			assertEquals("contents " + version, new String(Files.readAllBytes(disk("DATA/docs/a" + version + ".txt").toPath())));
			// The salvaged entry is gone from the list this request refreshed.
			assertEquals("[]", names().toString());
		}
	}

	@Test
	public void salvagesAFolderWithWhatItHeld() throws Exception
	{
		for (String version : VERSIONS)
		{
			System.setProperty("fileserver.ncpVersion", version);
			write("DATA/f" + version + "/a.txt", "a");
			write("DATA/f" + version + "/sub/b.txt", "b");
			delete("DATA:f" + version);
			assertEquals("[f" + version + "]", list("DATA:").toString());
			run("fileman.Salvage", "nextState", "doSalvage", "FileManager.Salvageable", "0");
			// The folder comes back with its nested contents.
			assertArrayEquals("b".getBytes(), Files.readAllBytes(disk("DATA/f" + version + "/sub/b.txt").toPath()));
			assertTrue(disk("DATA/f" + version + "/a.txt").exists());
		}
	}

	@Test
	public void purgesForGood() throws Exception
	{
		for (String version : VERSIONS)
		{
			System.setProperty("fileserver.ncpVersion", version);
			write("DATA/p" + version + "/a.txt", "a");
			delete("DATA:p" + version);
			list("DATA:");
			run("fileman.Salvage", "nextState", "doPurge", "FileManager.Salvageable", "0");
			assertEquals("[]", names().toString());
			// Deleted entries are held under .salvage at the server root, and after a purge it is
			// empty.
			assertEquals(0, disk(".salvage").list().length);
		}
	}

	@Test
	public void purgeOrSalvageWithNothingCheckedKeepsTheList() throws Exception
	{
		write("DATA/n/a.txt", "a");
		delete("DATA:n\\a.txt");
		list("DATA:n");
		// Without a FileManager.Salvageable value, neither purge nor salvage acts and the listing
		// stays.
		run("fileman.Salvage", "nextState", "doPurge");
		assertEquals("[a.txt]", names().toString());
		run("fileman.Salvage", "nextState", "doSalvage");
		assertEquals("[a.txt]", names().toString());
	}

	@Test
	public void aTakenNameIsRenamedOrOverwritten() throws Exception
	{
		for (String version : VERSIONS)
		{
			System.setProperty("fileserver.ncpVersion", version);
			write("DATA/c" + version + "/a.txt", "old");
			delete("DATA:c" + version + "\\a.txt");
			write("DATA/c" + version + "/a.txt", "new");
			list("DATA:c" + version);
			run("fileman.Salvage", "nextState", "doSalvage", "FileManager.Salvageable", "0");
			// a.txt has been written again, so salvage stops with a name conflict and shows the
			// salvage page again for a choice.
			assertTrue(messages(), messages().startsWith("error: Name conflict"));
			assertEquals("/fileman/FileManagerSalvage.jsp", response.getIncludedUrl());
			// Rename restores the old contents under b.txt and leaves the new a.txt alone.
			run("fileman.Salvage", "nextState", "continueSalvage", "dialogAction", "Rename", "newName", "b.txt");
			assertEquals("old", new String(Files.readAllBytes(disk("DATA/c" + version + "/b.txt").toPath())));

			delete("DATA:c" + version + "\\b.txt");
			list("DATA:");
			// Lists the deleted entries of a chosen folder instead of the one shown, here c3 or c2
			// while DATA: was listed.
			run("fileman.Salvage", "nextState", "selectFolder", "sessionAlive", "false", "destName", target("DATA:c" + version));
			assertEquals("[b.txt]", names().toString());
			run("fileman.Salvage", "nextState", "doSalvage", "FileManager.Salvageable", "0");
			// messages() is only the failure text here; the check is that b.txt was restored.
			assertTrue(messages(), disk("DATA/c" + version + "/b.txt").exists());
			// The only deleted a.txt is now the one holding new, so it conflicts with newer, and
			// Overwrite puts new back.
			delete("DATA:c" + version + "\\a.txt");
			write("DATA/c" + version + "/a.txt", "newer");
			list("DATA:c" + version);
			run("fileman.Salvage", "nextState", "doSalvage", "FileManager.Salvageable", "0");
			run("fileman.Salvage", "nextState", "continueSalvage", "dialogAction", "Overwrite");
			assertEquals("new", new String(Files.readAllBytes(disk("DATA/c" + version + "/a.txt").toPath())));
		}
	}
}
