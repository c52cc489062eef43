package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;
import novell.jclient.NWFileDeletedFileCBIDv3;
import novell.jclient.NWFileDeletedFileEnhCB;
import novell.jclient.NWFileEntryInfo;
import novell.jclient.NWFileResponse;
import novell.jclient.NWFileServerInfo;
import novell.jclient.NWSalvageableFile;
import novell.jclient.NWSalvageableFileInfo;

import org.jdom.Document;
import org.owasp.encoder.Encode;

/**
 * Task Bean for Salvaging a File.<br>
 */
public class FileManagerSalvagePage extends Task
  implements NWFileDeletedFileEnhCB, NWFileDeletedFileCBIDv3
{
  private static final long serialVersionUID = -9108465542010258743L;
  protected Vector deletedFiles = new Vector();
  protected String fileOrFolderPath = null;
  protected String filename = null;
  protected String dir = null;
  protected String volume = null;
  public JCContext jcc = null;
  private HttpServletRequest req;
  private int salvIndex;
  private String[] salvageables;
  private TaskContext task_context = null;
  private LinkedList list = null;
  private FileSession fileSession;
  
  protected int ncpEngineVersion = 0;
  
  /**
   * Method used to retrieve NCPEngine version from server<br>
   * 
   * @param JCContext jcc
   * 
   * @return NCPEngine version
   */
  private int getNcpEngineVersion(JCContext jcc)
  {
    int ver = 0;
    try {
      NWFileServerInfo serverInfo = NWFile.getFileServerInformation(jcc);
      ver = serverInfo.NCPEngineVersion;
    }
    catch ( JCException e){
    }
    return ver;
  }
  public void init(TaskContext context, Document document)
  {
    HttpSession session = context.getSession();
    ManagementServiceSet msSet = ManagementServiceSet.getManagementServiceSet(session);
    fileSession = new FileSession(msSet);
  }
  /**
   * Method used to execute purge, salvage, and overwrite commands.<br>
   * <br>
   * Invoked by the Management Framework for this Task Bean.
   * 
   * @param context
   *          TaskContext object for this request
   * @param resultStrings
   *          containing resultStrings for this method
   */
  public boolean execute(TaskContext context, Properties resultStrings)
  {
    task_context = context;
    
    req = context.getRequest();

    String sessionAlive = req.getParameter("sessionAlive");
    if(sessionAlive != null && sessionAlive.trim().equals("false"))
    {
      // Deleted files may belong to a different server. Clear them and retrieve again
      fileSession.clearDeletedFiles();
    }
    
    String nextState = req.getParameter("nextState");
    FileManagerPath path = null;

    // Jump from SelectFolder Dialog to Salvage List dialog
    if (nextState.equals("selectFolder"))
    {
      filename = req.getParameter("destName");
      req.setAttribute("target", Encode.forJava(filename));
      path = new FileManagerPath(filename, false);
      jcc = FileManagerUtils.getJClientContext(context, path);
      dir = path.getDirectory();
      filename = path.getFilename();
      volume = path.getVolume();
      fileOrFolderPath = volume + ":" + dir + "\\" + filename;
    }

    // Purge Deleted File
    if (nextState.equals("doPurge"))
    {
      D.log("Purge called.");

      if (jcc == null)
      {
        jcc = FileManagerUtils.getJClientContext(context, path);
        ncpEngineVersion = getNcpEngineVersion(jcc);
      }
      
      D.log("ncpEngineVersion = " + ncpEngineVersion);

      String[] salvageables = req.getParameterValues("FileManager.Salvageable");
      if (salvageables == null)
        salvageables = new String[0];
      DeletedFile file;

      D.log("salvagable files " + salvageables.length);
      try
      {
        jcc.licenseConnection();

        if (ncpEngineVersion == 3)
        {
          for (int i = 0; i < salvageables.length; i++)
          {
            
            file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[i]));
            D.log("Purgable file = " + file.toString());
            purgeV3(file);
          }
        }
        else
        {
          for (int i = 0; i < salvageables.length; i++)
          {
            
            file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[i]));
            D.log("Purgable file = " + file.toString());
            purge(file);
          }
        }
        
          // Clear the list of deleted files
        fileSession.clearDeletedFiles();
      }
      catch (JCException myError)
      {
        D.log(myError);
        eMFrameUtils.setErrorMessage(myError, context);
        return false;
      }
      catch (PageException eP)
      {
        D.log(eP);
        eMFrameUtils.setErrorMessage(eP, context);
        return false;
      }
      finally
      {
        FileManagerUtils.unlicenseConnection(jcc);
      }

    }

    // Salvage Deleted File
    else if (nextState.equals("doSalvage"))
    {

      if (jcc == null)
      {
        jcc = FileManagerUtils.getJClientContext(context, path);
        ncpEngineVersion = getNcpEngineVersion(jcc);
      }
      salvageables = req.getParameterValues("FileManager.Salvageable");
      if (salvageables == null)
        salvageables = new String[0];
      DeletedFile file;
      
      try
      {
        jcc.licenseConnection();
        
        FileManagerSalvagePage salvagePage = new FileManagerSalvagePage();
        
        if (ncpEngineVersion == 3)
        {
          D.log("ncpEngineVersion = " + ncpEngineVersion);
          for (salvIndex = 0; salvIndex < salvageables.length; salvIndex++)
          {
            file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
            D.log("Salvagable file = " + file.toString());
            
            if (!salvageV3(file, file.fileName, salvagePage))
            {
              return false;
            }
          }
        }
        else
        {
          D.log("ncpEngineVersion = " + ncpEngineVersion);
          for (salvIndex = 0; salvIndex < salvageables.length; salvIndex++)
          {
            file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
            D.log("Salvagable file = " + file.toString());
            if (!salvage(file, file.fileName, salvagePage))
            {
              return false;
            }
          }
        }
        
          // Clear the list of deleted files
        fileSession.clearDeletedFiles();
      }
      catch (JCException myError)
      {
        D.log(myError);
        eMFrameUtils.setErrorMessage(myError, context);
        return false;
      }
      catch (PageException eP)
      {
        D.log(eP);
        eMFrameUtils.setMessage("error", eP.getHeader(), eP.getBody(), context);
        return false;
      }
      finally
      {
        FileManagerUtils.unlicenseConnection(jcc);
      }

      eMFrameUtils.refreshOV(context);
    }

    // Overwrite or Rename and Recover
    else if (nextState.equals("continueSalvage"))
    {
      try
      {
        jcc.licenseConnection();

        String dialogAction = req.getParameter("dialogAction");
        
        if (dialogAction.equals("Cancel"))
        {
          salvIndex++;
        }
        
        else if (dialogAction.equals("Overwrite"))
        {
	  if (ncpEngineVersion == 3)
	  {
	    // Delete existing file on server to prepare for replacement
	    DeletedFile file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
	    D.log("Overwrite file = " + file.toString());
	    NWFile.delete(jcc, volume + ":" + dir + "\\" + file.fileName, (short) -32768);
	  }
	  
	  else
	  {
	    // Delete existing file on server to prepare for replacement
	    DeletedFile file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
	    D.log("Overwrite file = " + file.toString());
	    NWFile.delete(jcc, volume + ":" + dir + "\\" + file.fileName, (short) -32768);
	  }
        }
        else
	{
	  if (ncpEngineVersion == 3)
	  {
	    // Rename the file
	    DeletedFile file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
	    D.log("Rename file = " + file.toString());
	    file.fileName = req.getParameter("newName");
	  }
	  
	  else
	  {
	    // Rename the file
	    DeletedFile file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
	    D.log("Rename file = " + file.toString());
	    file.fileName = req.getParameter("newName");
	  }
        }

        // Start Recovery from where it was left off
        FileManagerSalvagePage salvagePage = new FileManagerSalvagePage();
	
        if (ncpEngineVersion == 3)
	{
	  while (salvIndex < salvageables.length)
	  {
	    // Salvage
      	    DeletedFile file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
            D.log("Salvage file = " + file.toString());

              if (!salvageV3(file, file.fileName, salvagePage))
              {
                return false;
              }

            salvIndex++;
	  }
        }
	
        else
	{
          while (salvIndex < salvageables.length)
	  {
	    // Salvage
	    DeletedFile file = (DeletedFile) deletedFiles.elementAt(Integer.parseInt(salvageables[salvIndex]));
            D.log("Salvage file = " + file.toString());
              if (!salvage(file, file.fileName, salvagePage))
              {
                return false;
              }

            salvIndex++;
          }
        }
        
        fileSession.clearDeletedFiles();
      }
      catch (JCException myError)
      {
        D.log(myError);
        eMFrameUtils.setErrorMessage(myError, context);
        return false;
      }
      catch (PageException eP)
      {
        D.log(eP);
        eMFrameUtils.setErrorMessage(eP, context);
        return false;
      }
      finally
      {
        FileManagerUtils.unlicenseConnection(jcc);
      }

      eMFrameUtils.refreshOV(context);
    }

    if (jcc == null ||
        fileOrFolderPath == null)
    {
      // Get the target file for Salvage operation
      filename = eMFrameUtils.getSingleTarget(context.getRequest());
    
      if (filename != null && filename.trim().length() > 0)
      {
        req.setAttribute("target", filename);
        path = new FileManagerPath(filename, false);
        jcc = FileManagerUtils.getJClientContext(context, path);
        dir = path.getDirectory();
        filename = path.getFilename();
        volume = path.getVolume();
        fileOrFolderPath = volume + ":" + dir + "\\" + filename;
      }
    }

    // Show the SalvageDialog for the selected {file|directory}
    showContent();

    // Set the destination JSP
    setUIPage("fileman/FileManagerSalvage.jsp");

    return true;
  }

  /**
   * @see com.novell.emframe.dev.Task#release()
   */
  public void release()
  {
    super.release();
    
    // Once the user leaves this dialog, clear the list of deleted files
    fileSession.clearDeletedFiles();
  }

  /**
   * Show the current deleted folder|file. <br>
   */
  protected void showContent()
  {
    if (fileSession != null)
    {
      if (fileSession.getDeletedFiles() != null)
      {
        req.setAttribute("deletedFiles", fileSession.getDeletedFiles());
      }
    }
    
    // Used for heading of the dialog that appears after selection of a resource.
    req.setAttribute("Filename", fileOrFolderPath);

    try
    {
      if (jcc != null)
      {
        jcc.licenseConnection();

        ncpEngineVersion = getNcpEngineVersion(jcc);
        
        D.log("ncpEngineVersion = " + ncpEngineVersion);
       
        if (fileSession != null)
        {
          if (fileSession.getDeletedFiles() == null)
          {
            if (volume != null && dir != null)
            {
              if (ncpEngineVersion == 3)
              {
                deletedFiles.clear();
                NWFile.scanSalvageableFilesEnhToCBv3(jcc, volume + ":" + dir, this);
                fileSession.addDeletedFileList(deletedFiles);
              }
              else
              { 
                deletedFiles.clear();
                NWFile.scanSalvageableFilesEnhToCB(jcc, volume + ":" + dir, this);
                fileSession.addDeletedFileList(deletedFiles);
              }
            }
            
            req.setAttribute("deletedFiles", fileSession.getDeletedFiles());
          }
        }
      }
    }
    catch (JCException e)
    {
      D.log(e);
      eMFrameUtils.setErrorMessage(e, task_context);
    }
    finally
    {
      FileManagerUtils.unlicenseConnection(jcc);
    }
  }
  
  /**
   * Purge a file that belongs to a salvage list for old NCP Engine versions. <br>
   * 
   * @param DeletedFile file to be purged
   * @throws PageException if an error is catched
   */
  private void purge(DeletedFile file) throws PageException
  {
    try
    {
      D.log("purgeSalvageableFile = " + file.toString());
      NWFile.purgeSalvageableFile(jcc, (int) file.getScanSequence(), file.volumeNumber, file.directoryBase);
      D.log("purge response = success");
    }
    catch (JCException e)
    {
      e.printStackTrace();
      throw new PageException(e);
    }
  }
  
  /**
   * Purge a file that belongs to a salvage list for new NCP Engine versions.<br>
   * 
   * @param DeletedFile file to be purged
   * @throws PageException if an error is catched
   */
  private void purgeV3(DeletedFile file) throws PageException
  {
    try
    {
      int volNumber = file.volumeNumber;
      int dirBase = file.directoryBase;
      
      NWFileResponse purgeFilesResponse[] = new NWFileResponse[1];
      purgeFilesResponse[0] = new NWFileResponse();
      
      NWSalvageableFile purgeFiles[] = new NWSalvageableFile[1];
      purgeFiles[0] = new NWSalvageableFile(file.getScanSequence(), (short) 1, null);
      
      D.log("purgeSalvageableFileV3 = " + purgeFiles[0].toString());
      
      NWFile.purgeSalvageableFilev3(jcc, volNumber, dirBase, 1,purgeFiles,purgeFilesResponse);
      
      D.log("purge response = " + purgeFilesResponse[0].toString());
    } 
    catch (Exception e)
    {
      e.printStackTrace();
      throw new PageException(e);
    }
  }
  
  /**
   * Salvage a file that belongs to a salvage list for old NCP Engine versions. <br>
   * 
   * @param DeletedFile file to be salvaged
   * @param String new file name
   * @param FileManagerSalvagePage salvaging page
   * 
   * @return true if successful, false if failed
   * 
   * @throws PageException if an error is catched
   */
  private boolean salvage(DeletedFile file, String newName, FileManagerSalvagePage salvagePage)
    throws PageException
  {
    NWFileEntryInfo fileEntryInfo = null;
    
    try
    {
      // Recover the selected file.
      NWFile.recoverSalvageableFile(jcc, (int) file.getScanSequence(), file.volumeNumber,
                                    file.directoryBase, newName);

      
      // Check if the folder|file has subfolders
      // If Salvaging a folder, search if it is empty or not.
      if (this.fileOrFolderPath.endsWith("\\"))
      {
        String dir = this.fileOrFolderPath.substring(0, this.fileOrFolderPath.length() - 1);
        fileEntryInfo = NWFile.searchForEntry(jcc, dir, file.fileName, 4095);
      }
      else
        fileEntryInfo = NWFile.searchForEntry(jcc, this.fileOrFolderPath, file.fileName,
                                              4095);

      // If folder is found, recover all the subfolders and its files
      if (fileEntryInfo != null && (fileEntryInfo.attributes & 0x10L) != 0L)
      {
        list = new LinkedList();
        ListIterator iterator = list.listIterator();
        iterator.add(this.fileOrFolderPath + file.fileName);

        while (iterator.hasPrevious())
        {
          String fileOrFolderPath = (String) iterator.previous();
          iterator.remove();

          D.log("Scanning for salvageable file...:" + fileOrFolderPath);

          // Retrieve all files and folders of the selected path
          salvagePage.deletedFiles.clear();
          NWFile.scanSalvageableFilesEnhToCB(jcc, fileOrFolderPath, salvagePage);
          Vector salvgDeletedFiles = salvagePage.deletedFiles;
          ListIterator saldeliter = salvgDeletedFiles.listIterator();

          DeletedFile salvagefile = null;
          while (saldeliter.hasNext())
          {
            salvagefile = (DeletedFile) saldeliter.next();
            D.log("Salvaging file... " + salvagefile.fileName);
            NWFile.recoverSalvageableFile(jcc,
                                          (int) salvagefile.getScanSequence(),
                                          salvagefile.volumeNumber,
                                          salvagefile.directoryBase,
                                          salvagefile.fileName);

            // Remove from Deleted List if the file has been recovered
            saldeliter.remove();

            D.log("Searching file/folder... :" + fileOrFolderPath + ":"
                  + salvagefile.fileName);

            // Check if the folder|file has subfolders
            fileEntryInfo = NWFile.searchForEntry(jcc, fileOrFolderPath,
                                                  salvagefile.fileName,
                                                  4095);

            if ((fileEntryInfo != null)
                && (fileEntryInfo.attributes & 0x10L) != 0L)
            {
               // If item is a subfolder, add to the list of folders to be
               // searched
               iterator.add(fileOrFolderPath + "\\" + salvagefile.fileName);
            }
          }
          // Remove this list
          salvgDeletedFiles.clear();
        }

        // Remove this list
        list.clear();
        list = null;

      }
      
    }
    catch (JCException myError)
    {
      return HandleException(file.fileName, myError);
    }
    return true;
  }
  
  /**
   * Salvage a file that belongs to a salvage list for new NCP Engine versions. <br>
   * 
   * @param DeletedFile file to be salvaged
   * @param String new file name
   * @param FileManagerSalvagePage salvaging page
   * 
   * @return true if successful, false if failed
   * 
   * @throws PageException if an error is catched
   */
  private boolean salvageV3(DeletedFile file,String newName,FileManagerSalvagePage salvagePage)
    throws PageException
  {
    final int FILESTORECOVER = 1;
    NWFileEntryInfo fileEntryInfo = null;
    ArrayList<String> pathList = new ArrayList<String>();
    NWFileResponse recoverFilesResponse[] = new NWFileResponse[FILESTORECOVER];
    int responseErrCode = 0;
    // Recover the selected file.
    try
    {
      NWSalvageableFile fileToRecover[] = new NWSalvageableFile[FILESTORECOVER];
      fileToRecover[0] = new NWSalvageableFile(file.getScanSequence(), (short) 1, newName); 
      recoverFilesResponse[0] = new NWFileResponse();
      
      NWFile.recoverSalvageableFilev3(jcc, file.volumeNumber,file.directoryBase,FILESTORECOVER,fileToRecover,recoverFilesResponse);
      
      if (recoverFilesResponse[0].errorCode != 0)
        HandleFileResponse(recoverFilesResponse[0].errorCode);
      
      // Check if the folder|file has subfolders
      // If Salvaging a folder, search if it is empty or not.
      String dir = fileOrFolderPath.endsWith("\\") ? fileOrFolderPath.substring(0, fileOrFolderPath.length() - 1) : fileOrFolderPath;
        
      fileEntryInfo = NWFile.searchForEntry(jcc, dir, file.fileName,4095);
      
      // If folder is found, recover all the subfolders and its files
      if (fileEntryInfo != null && (fileEntryInfo.attributes & 0x10L) != 0L)
      {
        pathList.add(fileOrFolderPath + file.fileName);
          
        while (!pathList.isEmpty())
        {
          String filePath = pathList.get(0);
          pathList.remove(0);
              
          D.log("Scanning for salvageable file...:" + filePath);
          
          // Retrieve all files and folders of the selected path
          salvagePage.deletedFiles.clear();
          NWFile.scanSalvageableFilesEnhToCBv3(jcc, filePath, salvagePage);  
          Vector<DeletedFile> salvgDeletedFiles = salvagePage.deletedFiles;
          DeletedFile salvagefile = null;
          
          int totalFilesToRecover = salvgDeletedFiles.size();
          int filesRecovered = 10;  // max number to recover
          
          for (int ctr=0; ctr < totalFilesToRecover; ctr += filesRecovered)
          {
            // Find out if this is the last iteration meaning we've used filesRecovered number of total salvage files
            int size = ((totalFilesToRecover - ctr) < filesRecovered) ? (totalFilesToRecover - ctr) : filesRecovered;
            
            // Size the arrays to the number we need to recover for each pass
            // last pass gets what is left
            fileToRecover = new NWSalvageableFile[size];
            recoverFilesResponse = new NWFileResponse[size];
            
            // Fill the arrays for the recovery of filesRecovered number of files
            for (int fileCtr=0; fileCtr < size; fileCtr++)
            {
              salvagefile = salvgDeletedFiles.get(fileCtr+ctr);
            
              fileToRecover[fileCtr] = new NWSalvageableFile(salvagefile.getScanSequence(), (short) 1, salvagefile.fileName); 
              recoverFilesResponse[fileCtr] = new NWFileResponse();

            }
            
            NWFile.recoverSalvageableFilev3(jcc, salvagefile.volumeNumber,
                  salvagefile.directoryBase,size,fileToRecover,recoverFilesResponse);
            
            // check the response for failed recoveries
            for(NWFileResponse response : recoverFilesResponse)
            {
              if (response.errorCode != 0)
              {
                responseErrCode = response.errorCode;
                D.log("file response- Error Code: " + response.errorCode);
              }
            }
          }
          
          // report the latest recover error, if any
          if (responseErrCode != 0)
            HandleFileResponse(responseErrCode);
          
          // Now do the post processing on the files
          // we attempted to salvage and see if any are folders to be examined more
          for (DeletedFile salvagedfile : salvgDeletedFiles)
          {
            D.log("Searching file/folder... :" + filePath + ":" + salvagedfile.fileName);
            
            // Check if the folder|file has subfolders
            fileEntryInfo = NWFile.searchForEntry(jcc, filePath,
                                                  salvagedfile.fileName,
                                                  4095);

            if (fileEntryInfo != null && (fileEntryInfo.attributes & 0x10L) != 0L)
            {
              // If item is a subfolder, add to the list of folders to be searched
              pathList.add(filePath + "\\" + salvagedfile.fileName);
            }
          }
          
          // Remove this list
          salvgDeletedFiles.clear();
        }
      }
      
      return true;
    }
    catch (JCException myError)
    {
      return HandleException(file.fileName, myError);
    }
  }
  
  private boolean HandleFileResponse(int e) throws PageException
  {
    String msg;
    String msg_hdr;

    D.log("file response- Error Code: " + e);

    // Error: Out of space on server
    if (e == 1)
    {
      msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                            "msgErrorInOperation", task_context);
      msg_hdr = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                                "msgErrorInsufficientSpace", task_context);
      throw new PageException(msg, msg_hdr);
    }

    // Error: Continue Salvage, Rename file first, Overwrite or Cancel
    else if (e == 255 || 
            (e == 254))
    {

      msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                            "msgSalvageError", task_context);
      msg_hdr = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                            "msgSalvageConfirmTitle", task_context);
      throw new PageException(msg_hdr, msg);
    }
    else
    {
      msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                            "msgErrorInOperation", task_context);
      throw new PageException(msg, "");
    }
  }
  
  /**
   * Error handler if an error occurs during file recovery. <br>
   * 
   * @param String filename
   * @param JCException exception caught
   * 
   * @return false if the operation is cancelled
   * 
   * @throws PageException if an error is caught
   */
  private boolean HandleException(String file, JCException e)
    throws PageException
  {
    String msg;
    String msg_hdr;
    D.log("Exception Error Code: " + e.getErrorCode());
    
    if (e.getErrorCode() == -255
        || e.getErrorCode() == -254)
    {
      // request user if file should be overwritten,
      // rename, or continue salvage
      msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                            "msgSalvageError", task_context);
      msg = file + ": " + msg;
      msg_hdr = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                                "msgSalvageConfirmTitle", task_context);
      throw new PageException(msg_hdr, msg);
    }
    else if (e.getErrorCode() == -1)
    {
      msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                            "msgErrorInOperation", task_context);
      msg_hdr = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                                "msgErrorInsufficientSpace", task_context);
      throw new PageException(msg, msg_hdr);
    }
    else
    {
      msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
                                            "msgErrorInOperation", task_context);
      throw new PageException(msg, e.getMessage());
    }
  }


  /**
   * @see novell.jclient.NWFileDeletedFileEnhCB#deletedFileEnhCallback(JCContext,
   *      String, long, int, int, String, int, int, int)
   */
  public int deletedFileEnhCallback(JCContext context, String fileName,
                                    long fileSize, int deleteTime, int deleteDate,
                                    String deletor, int volumeNumber,
                                    int directoryBase, int scanSequence)
  {
    D.log("deletedFileEnhCallback called");
    deletedFiles.add(new DeletedFile(fileName, fileSize, deleteTime, deleteDate,
                                     deletor, volumeNumber, directoryBase,
                                     scanSequence));
    D.log("added file" + fileName);
    return 0;
  }

    /**
   * @see novell.jclient.NWFileDeletedFileCBIDv3#deletedFileEnhCallbackv3(JCContext,
   *      int, int, int, NWSalvageableFileInfo[] )
   */
  public int deletedFileEnhCallbackv3(JCContext context, int volumeNumber, 
             int     directoryBase, int numberOfFiles, NWSalvageableFileInfo[] fileObjects) 
  {
    D.log("deletedFileEnhCallbackv3 called");
    
    for (NWSalvageableFileInfo fileInfo : fileObjects)
    { 
      deletedFiles.add(new DeletedFile(
      fileInfo.fileName,
      fileInfo.fileSize,
      fileInfo.deleteTime,
      fileInfo.deleteDate,
      fileInfo.deletor,
      volumeNumber,
      directoryBase,
      fileInfo.scanSequence));
      
      D.log("added file" + fileInfo.toString());
    }

    return 0;
  }
}
