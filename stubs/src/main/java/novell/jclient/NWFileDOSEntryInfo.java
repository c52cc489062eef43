/* Stand-in for the file server client library (novell.jclient): the fields modifyDOSEntryInformation writes, chosen by modifyDOSInfoMask. */
package novell.jclient;

public class NWFileDOSEntryInfo
{
	public int modifyDOSInfoMask;
	public int fileAttributes;
	public int fileMode;
	public int fileXAttributes;
	public String creator;
	public short creationDate;
	public short creationTime;
	public short inheritanceGrantMask;
	public short inheritanceRevokeMask;
	public int maximumSpace;
	public long maximumSpaceEnh;

	public NWFileDOSEntryInfo(int mask)
	{
		modifyDOSInfoMask = mask;
	}
}
