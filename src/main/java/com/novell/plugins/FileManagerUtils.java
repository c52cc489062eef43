package com.novell.plugins;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.MContext;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCException;
import novell.jclient.JCInt;
import novell.jclient.JCReadFilter;
import novell.jclient.JCValue;
import novell.jclient.JClient;
import novell.jclient.NWFile;
import novell.jclient.NWFileServerInfo;

/**
 * Holds the JClient contexts of each request thread, so each call replaces the contexts stored by the
 * previous call on the same thread, and closeClientContext releases the calling thread's contexts.
 */
public class FileManagerUtils {
static final ThreadLocal<JCContext> jcc = new ThreadLocal<JCContext>();
    static final ThreadLocal<JCContext> newjcc = new ThreadLocal<JCContext>();
    static final ThreadLocal<String> serverName = new ThreadLocal<String>();
   
	final static int ONE_MB = 1048576;
    
    final static int ONE_K = 1024;
    
    static String sp1Version = "2018.1";

	public static JCContext getJClientContext(MContext context, FileManagerPath path) {
		AuthenticationBroker broker = context.getAuthenticationBroker();

		ObjectEntry treeObjectEntry = null;
			String servername = null;
		serverName.set(path.getServer());
		try {

			// Without the broker there is no context to give.
			treeObjectEntry = (ObjectEntry) broker.getProtocolObject("AdminNamespace");
		} catch (AuthBrokerException e1) {
			e1.printStackTrace();
			return  null;
		}
		NDSNamespaceImpl ns = (NDSNamespaceImpl) treeObjectEntry.getNamespace();
		try {
			jcc.set(ns.getContext(treeObjectEntry, 0x42));
		} catch (SPIException e1) {
			e1.printStackTrace();
			return null;
		}
		// From here jcc and newjcc name this call's contexts, so a failure below releases no other.
		JCContext jcc = FileManagerUtils.jcc.get();
		newjcc.remove();

		try {
			// get new JClient connection
			newjcc.set(jcc.duplicate(2L));
			JCContext newjcc = FileManagerUtils.newjcc.get();
			newjcc.setFlags(2, 128);
			
			//redirect to volume...
			if(servername==null) {
				// The server DN stored in the path is tried first. The Host Server lookup only
				// runs when that is missing and a volume DN is present.
				servername=path.getServerDN();
			if(servername==null && path.getVolumeDN() != null) {
				try {
				// substring(1) drops the first character of the volume DN before resolving it.
				jcc.resolve(2, path.getVolumeDN().substring(1));
				D.log("resolved to volume ..trying to authenticate......");
				jcc.authenticate();
				// The encrypted client ID is sent only when the NCP engine version is at least 4,
				// os.name is exactly "Linux" and the OES version differs from sp1Version. A failed
				// version read returns 0, which skips it.
				if(getNcpEngineVersion(jcc)>=4){
	        		if((System.getProperty("os.name").contentEquals("Linux")) && (!getOESVersion().contentEquals(sp1Version))) {
	        			jcc.sendEncryptedClientId(new JCInt());
	        		}
	        		
	        	}
				D.log	(" authenticate.....DONE....");
				JCValue[] values = JClient.readEntry(jcc, 1L, new JCReadFilter(false, null, "Host Server"));
				
			// Only the first Host Server value is used. It is stored back into the path, so later
			// calls skip this lookup.
			if (values.length > 0) {
			servername = ((JCDistnameValue) values[0]).getDistname();
			path.setServerDN(servername);
			D.log("-----servername:read Entry----------"+servername);
			}
				}
				catch(Exception e) {
					// Any failure here leaves servername null, so the fallback below is used.
					D.log(e);
				}
				
			}
				
			if(servername==null) {
				// reading the host server failed; fall back to the connection's server name
				D.log("read entry failed");
				servername=jcc.getServerName();
				String volumeDN=path.getVolumeDN();
	
				if(volumeDN!=null) {
					// With limit 3, the third element keeps everything after the second dot:
					// "a.b.c.d" gives "c.d". The result is built from serverName
					// (path.getServer()), not from the jcc name read just above.
					String[] volumeDNParts = volumeDN.split("\\.",3);
					if(volumeDNParts.length>=3) {
						servername=serverName.get()+"."+volumeDNParts[2];
						D.log("-----servername:volumeDN split----------"+servername);
				}
					
				}
				else {
					servername=jcc.getServerName();
					D.log("-----servername:jcc servername----------"+servername);
				}
				
			}
			}
			
			
			// The duplicate is connected to the resolved server, while jcc stays on the context it
			// was resolved on. The engine version is read from the server the duplicate is on.
			newjcc.connect(servername);
			newjcc.authenticate();
			if(getNcpEngineVersion(newjcc)>=4){
				if((System.getProperty("os.name").contentEquals("Linux")) && (!getOESVersion().contentEquals(sp1Version)))
				{
					newjcc.sendEncryptedClientId(new JCInt());
				}
        		
        	}
			
			
		}
		catch (JCException e) {
			// A duplicate that did not connect or authenticate is no connection: both contexts are
			// released and there is none to give.
			D.log(e);
			closeClientContext();
			return null;
		}
		return newjcc.get();
		}

	/**
	 * Returns 0 when the server information cannot be read.
	 */
	private static int getNcpEngineVersion(JCContext jcc) {
		int ver=0;
		try {
			NWFileServerInfo serverInfo =
			NWFile.getFileServerInformation(jcc);
			 ver=serverInfo.NCPEngineVersion;

		}
		catch (JCException e) {D.log(e);}
		return ver;
	}

	public static int getNCPConn(JCContext njcc) {
		    JCInt connHandler = new JCInt();
		    JCInt taskHandler = new JCInt();
		    try {
		    // On failure the error is only printed, and whatever connHandler holds is returned.
		    njcc.getRemoteInfo(connHandler,taskHandler);
		    } catch (JCException e) {
		    System.out.println("Not able to ncp connection number from JClient");
		    e.printStackTrace();
		    }
		    return connHandler.intValue();
		  }
	

	
	public static void closeClientContext() {
		// Each context has its own try block, so a JCException from jcc does not skip the cleanup
		// of newjcc, and neither is released twice.
		try {
			if(jcc.get()!=null) {
			jcc.get().logout();
			jcc.get().free();
			}
		} catch (JCException e) {
			e.printStackTrace();
		}
		try {
			if(newjcc.get() !=null) {
				newjcc.get().logout();
				newjcc.get().free();
				}
		} catch (JCException e) {
			e.printStackTrace();
		}
		jcc.remove();
		newjcc.remove();
	}

	/** Gives back the licence of a connection; a failure is only logged. */
	public static void unlicenseConnection(JCContext njcc) {
		try {
			if (njcc != null)
				njcc.unlicenseConnection();
		} catch (JCException e) {
			D.log(e);
		}
	}
	
	/**
	 * Returns the text after "VERSION = " on the first matching line, trimmed: "VERSION = 2018.1"
	 * gives "2018.1". If no line matches, it returns the last line read. A missing or empty file
	 * gives "".
	 */
	public static String getOESVersion() {
		String oesVersion = "";
		try {
		String versionPrefix = "VERSION = ";
		String fileName = "/etc/novell-release";
		   File fObj = new File(fileName);        
		   try (Scanner fRdr = new Scanner(fObj)) {
			   while (fRdr.hasNextLine()){
				   oesVersion  = fRdr.nextLine();
				   if (oesVersion.indexOf(versionPrefix) >= 0) {
					   oesVersion  = oesVersion.substring(oesVersion.indexOf(versionPrefix) + versionPrefix.length()).trim();
					   break;
				   }
			   }
		   }
		}
		catch (IOException e){
			e.printStackTrace();
		}  
		return oesVersion;
	}
	
}
