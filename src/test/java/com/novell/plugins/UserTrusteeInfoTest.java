/*
 * Tests the page that lists one user's or group's trustee assignments on a volume. Assignments are
 * set up with grant() and read back with getTrusteesToCB. The page's rows come as a JSON string in
 * the trusteeFiles attribute, and changes go back as rows marked new, modified or deleted in
 * trusteeFilesJson. The last test round-trips a bean through JsonParser, apart from the page.
 */
package com.novell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import novell.jclient.JCContext;
import novell.jclient.NWFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** A user's or group's trustee assignments on a volume. */
public class UserTrusteeInfoTest extends HostTest
{
	/**
	 * The target of the DATA volume root, which the page reports as its target.
	 */
	private static final String VOLUME = target("DATA:");

	private static Map<String, Short> trustees(String path) throws Exception
	{
		// A TreeMap keeps the DNs sorted, so toString gives a stable string to compare.
		Map<String, Short> found = new java.util.TreeMap<String, Short>();
		NWFile.getTrusteesToCB(new JCContext(), path, (short) 0, (jcc, id, dn, rights) -> {
			found.put(dn, rights);
			return 0;
		});
		return found;
	}

	/** The rows the page got, as "file trustee type rights editable" lines. */
	private String rows()
	{
		StringBuilder text = new StringBuilder();
		// The rows sit in an array under the bean's key inside the JSON text.
		JSONArray rows = new JSONObject((String) request.getAttribute("trusteeFiles")).getJSONArray("com_novell_plugins_TrusteeInfoBean");
		for (int i = 0; i < rows.length(); i++)
		{
			JSONObject row = rows.getJSONObject(i);
			text.append(row.getString("FileName")).append(' ').append(row.getString("TrusteeName")).append(' ').append(row.getString("FileType")).append(' ');
			// One letter per right in this fixed order, with a dash where it is false; 0x41 comes
			// out as -R----F- and 0x3 as -RW-----.
			for (String right : new String[] { "S", "R", "W", "C", "E", "M", "F", "A" })
				text.append(row.getBoolean(right) ? right : "-");
			text.append(row.getBoolean("Editable") ? " editable\n" : "\n");
		}
		return text.toString();
	}

	private static String row(String file, boolean newEntry, boolean modified, boolean deleted, String rights)
	{
		// Builds a row for bob as a User on a File, editable, with the three entry flags the apply
		// request reads.
		JSONObject row = new JSONObject().put("FileName", file).put("TrusteeName", "bob.example").put("TrusteeType", "User")
				.put("FileType", "File").put("Editable", true).put("NewEntry", newEntry).put("ModifiedEntry", modified).put("DeletedEntry", deleted);
		for (String right : new String[] { "S", "R", "W", "C", "E", "M", "F", "A" })
			row.put(right, rights.contains(right));
		return row.toString();
	}

	@Test
	public void listsTheUsersAndItsGroupsAssignmentsOnTheVolumeItWasLastIn() throws Exception
	{
		write("DATA/docs/a.txt", "a");
		grant("DATA:docs\\a.txt", "bob.example", 0x41);
		grant("DATA:docs", "staff.example", 0x3);
		// Opening the property book on a.txt first leaves its volume behind, so the trustee page
		// opened without volName falls back to DATA:.
		run("fileman.PropertyBook", "eDir$target", target("DATA:docs\\a.txt"));
		run("fileman.UserTrusteeInfoBook", "nextState", "show", "eDir$target", "bob.example");
		assertEquals(VOLUME, request.getAttribute("target"));
		// bob's own assignment is editable, while the staff assignment on the folder is listed but
		// not editable.
		assertEquals("DATA:docs\\a.txt bob.example File -R----F- editable\nDATA:docs staff.example Directory -RW-----\n", rows());
	}

	@Test
	public void addsChangesAndRemovesAssignments() throws Exception
	{
		write("DATA/docs/a.txt", "a");
		write("DATA/docs/b.txt", "b");
		write("DATA/docs/c.txt", "c");
		grant("DATA:docs\\a.txt", "bob.example", 0x41);
		grant("DATA:docs\\c.txt", "bob.example", 0x1);
		run("fileman.UserTrusteeInfoBook", "eDir$target", "bob.example", "volName", VOLUME);

		// The same values go in the query string and in the parameters, because the mock request
		// does not turn a query string into parameters.
		String query = "taskId=fileman.UserTrusteeInfoBook&eDir$target=bob.example&volName=" + URLEncoder.encode(VOLUME, "UTF-8")
				+ "&hasNewFiles=true&newFiles=" + URLEncoder.encode("DATA:docs\\b.txt", "UTF-8") + "&trustees=x";
		MockHttpServletRequest get = new MockHttpServletRequest(servletContext, "GET", "/");
		get.setQueryString(query);
		run(get, "fileman.UserTrusteeInfoBook", "eDir$target", "bob.example", "volName", VOLUME, "hasNewFiles", "true",
				"newFiles", "DATA:docs\\b.txt", "trustees", "x");
		// Only the newly named b.txt is listed, with R and F ticked and editable.
		assertEquals("DATA:docs\\b.txt bob.example File -R----F- editable\n", rows());

		String json = "{\"com_novell_plugins_TrusteeInfoBean\":[" + row("DATA:docs\\b.txt", true, false, false, "RF") + ","
				+ row("DATA:docs\\a.txt", false, true, false, "RWF") + "," + row("DATA:docs\\c.txt", false, false, true, "R") + "]}";
		// Each row's rights are applied: the new b.txt gets R and F (65), the modified a.txt R, W
		// and F (67), and the deleted row takes bob off c.txt.
		run("fileman.UserTrusteeInfoBook", "eDir$target", "bob.example", "volName", VOLUME, "apply", "true", "trusteePage", "true",
				"trusteeFilesJson", json, "trustees", VOLUME, "hasRemoveTrustee", "true", "allTrusteeDataJson", json);
		assertEquals("{bob.example=67}", trustees("DATA:docs\\a.txt").toString());
		assertEquals("{bob.example=65}", trustees("DATA:docs\\b.txt").toString());
		assertEquals("{}", trustees("DATA:docs\\c.txt").toString());
		// The list shown afterwards leaves out c.txt.
		assertEquals("DATA:docs\\a.txt bob.example File -RW---F- editable\nDATA:docs\\b.txt bob.example File -R----F- editable\n", rows());
	}

	@Test
	public void malformedTrusteeDataShowsTheJsonError() throws Exception
	{
		run("fileman.UserTrusteeInfoBook", "eDir$target", "bob.example", "volName", VOLUME);
		// The text in trusteeFilesJson is not JSON, so the apply stops with an error message.
		run("fileman.UserTrusteeInfoBook", "eDir$target", "bob.example", "volName", VOLUME, "apply", "true", "trusteePage", "true",
				"trusteeFilesJson", "{not json", "trustees", VOLUME, "hasRemoveTrustee", "true");
		assertTrue(messages(), messages().startsWith("error: The trustee data could not be read"));
	}

	/** A bean with a long and a double property. */
	public static class Sized
	{
		/**
		 * A long and a double are the two property types the round-trip test below checks.
		 */
		private long size;
		private double ratio;

		public long getSize()
		{
			return size;
		}

		public void setSize(long size)
		{
			this.size = size;
		}

		public double getRatio()
		{
			return ratio;
		}

		public void setRatio(double ratio)
		{
			this.ratio = ratio;
		}
	}

	@Test
	public void longAndDoublePropertiesComeBackFromJson() throws Exception
	{
		Sized bean = new Sized();
		bean.setSize(5);
		bean.setRatio(2);
		// Serializes a one-bean list of Sized, then builds the beans again from that string alone.
		String json = new JsonParser(Collections.<Object>singletonList(bean), Sized.class).toString();
		Sized back = (Sized) new JsonParser(json).getBeanList().get(0);
		assertEquals(5, back.getSize());
		// Both properties come back; a delta of 0 requires exactly 2.0.
		assertEquals(2.0, back.getRatio(), 0);
	}
}
