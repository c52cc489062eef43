/* Stand-in for the file server client library (novell.jclient): called for each deleted entry of a folder. */
package novell.jclient;

public interface NWFileDeletedFileEnhCB
{
	int deletedFileEnhCallback(JCContext context, String fileName, long fileSize, int deleteTime, int deleteDate,
			String deletor, int volumeNumber, int directoryBase, int scanSequence);
}
