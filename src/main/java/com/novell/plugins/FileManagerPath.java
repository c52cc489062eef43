package com.novell.plugins;

/**
 * encapsulates string to be used to convert 
 * dn of netware volume into other pieces parts of the file system, e.g.
 * file name, directory path, netware volume, netware volume dn,
 * server, server dn.
 * 
 *
 */
public class FileManagerPath 
{
	private String path = null;
	private String volumeDN = null;
	private String directory = null;
	private String volume = null;
	private String file = null;
	private String fs = null;
	private String server = null;
	private String serverDN = null;
	private boolean isFile = false;
	
	public FileManagerPath(String targetPath)
	{
	  this.path = targetPath;
	}
	
	public FileManagerPath(String targetPath, boolean isaFile)
	{
	  isFile = isaFile;
	  path = targetPath;
	}
	
	private void parse() throws Exception
	{
		if(path == null || !path.startsWith("<fs>"))
		  throw new Exception("Not a valid path");
		int endOfFS = path.indexOf("</fs>"); 
		if(endOfFS == -1)
		  throw new Exception("Not a valid path");
		fs = path.substring(4, endOfFS);
		volumeDN = path.substring(endOfFS+5);
		
		String[] pathParts = fs.split("\\\\");
		volume = pathParts[3];
		String[] vParts = volume.split(":");
		volume = vParts[0];
		if(vParts.length > 1)
		   directory = vParts[1];
		else
		   directory = "";
		
		server = pathParts[2];
		
		for(int i=4;i<pathParts.length - 1;i++)
		 directory += "\\" + pathParts[i];

		if(isFile)
		{
		  if(pathParts.length == 4)
		  {
		    file = directory;
		    directory = "";
		  }
		  else
		    file = pathParts[pathParts.length - 1];
		}
		else
		{
		  file = "";
		  if(pathParts.length > 4)
		     directory += "\\" + pathParts[pathParts.length-1];
		}
	}

	/**
	 * @return Returns the directory.
	 */
	public String getDirectory()
	{
	  if(directory == null)
	  {
	    try
	    {
	      parse();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  return directory;
	}
	
	/**
	 * @return Returns the volumeDN.
	 */
	public String getVolumeDN()
	{
	  if(directory == null)
	  {
	    try
	    {
	      parse();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  return volumeDN;
	}

	/**
	 * @return Returns the server.
	 */
	public String getServer()
	{
	  if(directory == null)
	  {
	    try
	    {
	      parse();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  return server;
	}

	/**
	 * @return Returns the serverDN.
	 */
	public String getServerDN()
	{
	  if(directory == null)
	  {
	    try
	    {
	      parse();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  return serverDN;
	}

	/**
	 * @param name
	 *         The server DN to set.
	 */
	public void setServerDN(String name)
	{
	  this.serverDN = name;
	}
	
	/**
	 * @return Returns the volume.
	 */
	public String getVolume()
	{
	  if(directory == null)
	  {
	    try
	    {
	      parse();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  return volume;
	}
	
	/**
	 * @return Returns the file.
	 */
	public String getFilename()
	{
	  if(directory == null)
	  {
	    try
	    {
	      parse();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  return file;
	}
}
