/* Stand-in for the file server client library (novell.jclient): a network address; every address reaches the one server on this machine. */
package novell.jclient;

public class JCNetworkAddress
{
	public JCNetworkAddress(int type, String address, long port)
	{
	}
}
