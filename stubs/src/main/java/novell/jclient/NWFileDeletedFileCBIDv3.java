/* Stand-in for the file server client library (novell.jclient): called with the deleted entries of a folder (v3). */
package novell.jclient;

public interface NWFileDeletedFileCBIDv3
{
	int deletedFileEnhCallbackv3(JCContext context, int volumeNumber, int directoryBase, int numberOfFiles,
			NWSalvageableFileInfo[] fileObjects);
}
