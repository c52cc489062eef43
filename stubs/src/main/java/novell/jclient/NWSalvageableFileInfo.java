/* Stand-in for the file server client library (novell.jclient): a deleted entry as the v3 scan reports it. */
package novell.jclient;

public class NWSalvageableFileInfo
{
	public String fileName;
	public long fileSize;
	public int deleteTime;
	public int deleteDate;
	public String deletor;
	public long scanSequence;

	public String toString()
	{
		return "NWSalvageableFileInfo{" + fileName + ", " + scanSequence + "}";
	}
}
