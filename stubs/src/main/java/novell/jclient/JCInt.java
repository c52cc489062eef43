/* Stand-in for the file server client library (novell.jclient): an int the library fills in. */
package novell.jclient;

public class JCInt
{
	int value;

	public int intValue()
	{
		return value;
	}
}
