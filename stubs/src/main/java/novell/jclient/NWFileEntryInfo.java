/* Stand-in for the file server client library (novell.jclient): an entry's information; attributes is the whole word (attributes, mode and extended attributes). */
package novell.jclient;

public class NWFileEntryInfo
{
	public String name;
	public long size;
	public long attributes;
	public String owner;
	public int creationDate;
	public int creationTime;
	public int modifyDate;
	public int modifyTime;
	public int inheritedRightsMask;
}
