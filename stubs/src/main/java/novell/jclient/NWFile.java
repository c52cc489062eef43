/* Stand-in for the file server client library (novell.jclient): the file calls, each carried out by the
 * stand-in server (FileServer) on this machine. */
package novell.jclient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends each file call to the single FileServer object on this machine instead of to a real file
 * server, and fills the library's result types from what it answers. Search-attribute, access and
 * flag arguments are ignored here, so unlike the library no call narrows its matches by hidden or
 * system attributes.
 */
public class NWFile
{
	public static NWFileServerInfo getFileServerInformation(JCContext context) throws JCException
	{
		NWFileServerInfo info = new NWFileServerInfo();
		info.NCPEngineVersion = FileServer.get().ncpEngineVersion();
		return info;
	}

	public static int open(JCContext context, String path, byte mode, short searchAttributes, int createAttributes,
			short access) throws JCException
	{
		return FileServer.get().open(context, path, mode, createAttributes);
	}

	public static void close(JCContext context, int handle) throws JCException
	{
		FileServer.get().close(handle);
	}

	public static void flush(JCContext context, int handle) throws JCException
	{
		// This stub's flush writes nothing out and only looks up the handle's size, whereas the
		// library's flush commits the file's buffered data to the server.
		FileServer.get().size(handle);
	}

	public static int read(JCContext context, int handle, long offset, byte[] buffer, int length) throws JCException
	{
		return FileServer.get().read(handle, offset, buffer, length);
	}

	public static void write(JCContext context, int handle, long offset, byte[] buffer, int length) throws JCException
	{
		FileServer.get().write(handle, offset, buffer, length);
	}

	public static int getSize(JCContext context, int handle) throws JCException
	{
		return FileServer.get().size(handle);
	}

	public static NWFileEntryInfo searchForEntry(JCContext context, String dir, String name, int searchAttributes)
			throws JCException
	{
		return FileServer.get().entryInfo(dir, name);
	}

	public static void searchToCB(JCContext context, String pattern, short searchAttributes, NWFileSearchCB callback)
			throws JCException
	{
		FileServer.get().search(context, pattern, callback);
	}

	public static NWFileDirectoryEntryInfo getDirectoryEntry(JCContext context, String path) throws JCException
	{
		NWFileDirectoryEntryInfo info = new NWFileDirectoryEntryInfo();
		info.attributes = (int) FileServer.get().entryInfo(path, "").attributes;
		return info;
	}

	public static void setDirectoryEntry(JCContext context, String path, NWFileDirectoryEntryInfo info) throws JCException
	{
		if ((info.changeBits & 2) != 0)
			FileServer.get().setAttributes(path, info.attributes);
	}

	public static void modifyDOSEntryInformation(JCContext context, String path, NWFileDOSEntryInfo info)
			throws JCException
	{
		FileServer.get().modify(path, info);
	}

	public static NWFileRestriction getDirSpaceRestriction(JCContext context, String path) throws JCException
	{
		return FileServer.get().restriction(path);
	}

	public static NWFileRestriction getDirSpaceRestrictionEnh(JCContext context, String path) throws JCException
	{
		return FileServer.get().restriction(path);
	}

	public static void rename(JCContext context, String source, String destination, short searchAttributes)
			throws JCException
	{
		FileServer.get().rename(source, destination);
	}

	public static void delete(JCContext context, String path, short searchAttributes) throws JCException
	{
		FileServer.get().delete(context, path);
	}

	public static void getTrusteesToCB(JCContext context, String path, short searchAttributes, NWFileTrusteeCB callback)
			throws JCException
	{
		int entryID = 0;
		for (Map.Entry<String, Short> trustee : FileServer.get().trustees(path).entrySet())
			if (callback.trusteeCallback(context, ++entryID, trustee.getKey(), trustee.getValue()) != 0)
				break;
	}

	public static void addTrustees(JCContext context, String path, short searchAttributes, NWFileTrustee[] trustees)
			throws JCException
	{
		FileServer.get().addTrustees(path, trustees);
	}

	public static void deleteTrustees(JCContext context, String path, NWFileTrustee[] trustees) throws JCException
	{
		FileServer.get().deleteTrustees(path, trustees);
	}

	public static void scanTrusteePathsCB(JCContext context, String volume, String trusteeDN,
			NWFileScanTrusteePathsCB callback) throws JCException
	{
		String trustee = FileServer.object(trusteeDN);
		for (Map.Entry<String, Short> path : FileServer.get().trusteePaths(volume, trustee).entrySet())
			if (callback.scanTrusteePathsCallback(context, trustee, path.getKey(), path.getValue()) != 0)
				break;
	}

	public static int getObjectEffectiveRights(JCContext context, String objectDN, String dir, String name)
			throws JCException
	{
		return FileServer.get().effectiveRights(objectDN, FileServer.get().parse(dir).child(name).key());
	}

	public static void scanSalvageableFilesEnhToCB(JCContext context, String path, NWFileDeletedFileEnhCB callback)
			throws JCException
	{
		for (FileServer.Deleted entry : FileServer.get().deletedIn(path))
			if (callback.deletedFileEnhCallback(context, entry.name, entry.size, entry.deleteTime, entry.deleteDate,
					entry.deletor, entry.volumeNumber, entry.directoryBase, entry.sequence) != 0)
				break;
	}

	public static void scanSalvageableFilesEnhToCBv3(JCContext context, String path, NWFileDeletedFileCBIDv3 callback)
			throws JCException
	{
		List<FileServer.Deleted> entries = FileServer.get().deletedIn(path);
		List<NWSalvageableFileInfo> infos = new ArrayList<NWSalvageableFileInfo>();
		for (FileServer.Deleted entry : entries)
		{
			NWSalvageableFileInfo info = new NWSalvageableFileInfo();
			info.fileName = entry.name;
			info.fileSize = entry.size;
			info.deleteTime = entry.deleteTime;
			info.deleteDate = entry.deleteDate;
			info.deletor = entry.deletor;
			info.scanSequence = entry.sequence;
			infos.add(info);
		}
		if (!entries.isEmpty())
			callback.deletedFileEnhCallbackv3(context, entries.get(0).volumeNumber, entries.get(0).directoryBase,
					infos.size(), infos.toArray(new NWSalvageableFileInfo[0]));
	}

	public static void recoverSalvageableFile(JCContext context, int sequence, int volumeNumber, int directoryBase,
			String newName) throws JCException
	{
		FileServer.get().recover(volumeNumber, directoryBase, sequence, newName);
	}

	public static void recoverSalvageableFilev3(JCContext context, int volumeNumber, int directoryBase, int count,
			NWSalvageableFile[] files, NWFileResponse[] responses) throws JCException
	{
		for (int i = 0; i < count; i++)
		{
			NWSalvageableFile file = files[i];
			responses[i].errorCode = respond(() -> FileServer.get().recover(volumeNumber, directoryBase,
					file.scanSequence, file.newName));
		}
	}

	public static void purgeSalvageableFile(JCContext context, int sequence, int volumeNumber, int directoryBase)
			throws JCException
	{
		FileServer.get().purge(volumeNumber, directoryBase, sequence);
	}

	public static void purgeSalvageableFilev3(JCContext context, int volumeNumber, int directoryBase, int count,
			NWSalvageableFile[] files, NWFileResponse[] responses) throws JCException
	{
		for (int i = 0; i < count; i++)
		{
			NWSalvageableFile file = files[i];
			responses[i].errorCode = respond(() -> FileServer.get().purge(volumeNumber, directoryBase, file.scanSequence));
		}
	}

	private interface Call
	{
		void run() throws JCException;
	}

	/** A v3 response's error code: 0, or the positive code of the error. */
	private static int respond(Call call)
	{
		try
		{
			call.run();
			return 0;
		}
		catch (JCException e)
		{
			return -e.getErrorCode();
		}
	}
}
