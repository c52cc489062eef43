/* Stand-in for the file server client library (novell.jclient): names the attribute that readEntry reads. */
package novell.jclient;

public class JCReadFilter
{
	final String attributeName;

	public JCReadFilter(boolean typesOnly, Object syntaxes, String attributeName)
	{
		this.attributeName = attributeName;
	}
}
