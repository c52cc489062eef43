/* Stand-in for the directory (com.novell.admin.ns): the tree read from the plain text tree file that the
 * setting tree.file names (default: tree.txt on the class path). Names are handed out typeless and dotted
 * (admin.example); names handed in are matched ignoring case, types, dots at either end, the backslash
 * form and a trailing tree name. */
package com.novell.admin.ns.nds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tree
{
	private static Tree current;
	private static String currentFile;

	private String treeName;
	private String server;
	private final Map<String, String> names = new LinkedHashMap<String, String>();
	private final Map<String, String> types = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> args = new LinkedHashMap<String, List<String>>();

	public static synchronized Tree get()
	{
		String file = System.getProperty("tree.file");
		if (current == null || !String.valueOf(file).equals(String.valueOf(currentFile)))
		{
			try (InputStream in = file == null ? Tree.class.getResourceAsStream("/tree.txt") : new FileInputStream(file))
			{
				current = new Tree(in);
				currentFile = file;
			}
			catch (IOException e)
			{
				throw new IllegalStateException("cannot read the tree file " + file, e);
			}
		}
		return current;
	}

	private Tree(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null)
		{
			String[] words = line.trim().split("\\s+");
			if (words.length < 2 || words[0].startsWith("#"))
				continue;
			if (words[0].equals("tree"))
			{
				treeName = words[1];
				continue;
			}
			String type = words[0].equals("server") ? "NCP Server" : words[0].equals("volume") ? "Volume"
					: words[0].equals("group") ? "Group" : "User";
			if (type.equals("NCP Server"))
				server = words[1];
			types.put(words[1], type);
			args.put(words[1], Arrays.asList(words).subList(2, words.length));
		}
		for (String name : types.keySet())
			names.put(key(name), name);
	}

	public String getTreeName()
	{
		return treeName;
	}

	/** The declared name of the object that a name handed in stands for, or null. */
	public String find(String name)
	{
		return name == null ? null : names.get(key(name));
	}

	private String key(String name)
	{
		String trimmed = name.trim();
		List<String> parts = new ArrayList<String>(Arrays.asList(trimmed.split(trimmed.startsWith("\\") ? "\\\\" : "\\.")));
		if (trimmed.startsWith("\\"))
			Collections.reverse(parts);
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < parts.size(); i++)
		{
			String part = parts.get(i).trim();
			if (part.isEmpty() || part.toUpperCase().startsWith("T=")
					|| (i == parts.size() - 1 && i > 0 && part.equalsIgnoreCase(treeName)))
				continue;
			key.append(key.length() > 0 ? "." : "").append(part.substring(part.indexOf('=') + 1));
		}
		return key.toString().toLowerCase();
	}

	/** "User", "Group", "Volume" or "NCP Server". */
	public String typeOf(String declaredName)
	{
		return types.get(declaredName);
	}

	public List<String> objects(String type)
	{
		List<String> found = new ArrayList<String>();
		for (Map.Entry<String, String> entry : types.entrySet())
			if (entry.getValue().equals(type))
				found.add(entry.getKey());
		return found;
	}

	public List<String> groupsOf(String declaredName)
	{
		List<String> groups = new ArrayList<String>();
		for (String group : objects("Group"))
			if (args.get(group).contains(declaredName))
				groups.add(group);
		return groups;
	}

	public String getServer()
	{
		return server;
	}

	public boolean isSupervisor(String declaredName)
	{
		List<String> supervisors = args.get(server);
		if (supervisors.contains(declaredName))
			return true;
		for (String group : groupsOf(declaredName))
			if (supervisors.contains(group))
				return true;
		return false;
	}

	/** A volume object's Host Server, or null for another object. */
	public String hostServer(String volumeObject)
	{
		return "Volume".equals(typeOf(volumeObject)) ? args.get(volumeObject).get(0) : null;
	}

	public String volumeName(String volumeObject)
	{
		return args.get(volumeObject).get(1).toUpperCase();
	}

	/** The volume object of a volume name, or null. */
	public String volumeObject(String volumeName)
	{
		for (String volume : objects("Volume"))
			if (volumeName(volume).equalsIgnoreCase(volumeName))
				return volume;
		return null;
	}

	/** A declared name in its typed form with the tree: .CN=admin.O=example.T=TREE */
	public String typedName(String declaredName)
	{
		String[] parts = declaredName.split("\\.");
		StringBuilder typed = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			typed.append(i == 0 ? ".CN=" : i == parts.length - 1 ? ".O=" : ".OU=").append(parts[i]);
		return typed.append(".T=").append(treeName).toString();
	}
}
