/* Stand-in for the directory API (com.novell.admin.ns.nds.jclient): the namespace over the tree file, which
 * also hands out file server contexts signed in as the host's user (setting emframe.user, default
 * admin.example) and the types of entries in a volume's folder. */
package com.novell.admin.ns.nds.jclient;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSFileObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.Tree;
import com.novell.application.console.snapin.ObjectEntry;

import java.io.File;

import novell.jclient.FileServer;
import novell.jclient.JCContext;
import novell.jclient.JCException;

public class NDSNamespaceImpl implements NDSNamespace
{
	/** The root of the tree, whose namespace is this one. */
	public static ObjectEntry getTreeRoot()
	{
		return new ObjectEntry(Tree.get().getTreeName(), "Tree", new NDSNamespaceImpl());
	}

	public JCContext getContext(ObjectEntry root, int flags) throws SPIException
	{
		JCContext context = new JCContext();
		try
		{
			context.resolve(0, System.getProperty("emframe.user", "admin.example"));
			context.login(null);
		}
		catch (JCException e)
		{
			throw new SPIException(e.getMessage());
		}
		return context;
	}

	public ObjectEntry getObjectEntry(String name) throws SPIException
	{
		String found = Tree.get().find(name);
		if (found == null)
			throw new SPIException("Unknown object " + name);
		return new ObjectEntry(found, Tree.get().typeOf(found), this);
	}

	public ObjectEntry getObjectEntry(ObjectEntry root, String name) throws SPIException
	{
		return getObjectEntry(name);
	}

	public ObjectAttribute getAttribute(ObjectEntry entry, String attributeName) throws SPIException
	{
		if (!attributeName.equals("Group Membership"))
			return null;
		return new ObjectAttribute(Tree.get().groupsOf(entry.getFullName()));
	}

	public NSFileObject newNSFileObject(String path, int flags)
	{
		return new NSFileObject(path);
	}

	public void getNSFileObjectType(ObjectEntry volume, NSFileObject fileObject) throws SPIException
	{
		String volumeName = Tree.get().volumeName(volume.getFullName());
		File file = FileServer.get().locate(volumeName + ":" + fileObject.getPath());
		if (fileObject.getPath().replace("\\", "").isEmpty())
			fileObject.setType(3);
		else
			fileObject.setType(file == null ? 0 : file.isDirectory() ? 2 : 1);
	}
}
