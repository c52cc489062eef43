/*
 * Wraps one ManagementServiceSet to store, read back and remove a list of deleted files kept under
 * its "deletedFiles" attribute.
 */
package com.novell.plugins;

import com.novell.emframe.dev.ManagementServiceSet;

import java.util.Vector;

public class FileSession  {

	protected ManagementServiceSet msSet;

	public FileSession(ManagementServiceSet msSet) {
		this.msSet = msSet;
	}

	
	public void clearDeletedFiles() {
		msSet.removeAttribute("deletedFiles");
	}

	public void addDeletedFileList(Vector fileList) {
		msSet.setAttribute("deletedFiles", fileList);
	}

	public Vector getDeletedFiles() {
		return (Vector) msSet.getAttribute("deletedFiles");
	}


}
