/*
 * Serializable value object for one trustee's rights entry on a file. It holds the trustee, its
 * type, a rights bitmask and whether the right is explicit, plus newEntry, modified and deleted
 * flags that record editing state. Every field is public and also has accessors.
 */
package com.novell.plugins;

import java.io.Serializable;

public class FileManagerFileRights implements Serializable {
	
	/** For serialization */
	private static final long serialVersionUID = 1265112091859567329L;
	public static final String USER = "User";
	/**
	 * Values meant for trusteeType, which the constructor leaves null.
	 */
	public static final String GROUP = "Group";
	public String fileName; 
	
	// Name of a trustee
	public String trustee; 
	/**
	 * Set to 2 by the constructor; there is no setter, so only a direct field write changes it.
	 */
	public int type;
	/**
	 * Rights bitmask, using the same bit values that FileManagerEffectiveRights builds, where read
	 * is 0x1 and file scan is 0x40.
	 */
	public short rights;
	public boolean explicitRight;
	public String trusteeType;
	/**
	 * newEntry, modified and deleted are only stored and returned; nothing in this class sets
	 * them.
	 */
	public boolean newEntry = false;
	
	public boolean isNewEntry () {
		return this.newEntry;
	}
	
	public void setNewEntry (boolean newEntry) {
		this.newEntry = newEntry;
	}
	
	public boolean modified = false;
	
	public boolean isModified () {
		return this.modified;
	}
	
	public void setModified (boolean modified) {
		this.modified = modified;
	}
	
	public boolean deleted = false;
	
	public boolean isDeleted () {
		return this.deleted;
	}
	
	public void setDeleted (boolean deleted) {
		this.deleted = deleted;
	}
	
	//--------------------------------------------------------------
	// Constructor.
	// Fills members with initial values.
	//--------------------------------------------------------------
	public FileManagerFileRights()
	{
		// fileName starts as an empty string while trustee stays null until it is set.
		fileName = "";
		type = 2;
		// read (0x1) and file scan (0x40)
		rights = FileManagerPropertyBookPages.DEFAULT_RIGHTS;
		explicitRight = true;
	}
	
    public void setFileName (String name)
	{
		fileName = name;
	}
	
	public void setTrusteeName (String _trustee) 
	{
		trustee = _trustee;
	}
	
	public void setRights (short fileRights)
	{
        rights = fileRights;
	}
	
	public void setExplicitRight (boolean explicitRights)
	{
		explicitRight = explicitRights;
	}
	
	public String getFileName ()
	{
		return fileName;
	}
	
	public String getTrustee ()
	{
		return trustee;
	}
	
	public int getType ()
	{
		return type;
	}
	
	public boolean isExplicitRight()
	{
		return explicitRight;
	}
	
	public void setTrusteeType (String trusteeType) {
		this.trusteeType = trusteeType;
	}
	
	public String getTrusteeType () {
		return trusteeType;
	}
	
	@Override
	public String toString() {
		// Only the trustee and the file name appear; rights, type and flags are left out.
		return "Trustee: " + trustee + " File : " + fileName;
	}
}
