/* Stand-in for the file server client library (novell.jclient): a folder's space limit and use, in 4 KB blocks. */
package novell.jclient;

public class NWFileRestriction
{
	public int diskSpaceLimit;
	public int spaceInUse;
	public long diskSpaceLimitEnh;
	public long spaceInUseEnh;
}
