/* Stand-in for the file server client library (novell.jclient): a long the library fills in. */
package novell.jclient;

public class JCLong
{
	long value;

	public JCLong(long value)
	{
		this.value = value;
	}
}
