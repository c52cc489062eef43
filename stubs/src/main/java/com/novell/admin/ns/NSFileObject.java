/* Stand-in for the directory API (com.novell.admin.ns): a file system entry below a volume object. */
package com.novell.admin.ns;

public class NSFileObject
{
	private final String path;
	private int type;

	public NSFileObject(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	/** 0 unknown, 1 file, 2 folder, 3 volume */
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public boolean isJunctionFile()
	{
		return false;
	}
}
