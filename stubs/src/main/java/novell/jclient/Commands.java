/* Stand-in for the file server (novell.jclient): the command file _admin:Manage_NSS\files.cmd, which answers
 * the XML request written to it with an XML reply computed from the server's trustees, groups, filters and
 * supervisors. */
package novell.jclient;

import com.novell.admin.ns.nds.Tree;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

final class Commands
{
	private static final String[] RIGHT_NAMES = { "supervisor", "read", "write", "create", "erase", "modify", "fileScan", "accessControl" };
	private static final int[] RIGHT_BITS = { 0x100, 0x1, 0x2, 0x8, 0x10, 0x80, 0x40, 0x20 };

	private final FileServer server;

	Commands(FileServer server)
	{
		this.server = server;
	}

	String answer(String request)
	{
		StringBuilder reply = new StringBuilder("<nssReply><fileInfo>");
		try
		{
			Document doc = parseRequest(request);
			String file = doc.getElementsByTagName("fileName").item(0).getTextContent();
			if (doc.getElementsByTagName("getAllEffectiveRights").getLength() > 0)
			{
				reply.append("<allAccessRights>");
				for (String type : new String[] { "User", "Group" })
					for (String object : Tree.get().objects(type))
					{
						int rights = server.effectiveRights(object, file);
						if (rights != 0)
							reply.append("<accessRights><name>").append(escape(Tree.get().typedName(object)))
									.append("</name><id>").append(id(object)).append("</id>")
									.append(rights(rights)).append("</accessRights>");
					}
				reply.append("</allAccessRights>");
			}
			else if (doc.getElementsByTagName("getInheritedRightsForUser").getLength() > 0)
			{
				String name = doc.getElementsByTagName("name").item(0).getTextContent();
				int rights = server.effectiveRights(name, file);
				reply.append("<inheritedRightsForUser><name>").append(escape(FileServer.object(name)))
						.append("</name><effectiveRights>").append(rights(rights).replaceAll("</?rights>", ""))
						.append("</effectiveRights></inheritedRightsForUser>");
			}
			// When the request holds neither getAllEffectiveRights nor getInheritedRightsForUser,
			// this stub still answers with an empty fileInfo and result 0, whereas the NSS
			// management file on a real server handles further file requests.
			reply.append("<result value=\"0\"/>");
		}
		catch (JCException e)
		{
			reply.append("<result value=\"").append(e.getErrorCode()).append("\"/>");
		}
		catch (Exception e)
		{
			reply.append("<result value=\"-1\"/>");
		}
		return reply.append("</fileInfo></nssReply>").toString();
	}

	private static String rights(int rights)
	{
		StringBuilder flags = new StringBuilder("<rights>");
		for (int i = 0; i < RIGHT_BITS.length; i++)
			if ((rights & RIGHT_BITS[i]) != 0)
				flags.append('<').append(RIGHT_NAMES[i]).append("/>");
		return flags.append("</rights>").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A stable id of an object, for the command file's replies. */
	private static String id(String object)
	{
		return UUID.nameUUIDFromBytes(object.getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static Document parseRequest(String request) throws Exception
	{
		int start = request.indexOf("<fileRequest");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.substring(Math.max(start, 0)).getBytes(StandardCharsets.UTF_8)));
	}
}
