/* Stand-in for the file server client library (novell.jclient): a deleted entry to recover or purge, with the name to recover it under. */
package novell.jclient;

public class NWSalvageableFile
{
	public long scanSequence;
	public String newName;

	public NWSalvageableFile(long scanSequence, short count, String newName)
	{
		this.scanSequence = scanSequence;
		this.newName = newName;
	}

	public String toString()
	{
		return "NWSalvageableFile{" + scanSequence + ", " + newName + "}";
	}
}
