/* Stand-in for the file server client library (novell.jclient): an entry's attributes word, written back by setDirectoryEntry. */
package novell.jclient;

public class NWFileDirectoryEntryInfo
{
	public int changeBits;
	public int attributes;
}
