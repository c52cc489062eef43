/* Stand-in for the file server client library (novell.jclient): a trustee and its rights. */
package novell.jclient;

public class NWFileTrustee
{
	public String DN;
	public short rights;
	public int entryID;

	public NWFileTrustee(String DN)
	{
		this.DN = DN;
	}

	public NWFileTrustee(String DN, short rights)
	{
		this.DN = DN;
		this.rights = rights;
	}
}
