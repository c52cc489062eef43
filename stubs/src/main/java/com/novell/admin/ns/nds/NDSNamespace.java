/* Stand-in for the directory API (com.novell.admin.ns.nds): reads objects and attributes of the tree. */
package com.novell.admin.ns.nds;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;

public interface NDSNamespace
{
	ObjectEntry getObjectEntry(String name) throws SPIException;

	ObjectAttribute getAttribute(ObjectEntry entry, String attributeName) throws SPIException;
}
