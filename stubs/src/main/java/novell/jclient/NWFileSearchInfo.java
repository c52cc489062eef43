/* Stand-in for the file server client library (novell.jclient): one entry found by searchToCB. */
package novell.jclient;

public class NWFileSearchInfo
{
	public String name;
	public int attributes;
}
