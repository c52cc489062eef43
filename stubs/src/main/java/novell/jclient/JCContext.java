/* Stand-in for the file server client library (novell.jclient): a connection to the tree and to the one
 * server it holds, which runs on this machine, so any network address reaches it. The server keeps count of
 * the connections that are open (until the context is freed) and of those that are licensed. */
package novell.jclient;

import com.novell.admin.ns.nds.Tree;
import com.novell.emframe.dev.D;

import java.util.HashSet;
import java.util.Set;

public class JCContext
{
	private static int connections = 0;
	private static final Set<Integer> open = new HashSet<Integer>();
	private static final Set<Integer> licensed = new HashSet<Integer>();

	String identity;
	private String resolved;
	private String server;
	private int connection;

	public void connect(long flags, JCNetworkAddress address) throws JCException
	{
		server = Tree.get().getServer();
		open();
	}

	/** A new connection in place of the one the context had. */
	private void open()
	{
		synchronized (JCContext.class)
		{
			open.remove(connection);
			licensed.remove(connection);
			connection = ++connections;
			open.add(connection);
		}
	}

	/** The connections to the server that are open now. */
	public static synchronized int openConnections()
	{
		return open.size();
	}

	/** The connections that are licensed now. */
	public static synchronized int licensedConnections()
	{
		return licensed.size();
	}

	public void connect(String serverName) throws JCException
	{
		String found = Tree.get().find(serverName);
		if (found == null || !"NCP Server".equals(Tree.get().typeOf(found)))
			throw new JCException(-601);
		server = found;
		open();
	}

	public void resolve(int flags, String name) throws JCException
	{
		String found = Tree.get().find(name);
		if (found == null)
			throw new JCException(-601);
		resolved = found;
	}

	String getResolved()
	{
		return resolved;
	}

	/** Signs in as the resolved user; the stand-in takes any password. */
	public void login(String password) throws JCException
	{
		if (resolved == null || !"User".equals(Tree.get().typeOf(resolved)))
			throw new JCException(-601);
		identity = resolved;
	}

	public void authenticate() throws JCException
	{
		if (identity == null)
			throw new JCException(-601);
	}

	public JCContext duplicate(long flags) throws JCException
	{
		JCContext copy = new JCContext();
		copy.identity = identity;
		copy.resolved = resolved;
		copy.server = server;
		copy.connection = connection;
		return copy;
	}

	public void setFlags(int flags, int mask) throws JCException
	{
	}

	public void sendEncryptedClientId(JCInt clientId) throws JCException
	{
	}

	public String getServerName() throws JCException
	{
		return server != null ? server : Tree.get().getServer();
	}

	public String getIdentityName() throws JCException
	{
		return identity;
	}

	public String getCompatInfo(JCLong dsBuildNumber) throws JCException
	{
		return Tree.get().getTreeName();
	}

	public void licenseConnection() throws JCException
	{
		synchronized (JCContext.class)
		{
			licensed.add(connection);
			D.log("connection " + connection + " licensed; licensed connections: " + licensed.size());
		}
	}

	public void unlicenseConnection() throws JCException
	{
		synchronized (JCContext.class)
		{
			licensed.remove(connection);
			D.log("connection " + connection + " unlicensed; licensed connections: " + licensed.size());
		}
	}

	public void logout() throws JCException
	{
		identity = null;
	}

	/** Closes the context's connection. */
	public void free() throws JCException
	{
		synchronized (JCContext.class)
		{
			open.remove(connection);
			licensed.remove(connection);
			D.log("connection " + connection + " closed; open connections: " + open.size());
		}
	}

	public void getRemoteInfo(JCInt connectionNumber, JCInt task) throws JCException
	{
		connectionNumber.value = connection;
	}
}
