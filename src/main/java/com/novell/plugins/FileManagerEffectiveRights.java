/*
 * Gets the effective rights of every trustee on the file in filepath from NSS through its
 * management file. showContent builds an XML getAllEffectiveRights request and writes it to
 * _admin:Manage_NSS\files.cmd. It then parses the reply read from the same handle through
 * FM_NWFileInputStream into a DOM. Each accessRights element becomes an NSSEffectiveRights holding
 * a shortened trustee name, an id and a rights bitmask. The sorted array, the server name and the
 * file name are stored as request attributes for the JSP, and any failure is raised as
 * PageException.
 */
package com.novell.plugins;

import com.novell.emframe.dev.PageException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileManagerEffectiveRights extends FileManagerPropertyBookPages {
	
	/**
	 * One factory per page instance; docBuilder is created from it lazily, once, with DOCTYPE
	 * declarations disallowed.
	 */
	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	DocumentBuilder docBuilder = null;
	/**
	 * The request is written to this file, and the reply is read back through the same open
	 * handle.
	 */
	String manageNSSFilename = "_admin:Manage_NSS\\files.cmd";
	
	/**
	 * Drops the first dot-separated segment and the last one, and keeps only the value after '='
	 * in each remaining segment. For example, ".CN=admin.OU=it.O=org.T=TREE." splits into "",
	 * "CN=admin", "OU=it", "O=org" and "T=TREE", which gives "admin.it.org". A segment without
	 * '=', or a DN with a single segment, raises an index error, and the DN is then returned
	 * unchanged.
	 */
	String StripTypesAndTreeFromDN(String trusteeDN) {
		System.out.println("TrusteeDN = " + trusteeDN);
		String typeLessDN="";
		try {
			String[] objects = trusteeDN.split("[.]");
			if (objects.length <= 0){
				return trusteeDN;
			}
			String[] typeAndValue = objects[1].split("[=]");
			if (typeAndValue.length <= 0){
				return trusteeDN;
			}
			typeLessDN = typeLessDN.concat(typeAndValue[1]);
			for (int i=2;i<objects.length-1;i++){
				String[] nextTypeAndValue = objects[i].split("[=]");
				typeLessDN = typeLessDN.concat(".").concat(nextTypeAndValue[1]);
			}
		}catch(ArrayIndexOutOfBoundsException aioob){
			typeLessDN = trusteeDN;
		}
		return typeLessDN;
	}
	@Override
	protected void showContent(HttpServletRequest req, JCContext jcc)
	throws PageException {

		byte[] buf = null;
		
		StringBuffer sbuf = new StringBuffer();
		int fileHandle = -1;
		// filepath is an inherited field.
		System.out.println(" File name :=" + filepath);
		// The XML request names the file inside a CDATA section.
		sbuf.append("<virtualIO><datastream name=\"command\"/></virtualIO>");
		sbuf.append("<fileRequest><fileInfo><getAllEffectiveRights>");
		sbuf.append("<fileName><![CDATA[");
		// split any CDATA terminator so the path cannot end the section early
		sbuf.append(String.valueOf(filepath).replace("]]>", "]]]]><![CDATA[>"));
		sbuf.append("]]></fileName><symLink/></getAllEffectiveRights></fileInfo></fileRequest>");

		try {
			// Encoded as UTF-8 so that buf.length is the byte count passed to NWFile.write.
			buf = sbuf.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new PageException(e1);
		}
		try {
			fileHandle = NWFile.open(jcc,
					manageNSSFilename,
					(byte) 1,
					(short) -32762,
					0,
					(short) 3);
			
			// A -1 handle is turned into a JCException so that it takes the same PageException
			// path as other jClient errors.
			if (fileHandle == -1) {
				throw new JCException(0);
			}

			// The command is written at offset 0; the reply is then read from this same handle.
			NWFile.write(jcc, fileHandle, 0L, buf, buf.length);

			// read file XML into DOM
			try {
				if (docBuilder == null) {
					docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					docBuilder = docFactory.newDocumentBuilder();
				}
				FM_NWFileInputStream is = new FM_NWFileInputStream(jcc, fileHandle);
				fileHandle = -1;	// assume the file will be closed by the stream
				Document doc = docBuilder.parse(is);

				if (doc != null) {
					// When no allAccessRights element exists, item(0) returns null and no request
					// attributes are set.
					Element allAccessRights = (Element) doc.getElementsByTagName("allAccessRights").item(0);

					if (allAccessRights != null) {
						NodeList nl = allAccessRights.getElementsByTagName("accessRights");

						// Create an array list of effective rights
						ArrayList<NSSEffectiveRights> arraylist = new ArrayList<NSSEffectiveRights>();
						Element accessRightsNode, nameElement, idElement, rightsElement;
						short trusteeRights;
						for (int i = 0; i < nl.getLength() ; i++) {
							accessRightsNode = (Element) nl.item(i);

							nameElement = (Element) accessRightsNode.getElementsByTagName("name").item(0);
							idElement = (Element) accessRightsNode.getElementsByTagName("id").item(0);
							rightsElement = (Element) accessRightsNode.getElementsByTagName("rights").item(0);
							// Each rights child element present sets one bit. For example, read
							// and fileScan give 0x41, and supervisor alone gives 0x100.
							trusteeRights = 0;
							if (rightsElement.getElementsByTagName("supervisor").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x100);

							if (rightsElement.getElementsByTagName("read").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x1);

							if (rightsElement.getElementsByTagName("write").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x2);

							if (rightsElement.getElementsByTagName("create").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x8);

							if (rightsElement.getElementsByTagName("erase").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x10);

							if (rightsElement.getElementsByTagName("modify").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x80);

							if (rightsElement.getElementsByTagName("fileScan").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x40);

							if (rightsElement.getElementsByTagName("accessControl").getLength() != 0)
								trusteeRights = (short)(trusteeRights | 0x20);

							// The name's text is shortened with StripTypesAndTreeFromDN; the id
							// text is kept as it is.
							NSSEffectiveRights nssEffectiveRights = new NSSEffectiveRights(
									StripTypesAndTreeFromDN(nameElement.getFirstChild().getNodeValue()) , 
									idElement.getFirstChild().getNodeValue(), 
									trusteeRights);
							arraylist.add(nssEffectiveRights);
						}
						// Convert the list to array of EffectiveRights
						NSSEffectiveRights[] allObjs = 
							arraylist.toArray(new NSSEffectiveRights[0]);
						try {
							// If the comparator throws ClassCastException, the error is only
							// printed and the array keeps the order of the reply.
							Arrays.sort(allObjs, new NSSEffectiveRightsComparator()); 	     	
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
						//-----------------------------------------------
						// For trustee Name - effective rights list. Setting thislist as
						// a request attribute. Will be used in JSP.
						//-----------------------------------------------
						req.setAttribute("NSSEffectiveRightsList", allObjs);  
						// The JSP receives the server name from FileManagerUtils.serverName
						// together with the file path.
						req.setAttribute("Server", FileManagerUtils.serverName.get());
						req.setAttribute("Filename", filepath);

					}
					else
					{
						System.out.println("Unable to get effective rights, doc is null");
					}
				}
				else
				{
					System.out.println("Unable to get effetive rights, allAccessrights is null");
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				throw new PageException(e);
			} catch (SAXException e) {
				e.printStackTrace();
				throw new PageException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new PageException(e);
			}

		} catch (JCException e) {
			e.printStackTrace();
			throw new PageException(e);
		} finally {
			// the handle is closed here unless the reply stream has taken it
			if (fileHandle != -1) {
				try {
					NWFile.close(jcc, fileHandle);
				} catch (JCException e) {

					e.printStackTrace();
				}
			}
		}
	}	
}
