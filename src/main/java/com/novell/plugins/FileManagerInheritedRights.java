package com.novell.plugins;

import com.novell.emframe.dev.PageException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCLong;
import novell.jclient.NWFile;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FileManagerInheritedRights extends FileManagerPropertyBookPages
{
  DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
  DocumentBuilder docBuilder = null;

  // name of Manage NSS command file on the servers
  String manageNSSFilename = "_admin:Manage_NSS\\files.cmd";

    byte[]	retBuf		= new byte[10];

    byte[]      allocateHandleRequest =
    {
        0x00, 0x0b, 0x13, 0x00, 0x01, 0x07,  // 7 bytes
        (byte)'_', (byte)'A', (byte)'D', (byte)'M', (byte)'I', (byte)'N', (byte)':'
    };

    byte[]	      openAdminNCPRequest =
	{0x1e, 0x04, 0x00, 0x01, 0x00, 0x00, (byte)0x80, 0x00, 0x00, 0x00, 0x00, 0x00,
     (byte)0x80, 0x00, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	 0x00, 0x02, 0x0a, 0x4d, 0x61, 0x6e, 0x61, 0x67, 0x65, 0x5f, 0x4e, 0x53, 0x53,
	 0x09, 0x66, 0x69, 0x6c, 0x65, 0x73, 0x2e, 0x63, 0x6d, 0x64};


    // escapes the characters that would end or change XML element text
    private static String escapeXml(String text)
    {
	if (text == null)
	  return null;

	StringBuffer escaped = new StringBuffer();
	for (int i = 0; i < text.length(); i++)
	  {
	    char c = text.charAt(i);
	    if (c == '&')
	      escaped.append("&amp;");
	    else if (c == '<')
	      escaped.append("&lt;");
	    else if (c == '>')
	      escaped.append("&gt;");
	    else
	      escaped.append(c);
	  }
	return escaped.toString();
    }

    // splits any "]]>" so that the text stays inside its CDATA section
    private static String escapeCData(String text)
    {
	if (text == null)
	  return null;

	StringBuffer escaped = new StringBuffer();
	int start = 0;
	int end;
	while ((end = text.indexOf("]]>", start)) != -1)
	  {
	    escaped.append(text.substring(start, end));
	    escaped.append("]]]]><![CDATA[>");
	    start = end + 3;
	  }
	escaped.append(text.substring(start));
	return escaped.toString();
    }

    protected void showContent(
	HttpServletRequest req,
	JCContext jcc)
    throws PageException
    {
	byte	buf[] = new byte[0];
	StringBuffer sbuf = new StringBuffer();
	String trusteeDN = req.getParameter("trusteeDN");
	int fileHandle = -1;


	sbuf.append("<virtualIO><datastream name=\"command\"/></virtualIO>");
	sbuf.append("<fileRequest><fileInfo><getInheritedRightsForUser><name>");

	if (trusteeDN == null)
	{
	  try
	    {
	      JCLong dsBuildNumber = new JCLong(0L);
	      trusteeDN = jcc.getIdentityName();
	      trusteeDN = trusteeDN + '.' + jcc.getCompatInfo(dsBuildNumber);
	    }
	  catch (JCException e1)
	    {
	      e1.printStackTrace();
	    }
	}
	
	sbuf.append(escapeXml(trusteeDN));
	req.setAttribute("trusteeDN", trusteeDN);

	sbuf.append("</name><fileName><![CDATA[");
	sbuf.append(escapeCData(filepath));
	sbuf.append("]]></fileName></getInheritedRightsForUser></fileInfo></fileRequest>");


	// convert the request into UTF-8 bytes

	try
	  {
	    buf = sbuf.toString().getBytes("UTF-8");
	  }
	catch (UnsupportedEncodingException e1)
	  {
	    e1.printStackTrace();
	    throw new PageException(e1);
	  }

	// Now get the inherit document attribute
	try
	{
	  // open the command file on the servers, write to it, and
	  // read the response
	  fileHandle = NWFile.open(jcc,
				   this.manageNSSFilename,
				   (byte) 1,       // access mask
				   (short) 0x8006, // open share flags
				   0,                          // search attributes
				   (short) 0x0003);            // open action

	  if (fileHandle == -1)
	    {
	      throw new JCException(0);
	    }

	  NWFile.write(jcc, fileHandle, 0L, buf, buf.length);
	  try
	    {
	      // init the parser stuff
	      if (docBuilder == null)
		{
		  // external entities are not resolved
		  docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  docBuilder = docFactory.newDocumentBuilder();
		}

	      // set the responseBuf
	      FM_NWFileInputStream is = new FM_NWFileInputStream(jcc, fileHandle);

	      // the handle now belongs to the stream
	      fileHandle = -1;

	      // get the response into a DOM tree
	      Document doc = docBuilder.parse(is);

	      // check to see if this command failed
	      if (doc.getElementsByTagName("effectiveRights").getLength() == 0) throw new JCException(0);

	      // save the document in a page attribute
	      req.setAttribute("inheritDoc", doc);

	    } // end of DOM try
	  catch (ParserConfigurationException e)
	    {
	      e.printStackTrace();
	      // a reply that cannot be read is a failed command
	      throw new JCException(0);
	    }
	  catch (SAXException e)
	    {
	      e.printStackTrace();
	      throw new JCException(0);
	    }
	  catch (IOException e)
	    {
	      e.printStackTrace();
	      throw new JCException(0);
	    }

	} // end of try

	catch (JCException e)
	{
	    try
	    {
	      int rights = 
		NWFile.getObjectEffectiveRights(
						jcc,
						trusteeDN + ".",
						volume + ":" + dir,
						filename);

	      // no XML document; the rights are passed as an integer instead
	      req.setAttribute("inheritDoc", null);
	      req.setAttribute("inheritRightsInt", new Integer (rights));


	    }
	    catch (JCException e1)
	    {
      	  e1.printStackTrace();
	    }
	}
	if (fileHandle != -1) 
	  {
	    try
	      {
		NWFile.close(jcc, fileHandle);
	      }
	    catch (JCException e1)
	      {
		e1.printStackTrace();
	      }
	      
	  }
    }

}
