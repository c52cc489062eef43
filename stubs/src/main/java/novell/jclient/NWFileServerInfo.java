/* Stand-in for the file server client library (novell.jclient): what getFileServerInformation reports. */
package novell.jclient;

public class NWFileServerInfo
{
	public int NCPEngineVersion;
}
