package com.novell.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import novell.jclient.JCContext;
import novell.jclient.NWFile;
import novell.jclient.NWFileDOSEntryInfo;
import novell.jclient.NWFileEntryInfo;
import novell.jclient.NWFileTrustee;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

/** The file properties book, its chooser and its four tabs. */
public class PropertyBookTest extends HostTest
{
	@After
	public void signInAsAdminAgain()
	{
		System.clearProperty("emframe.user");
	}

	private void tab(int page, String path, String... parameters) throws Exception
	{
		// Four slots more than the extra pairs, because page and target take the first two pairs
		// and run() reads the array as name, value pairs.
		String[] all = new String[parameters.length + 4];
		all[0] = "page";
		all[1] = String.valueOf(page);
		all[2] = "eDir$target";
		all[3] = target(path);
		System.arraycopy(parameters, 0, all, 4, parameters.length);
		run("fileman.PropertyBook", all);
	}

	private NWFileEntryInfo entry(String dir, String name) throws Exception
	{
		// Looks up name inside dir, so a test can check what an apply request wrote.
		return NWFile.searchForEntry(new JCContext(), dir, name, 0);
	}

	@Test
	public void withoutATargetTheChooserAsks() throws Exception
	{
		// With no target, the book hands over to the chooser with three target types and includes
		// no page of its own.
		run("fileman.PropertyBook", "nextState", "show");
		assertArrayEquals(new String[] { "Directory", "File", "Netware Volume" }, (String[]) request.getAttribute("TC.types"));
		assertEquals("selectTarget", request.getAttribute("Task.nextState"));
		assertNull(response.getIncludedUrl());
	}

	@Test
	public void informationOfAFileAppliesAttributesAndOwner() throws Exception
	{
		write("DATA/docs/a.txt", "hello");
		tab(0, "DATA:docs\\a.txt");
		assertEquals("/fileman/Information.jsp", response.getIncludedUrl());
		assertEquals("DATA:docs\\a.txt", request.getAttribute("Filename"));
		assertEquals(5, ((NWFileEntryInfo) request.getAttribute("FileEntryInfo")).size);
		// A file gets FileEntryInfo only, and DirEntryInfo is left unset.
		assertNull(request.getAttribute("DirEntryInfo"));
		tab(0, "DATA:docs\\a.txt", "apply", "true", "setAttrBit", "1", "readonly", "on", "renameInhibit", "on", "doNotCompress", "on",
				"setOwner", "1", "ownerName", "bob.example");
		assertEquals(0x8020001, entry("DATA:docs", "a.txt").attributes);
		assertEquals("bob.example", entry("DATA:docs", "a.txt").owner);
		// An unknown owner is refused with a message, and the earlier owner stays.
		tab(0, "DATA:docs\\a.txt", "apply", "true", "setOwner", "1", "ownerName", "nobody.example");
		assertTrue(messages(), messages().contains("The user does not exist."));
		assertEquals("bob.example", entry("DATA:docs", "a.txt").owner);
	}

	@Test
	public void informationOfAFolderSetsItsSpaceLimit() throws Exception
	{
		write("DATA/docs/a.txt", "hello");
		tab(0, "DATA:docs");
		assertEquals(Boolean.FALSE, request.getAttribute("quotaSet"));
		// The figures follow 4 KB limit units: 2 MB is 2048 KB and 2048 / 4 = 512, the enhanced
		// limit read back; under NCP version 1 below, 1 MB gives 256 through the older call.
		tab(0, "DATA:docs", "apply", "true", "setQuota", "1", "sizeRestricted", "true", "restrictSize", "2", "quotaUnit", "MB");
		assertEquals(Boolean.TRUE, request.getAttribute("quotaSet"));
		assertEquals("2.00", request.getAttribute("size"));
		assertEquals("MB", request.getAttribute("sizeString"));
		// The five-byte file is reported as 4.00 KB used.
		assertEquals("4.00", request.getAttribute("UsedSpace"));
		assertEquals("KB", request.getAttribute("UsedSpaceUnit"));
		assertEquals(512, NWFile.getDirSpaceRestrictionEnh(new JCContext(), "DATA:docs").diskSpaceLimitEnh);

		System.setProperty("fileserver.ncpVersion", "1");
		tab(0, "DATA:docs", "apply", "true", "setQuota", "1", "sizeRestricted", "true", "restrictSize", "1", "quotaUnit", "MB");
		assertEquals(256, NWFile.getDirSpaceRestriction(new JCContext(), "DATA:docs").diskSpaceLimit);
		assertEquals("1.00", request.getAttribute("size"));
		// setQuota without sizeRestricted removes the limit.
		tab(0, "DATA:docs", "apply", "true", "setQuota", "1");
		assertEquals(Boolean.FALSE, request.getAttribute("quotaSet"));
		// A size that is not a number is refused with a message.
		tab(0, "DATA:docs", "apply", "true", "setQuota", "1", "sizeRestricted", "true", "restrictSize", "two", "quotaUnit", "MB");
		assertTrue(messages(), messages().contains("The size is not a number."));
	}

	@Test
	public void trusteesAreAddedChangedRemovedAndFiltered() throws Exception
	{
		write("DATA/docs/a.txt", "a");
		tab(1, "DATA:docs\\a.txt");
		assertEquals(Boolean.TRUE, request.getAttribute("isSupervisor"));
		// trustees names bob, and each right box carries the DN it applies to, so Read with
		// Filescan gives 0x41; the filter boxes set the same 0x41 as the entry's inherited rights
		// mask.
		tab(1, "DATA:docs\\a.txt", "apply", "true", "trusteePage", "1", "trustees", "bob.example", "Read", "bob.example", "Filescan", "bob.example",
				"setInheritBit", "1", "filterRead", "on", "filterFileScan", "on");
		List<?> trustees = (List<?>) request.getAttribute("trustees");
		assertEquals("bob.example", ((NWFileTrustee) trustees.get(0)).DN);
		assertEquals(0x41, ((NWFileTrustee) trustees.get(0)).rights);
		assertEquals(0x41, entry("DATA:docs", "a.txt").inheritedRightsMask);

		// Listing both trustees replaces bob's rights with Write alone (0x2) and gives carol
		// Supervisor (0x100), in the order given.
		tab(1, "DATA:docs\\a.txt", "apply", "true", "trusteePage", "1", "trustees", "bob.example", "trustees", "CN=carol.O=example",
				"Write", "bob.example", "Supervisor", "CN=carol.O=example");
		trustees = (List<?>) request.getAttribute("trustees");
		assertEquals(2, trustees.size());
		assertEquals(0x2, ((NWFileTrustee) trustees.get(0)).rights);
		assertEquals(0x100, ((NWFileTrustee) trustees.get(1)).rights);

		// Sending carol alone leaves a single trustee in the list.
		tab(1, "DATA:docs\\a.txt", "apply", "true", "trusteePage", "1", "trustees", "carol.example", "Supervisor", "carol.example");
		assertEquals(1, ((List<?>) request.getAttribute("trustees")).size());
		// Naming an unknown user fails the apply with an error message.
		tab(1, "DATA:docs\\a.txt", "apply", "true", "trusteePage", "1", "trustees", "carol.example", "trustees", "nobody.example");
		assertTrue(messages(), messages().startsWith("error: The operation failed"));

		// Signed in as bob, the trustees tab no longer marks the user a supervisor.
		System.setProperty("emframe.user", "bob.example");
		tab(1, "DATA:docs\\a.txt");
		assertEquals(Boolean.FALSE, request.getAttribute("isSupervisor"));
	}

	@Test
	public void effectiveRightsFollowGroupsFiltersAndSupervisors() throws Exception
	{
		write("DATA/docs/sub/a.txt", "a");
		// staff gets 0x41 on docs and carol 0x2 on sub; the inheritance mask of 0x1 set on sub
		// then cuts what passes down from docs.
		grant("DATA:docs", "staff.example", 0x41);
		grant("DATA:docs\\sub", "carol.example", 0x2);
		NWFileDOSEntryInfo filter = new NWFileDOSEntryInfo(0x1000);
		filter.inheritanceGrantMask = 0x1;
		NWFile.modifyDOSEntryInformation(new JCContext(), "DATA:docs\\sub", filter);
		tab(2, "DATA:docs\\sub\\a.txt");
		NSSEffectiveRights[] rights = (NSSEffectiveRights[]) request.getAttribute("NSSEffectiveRightsList");
		// Four rows are expected in DN order; bob and staff come out as 1, and carol as 3, her own
		// 0x2 with 0x1 added.
		assertEquals(4, rights.length);
		assertEquals("admin.example 507, bob.example 1, carol.example 3, staff.example 1",
				rights[0].trusteeDN + " " + rights[0].trusteeRights + ", " + rights[1].trusteeDN + " " + rights[1].trusteeRights + ", "
						+ rights[2].trusteeDN + " " + rights[2].trusteeRights + ", " + rights[3].trusteeDN + " " + rights[3].trusteeRights);
	}

	@Test
	public void inheritedRightsOfTheSignedInUserOrAnother() throws Exception
	{
		write("DATA/docs/a.txt", "a");
		grant("DATA:docs", "staff.example", 0x41);
		tab(3, "DATA:docs\\a.txt");
		// Without a trusteeDN parameter, the tab reports on the signed-in account, with the tree
		// name appended.
		assertEquals("admin.example.NETSTORAGE_TREE", request.getAttribute("trusteeDN"));
		Document doc = (Document) request.getAttribute("inheritDoc");
		// For this account, the effectiveRights element is expected to hold eight child elements.
		assertEquals(8, doc.getElementsByTagName("effectiveRights").item(0).getChildNodes().getLength());
		tab(3, "DATA:docs\\a.txt", "trusteeDN", "bob.example");
		doc = (Document) request.getAttribute("inheritDoc");
		// For bob the effective rights come out as read and fileScan only.
		assertEquals("<read/><fileScan/>", children(doc));
	}

	private static String children(Document doc)
	{
		StringBuilder names = new StringBuilder();
		// Walks the direct children of the first effectiveRights element and writes each as an
		// empty tag, so the whole set compares as one string.
		for (org.w3c.dom.Node node = doc.getElementsByTagName("effectiveRights").item(0).getFirstChild(); node != null; node = node.getNextSibling())
			names.append('<').append(node.getNodeName()).append("/>");
		return names.toString();
	}
}
