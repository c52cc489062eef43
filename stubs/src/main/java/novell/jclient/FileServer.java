/* Stand-in for the file server that the client library (novell.jclient) talks to: the one server of the
 * tree, on this machine. Each volume is a folder under the root folder that the setting fileserver.root
 * names (default target/fileserver); metadata (attributes, owner, dates, trustees, inherited rights filters,
 * space limits, deleted entries) lives in memory for the life of the JVM, and deleted entries' contents in
 * the folder .salvage beside the volumes until purged. The NCP engine version it reports comes from the
 * setting fileserver.ncpVersion (default 3). */
package novell.jclient;

import com.novell.admin.ns.nds.Tree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileServer
{
	static final int ALL_RIGHTS = 0x1FB;
	static final int SUPERVISOR = 0x100;
	static final long NO_LIMIT = Long.MAX_VALUE;
	static final String COMMAND_FILE = "_admin:manage_nss\\files.cmd";

	private static FileServer current;

	private final File root;
	private final File salvage;
	private final Map<String, Meta> meta = new HashMap<String, Meta>();
	private final List<Deleted> deleted = new ArrayList<Deleted>();
	private final Map<String, Integer> directoryBases = new HashMap<String, Integer>();
	private final Map<Integer, Handle> handles = new HashMap<Integer, Handle>();
	private int nextSequence = 1;
	private int nextHandle = 1;

	/** What the server keeps for an entry beside its contents. */
	static final class Meta
	{
		int attributes;
		String owner;
		int creationDate = -1;
		int creationTime;
		int filter = ALL_RIGHTS;
		long limit = NO_LIMIT;
		final Map<String, Short> trustees = new LinkedHashMap<String, Short>();
	}

	/** A deleted file or folder, salvageable until purged. */
	static final class Deleted
	{
		String parent;
		String name;
		boolean folder;
		long size;
		int deleteDate;
		int deleteTime;
		String deletor;
		int volumeNumber;
		int directoryBase;
		int sequence;
		Meta meta;
		File contents;

		/** The key the entry had before it was deleted. */
		String key()
		{
			return parent.endsWith(":") ? parent + name.toLowerCase() : parent + "\\" + name.toLowerCase();
		}
	}

	/** An open file, or the command file with the request written to it and its reply. */
	static final class Handle
	{
		File file;
		Location location;
		ByteArrayOutputStream request;
		byte[] reply;
	}

	/** A path on a volume: VOL:dir\name, also VOL:, VOL:\ and VOL:dir\ */
	final class Location
	{
		final String volume;
		final List<String> parts;

		Location(String volume, List<String> parts)
		{
			this.volume = volume;
			this.parts = parts;
		}

		String key()
		{
			return (volume + ":" + String.join("\\", parts)).toLowerCase();
		}

		Location child(String name)
		{
			List<String> childParts = new ArrayList<String>(parts);
			childParts.addAll(split(name));
			return new Location(volume, childParts);
		}

		Location parent()
		{
			return new Location(volume, parts.subList(0, parts.size() - 1));
		}

		String name()
		{
			return parts.isEmpty() ? volume : parts.get(parts.size() - 1);
		}

		File file()
		{
			File file = new File(root, volume);
			for (String part : parts)
			{
				File match = new File(file, part);
				String[] names = file.list();
				for (int i = 0; names != null && i < names.length; i++)
					if (names[i].equalsIgnoreCase(part))
						match = new File(file, names[i]);
				file = match;
			}
			return file;
		}

		String display()
		{
			return volume + ":" + new File(root, volume).toPath().relativize(file().toPath()).toString().replace(File.separatorChar, '\\');
		}
	}

	public static synchronized FileServer get()
	{
		File root = new File(System.getProperty("fileserver.root", "target/fileserver")).getAbsoluteFile();
		if (current == null || !current.root.equals(root))
			current = new FileServer(root);
		return current;
	}

	private FileServer(File root)
	{
		this.root = root;
		this.salvage = new File(root, ".salvage");
		for (String volume : Tree.get().objects("Volume"))
			new File(root, Tree.get().volumeName(volume)).mkdirs();
		salvage.mkdirs();
	}

	static List<String> split(String path)
	{
		List<String> parts = new ArrayList<String>();
		for (String part : path.split("[\\\\/]"))
			if (!part.isEmpty() && !part.equals("*"))
				parts.add(part);
		return parts;
	}

	Location parse(String path) throws JCException
	{
		int colon = path == null ? -1 : path.indexOf(':');
		if (colon <= 0 || Tree.get().volumeObject(path.substring(0, colon)) == null)
			throw new JCException(-156);
		return new Location(path.substring(0, colon).toUpperCase(), split(path.substring(colon + 1)));
	}

	Location existing(String path) throws JCException
	{
		Location location = parse(path);
		if (!location.file().exists())
			throw new JCException(-255);
		return location;
	}

	/** The file or folder a path names, or null when there is none. */
	public synchronized File locate(String path)
	{
		try
		{
			return existing(path).file();
		}
		catch (JCException e)
		{
			return null;
		}
	}

	Meta meta(Location location)
	{
		Meta entry = meta.get(location.key());
		if (entry == null)
		{
			entry = new Meta();
			meta.put(location.key(), entry);
		}
		return entry;
	}

	/** What the server keeps for an entry, or the defaults when it keeps nothing yet. */
	Meta peek(Location location)
	{
		Meta entry = meta.get(location.key());
		return entry == null ? new Meta() : entry;
	}

	int attributes(Location location)
	{
		return peek(location).attributes | (location.file().isDirectory() ? 0x10 : 0);
	}

	static int dosDate(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return ((c.get(Calendar.YEAR) - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
	}

	static int dosTime(long millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
	}

	/** A name of the tree in its declared form; -601 when the tree has no such object. */
	static String object(String name) throws JCException
	{
		String found = Tree.get().find(name);
		if (found == null)
			throw new JCException(-601);
		return found;
	}

	int ncpEngineVersion()
	{
		return Integer.getInteger("fileserver.ncpVersion", 3);
	}

	// ---- entries

	synchronized NWFileEntryInfo entryInfo(String dir, String name) throws JCException
	{
		Location location = existing(parse(dir).child(name == null ? "" : name).key());
		File file = location.file();
		Meta entry = peek(location);
		NWFileEntryInfo info = new NWFileEntryInfo();
		info.name = location.parts.isEmpty() ? location.volume : file.getName();
		info.size = file.isFile() ? file.length() : 0;
		info.attributes = attributes(location);
		info.owner = entry.owner != null ? entry.owner : Tree.get().getServer();
		long created = file.lastModified();
		try
		{
			created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
		}
		catch (IOException e)
		{
		}
		info.creationDate = entry.creationDate != -1 ? entry.creationDate : dosDate(created);
		info.creationTime = entry.creationDate != -1 ? entry.creationTime : dosTime(created);
		info.modifyDate = dosDate(file.lastModified());
		info.modifyTime = dosTime(file.lastModified());
		info.inheritedRightsMask = entry.filter;
		return info;
	}

	synchronized void search(JCContext context, String pattern, NWFileSearchCB callback) throws JCException
	{
		// Only a trailing * is understood in this stub: split drops it, so every entry of the
		// folder is reported, while a pattern such as *.txt stays a path part, names no existing
		// entry and gives -255; a real NetWare search matches wildcard patterns against each name.
		Location dir = existing(pattern);
		String[] names = dir.file().list();
		Arrays.sort(names == null ? new String[0] : names, String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; names != null && i < names.length; i++)
		{
			NWFileSearchInfo info = new NWFileSearchInfo();
			info.name = names[i];
			info.attributes = attributes(dir.child(names[i]));
			if (callback.searchCallback(context, info) != 0)
				break;
		}
	}

	synchronized void setAttributes(String path, int attributes) throws JCException
	{
		meta(existing(path)).attributes = attributes & ~0x10;
	}

	synchronized void modify(String path, NWFileDOSEntryInfo info) throws JCException
	{
		Location location = existing(path);
		Meta entry = meta(location);
		int mask = info.modifyDOSInfoMask;
		String owner = (mask & 0x1c) != 0 ? object(info.creator) : null;
		if ((mask & 0x2) != 0)
			entry.attributes = (info.fileAttributes & 0xFFEF) | ((info.fileMode & 0xFF) << 16) | ((info.fileXAttributes & 0xFF) << 24);
		if ((mask & 0x1c) != 0)
		{
			entry.owner = owner;
			entry.creationDate = info.creationDate & 0xFFFF;
			entry.creationTime = info.creationTime & 0xFFFF;
		}
		if ((mask & 0x1000) != 0)
			entry.filter = info.inheritanceGrantMask & 0x1FF;
		if ((mask & 0x2000) != 0 && location.file().isDirectory())
		{
			long blocks = ncpEngineVersion() >= 2 ? info.maximumSpaceEnh : (info.maximumSpace == 0 ? NO_LIMIT : info.maximumSpace);
			entry.limit = Math.max(blocks, 0);
		}
	}

	static long bytesIn(File file)
	{
		if (file.isFile())
			return file.length();
		long total = 0;
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			total += bytesIn(children[i]);
		return total;
	}

	synchronized NWFileRestriction restriction(String path) throws JCException
	{
		Location location = existing(path);
		NWFileRestriction restriction = new NWFileRestriction();
		restriction.diskSpaceLimitEnh = peek(location).limit;
		restriction.spaceInUseEnh = (bytesIn(location.file()) + 4095) / 4096;
		restriction.diskSpaceLimit = (int) Math.min(restriction.diskSpaceLimitEnh, Integer.MAX_VALUE);
		restriction.spaceInUse = (int) restriction.spaceInUseEnh;
		return restriction;
	}

	synchronized void rename(String source, String destination) throws JCException
	{
		Location from = existing(source);
		Location to = parse(destination);
		if (from.parts.isEmpty() || to.parts.isEmpty() || !from.volume.equals(to.volume)
				|| !to.parent().file().isDirectory() || to.key().startsWith(from.key() + "\\"))
			throw new JCException(-156);
		if (to.file().exists())
			throw new JCException(-146);
		if (!from.file().renameTo(new File(to.parent().file(), to.name())))
			throw new JCException(-156);
		rekey(from.key(), to.key());
	}

	private void rekey(String from, String to)
	{
		for (String key : new ArrayList<String>(meta.keySet()))
			if (key.equals(from) || key.startsWith(from + "\\"))
				meta.put(to + key.substring(from.length()), meta.remove(key));
		for (Deleted entry : deleted)
			if (entry.parent.equals(from) || entry.parent.startsWith(from + "\\"))
				entry.parent = to + entry.parent.substring(from.length());
	}

	synchronized void delete(JCContext context, String path) throws JCException
	{
		Location location = existing(path);
		File file = location.file();
		String[] children = file.list();
		if (location.parts.isEmpty())
			throw new JCException(-156);
		if (children != null && children.length > 0)
			throw new JCException(-160);
		int attributes = attributes(location);
		if ((attributes & 0x1) != 0 || (attributes & 0x40000) != 0)
			throw new JCException(-144);
		Deleted entry = new Deleted();
		entry.parent = location.parent().key();
		entry.name = file.getName();
		entry.folder = file.isDirectory();
		entry.size = file.isFile() ? file.length() : 0;
		entry.deleteDate = dosDate(System.currentTimeMillis());
		entry.deleteTime = dosTime(System.currentTimeMillis());
		entry.deletor = context.identity;
		entry.volumeNumber = Tree.get().objects("Volume").indexOf(Tree.get().volumeObject(location.volume));
		entry.directoryBase = directoryBase(entry.parent);
		entry.sequence = nextSequence++;
		entry.meta = meta.remove(location.key());
		entry.contents = new File(salvage, String.valueOf(entry.sequence));
		if ((attributes & 0x10000) != 0 || entry.folder)
		{
			if (!file.delete())
				throw new JCException(-144);
		}
		else if (!file.renameTo(entry.contents))
			throw new JCException(-144);
		if ((attributes & 0x10000) != 0)
			purge(location.key());
		else
			deleted.add(entry);
	}

	private int directoryBase(String key)
	{
		Integer base = directoryBases.get(key);
		if (base == null)
		{
			base = directoryBases.size() + 1;
			directoryBases.put(key, base);
		}
		return base;
	}

	// ---- salvage

	synchronized List<Deleted> deletedIn(String path) throws JCException
	{
		String key = existing(path).key();
		List<Deleted> found = new ArrayList<Deleted>();
		for (Deleted entry : deleted)
			if (entry.parent.equals(key))
				found.add(entry);
		return found;
	}

	private Deleted findDeleted(int volumeNumber, int directoryBase, long sequence)
	{
		for (Deleted entry : deleted)
			if (entry.sequence == sequence && entry.volumeNumber == volumeNumber && entry.directoryBase == directoryBase)
				return entry;
		return null;
	}

	/** Recovers a deleted entry into the folder it was deleted from; -255 when it is gone or the name is taken. */
	synchronized void recover(int volumeNumber, int directoryBase, long sequence, String newName) throws JCException
	{
		Deleted entry = findDeleted(volumeNumber, directoryBase, sequence);
		if (entry == null)
			throw new JCException(-255);
		Location parent = existing(entry.parent);
		Location target = parent.child(newName == null ? entry.name : newName);
		if (target.file().exists() || target.parts.size() != parent.parts.size() + 1)
			throw new JCException(-255);
		boolean recovered = entry.folder ? target.file().mkdir() : entry.contents.renameTo(target.file());
		if (!recovered)
			throw new JCException(-255);
		deleted.remove(entry);
		if (entry.meta != null)
			meta.put(target.key(), entry.meta);
		if (!entry.key().equals(target.key()))
			rekey(entry.key(), target.key());
	}

	synchronized void purge(int volumeNumber, int directoryBase, long sequence) throws JCException
	{
		Deleted entry = findDeleted(volumeNumber, directoryBase, sequence);
		if (entry == null)
			throw new JCException(-255);
		deleted.remove(entry);
		entry.contents.delete();
		if (entry.folder)
			purge(entry.key());
	}

	/** Purges every deleted entry inside a folder that is gone for good. */
	private void purge(String folderKey)
	{
		for (Iterator<Deleted> it = deleted.iterator(); it.hasNext();)
		{
			Deleted entry = it.next();
			if (entry.parent.equals(folderKey) || entry.parent.startsWith(folderKey + "\\"))
			{
				entry.contents.delete();
				it.remove();
			}
		}
	}

	// ---- trustees and rights

	synchronized Map<String, Short> trustees(String path) throws JCException
	{
		return new LinkedHashMap<String, Short>(peek(existing(path)).trustees);
	}

	synchronized void addTrustees(String path, NWFileTrustee[] trustees) throws JCException
	{
		Meta entry = meta(existing(path));
		for (int i = 0; trustees != null && i < trustees.length; i++)
			if (trustees[i] != null)
				entry.trustees.put(object(trustees[i].DN), trustees[i].rights);
	}

	synchronized void deleteTrustees(String path, NWFileTrustee[] trustees) throws JCException
	{
		Meta entry = meta(existing(path));
		for (int i = 0; trustees != null && i < trustees.length; i++)
			if (trustees[i] != null)
				entry.trustees.remove(Tree.get().find(trustees[i].DN));
	}

	/** The paths of a volume where the object is a trustee, with its rights there. */
	synchronized Map<String, Short> trusteePaths(String volume, String trustee) throws JCException
	{
		Map<String, Short> paths = new LinkedHashMap<String, Short>();
		collectTrusteePaths(parse(volume + ":"), object(trustee), paths);
		return paths;
	}

	private void collectTrusteePaths(Location location, String trustee, Map<String, Short> paths)
	{
		Meta entry = meta.get(location.key());
		if (entry != null && entry.trustees.containsKey(trustee))
			paths.put(location.display(), entry.trustees.get(trustee));
		String[] names = location.file().list();
		Arrays.sort(names == null ? new String[0] : names, String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; names != null && i < names.length; i++)
			collectTrusteePaths(location.child(names[i]), trustee, paths);
	}

	/**
	 * The effective rights of an object: a server supervisor has all; otherwise, for the object and each of
	 * its groups, an assignment at a level replaces what is inherited and each level's filter masks what
	 * flows down to it, Supervisor excepted; the object's rights are the union, and Supervisor gives all.
	 */
	synchronized int effectiveRights(String name, String path) throws JCException
	{
		String object = object(name);
		Location location = existing(path);
		if (Tree.get().isSupervisor(object))
			return ALL_RIGHTS;
		List<String> identities = new ArrayList<String>(Tree.get().groupsOf(object));
		identities.add(0, object);
		int rights = 0;
		for (String identity : identities)
		{
			int inherited = 0;
			for (int level = 0; level <= location.parts.size(); level++)
			{
				Meta entry = meta.get(new Location(location.volume, location.parts.subList(0, level)).key());
				if (entry == null)
					continue;
				inherited &= entry.filter | SUPERVISOR;
				if (entry.trustees.containsKey(identity))
					inherited = entry.trustees.get(identity);
			}
			rights |= inherited;
		}
		return (rights & SUPERVISOR) != 0 ? ALL_RIGHTS : rights;
	}

	// ---- open files and the command file

	synchronized int open(JCContext context, String path, int mode, int createAttributes) throws JCException
	{
		Handle handle = new Handle();
		if (path.toLowerCase().equals(COMMAND_FILE))
			handle.request = new ByteArrayOutputStream();
		else
		{
			Location location = parse(path);
			File file = location.file();
			boolean truncate = (mode & 0x0A) == 0x0A && file.isFile();
			if ((mode & 0x08) != 0 && file.exists() && !truncate)
				throw new JCException(-255);
			if ((mode & 0x08) == 0 && !file.isFile())
				throw new JCException(-255);
			if ((mode & 0x08) != 0 && !truncate)
			{
				if (location.parts.isEmpty() || !location.parent().file().isDirectory())
					throw new JCException(-156);
				if (!((createAttributes & 0x10) != 0 ? file.mkdir() : create(file)))
					throw new JCException(-156);
				meta(location).owner = context.identity;
			}
			if (truncate && !create(file))
				throw new JCException(-156);
			handle.file = file;
			handle.location = location;
		}
		handles.put(nextHandle, handle);
		return nextHandle++;
	}

	private static boolean create(File file)
	{
		try (RandomAccessFile created = new RandomAccessFile(file, "rw"))
		{
			created.setLength(0);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private Handle handle(int handle) throws JCException
	{
		Handle open = handles.get(handle);
		if (open == null)
			throw new JCException(-136);
		return open;
	}

	/** The files and command files that are open now. */
	public synchronized int openFiles()
	{
		return handles.size();
	}

	synchronized void close(int handle) throws JCException
	{
		handle(handle);
		handles.remove(handle);
	}

	synchronized int size(int handle) throws JCException
	{
		Handle open = handle(handle);
		return (int) (open.file != null ? open.file.length() : open.request.size());
	}

	synchronized int read(int handle, long offset, byte[] buffer, int length) throws JCException
	{
		Handle open = handle(handle);
		if (open.file == null)
		{
			if (open.reply == null)
				open.reply = new Commands(this).answer(open.request.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			ByteArrayInputStream in = new ByteArrayInputStream(open.reply);
			in.skip(offset);
			int count = in.read(buffer, 0, length);
			return count <= 0 ? -1 : count;
		}
		try (RandomAccessFile file = new RandomAccessFile(open.file, "r"))
		{
			file.seek(offset);
			int count = file.read(buffer, 0, length);
			return count <= 0 ? -1 : count;
		}
		catch (IOException e)
		{
			throw new JCException(-1);
		}
	}

	/** Writes at the offset; -1 when the growth would pass the space limit of the folder or one above it. */
	synchronized void write(int handle, long offset, byte[] buffer, int length) throws JCException
	{
		Handle open = handle(handle);
		if (open.file == null)
		{
			open.request.write(buffer, 0, length);
			open.reply = null;
			return;
		}
		long growth = Math.max(0, offset + length - open.file.length());
		for (Location dir = open.location.parent(); dir != null; dir = dir.parts.isEmpty() ? null : dir.parent())
		{
			Meta entry = meta.get(dir.key());
			if (entry != null && entry.limit != NO_LIMIT && bytesIn(dir.file()) + growth > entry.limit * 4096)
				throw new JCException(-1);
		}
		try (RandomAccessFile file = new RandomAccessFile(open.file, "rw"))
		{
			file.seek(offset);
			file.write(buffer, 0, length);
		}
		catch (IOException e)
		{
			throw new JCException(-1);
		}
	}
}
