/* Stand-in for the file server client library (novell.jclient): a directory name value. */
package novell.jclient;

public class JCDistnameValue extends JCValue
{
	private final String distname;

	public JCDistnameValue(String distname)
	{
		this.distname = distname;
	}

	public String getDistname()
	{
		return distname;
	}
}
