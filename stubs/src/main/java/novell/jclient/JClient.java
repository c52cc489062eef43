/* Stand-in for the file server client library (novell.jclient): reads attributes of directory objects. */
package novell.jclient;

import com.novell.admin.ns.nds.Tree;

public class JClient
{
	public static void initialize()
	{
	}

	/** Reads the filter's attribute of the object the context resolved; only Host Server is held. */
	public static JCValue[] readEntry(JCContext context, long flags, JCReadFilter filter) throws JCException
	{
		String hostServer = Tree.get().hostServer(String.valueOf(context.getResolved()));
		if (!"Host Server".equals(filter.attributeName) || hostServer == null)
			return new JCValue[0];
		return new JCValue[] { new JCDistnameValue(hostServer) };
	}
}
