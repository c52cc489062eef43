/*
 * Backs a property-book page that lists, adds, changes and removes the file-system trustee
 * assignments of the directory object shown in the book, on one volume. cache keeps the volume
 * across requests and decides whether JSON posted back by the page can be reused. show opens and
 * licenses a JClient context for the volume, then either builds entries for newly picked files or
 * scans the trustee paths of the object and its groups, and puts the result as JSON on the
 * "trusteeFiles" request attribute. commit parses the posted JSON beans, applies them to the file
 * system and reloads the list. The class is its own scan and trustee callback, so the shared
 * fields trusteeFiles, fileRights and userOrGroupName must be set before each NWFile call that
 * reports back into them.
 */
package com.novell.plugins;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSFileObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBook;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.MContext;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;
import novell.jclient.NWFileScanTrusteePathsCB;
import novell.jclient.NWFileTrustee;
import novell.jclient.NWFileTrusteeCB;

/**
 * This Class implements DirPropertyBookPage resposible for Handling
 * User -trustee page
 * 
 * 
 */

public class FileManagerUserTrusteeInfo extends DirPropertyBookPage implements NWFileScanTrusteePathsCB , NWFileTrusteeCB {
	/**
	 * Request of the latest cache, show or commit call; the private helpers read parameters and
	 * set attributes through it.
	 */
	private HttpServletRequest req = null;
	/**
	 * Written by trusteeCallback and reset to 0 before each lookup, so 0 afterwards means no
	 * matching trustee was reported.
	 */
	protected short fileRights = 0;
	/**
	 * Full directory name of the book's object; used as the scan key and as the trustee in every
	 * add, update and delete.
	 */
	protected String trusteeName = null;
	protected String selectedUser = null;
	/**
	 * Volume part of the current path; used as the scan root and stripped from file names before
	 * their type is looked up.
	 */
	protected String selectedVolume = null;
	/**
	 * Filled by scanTrusteePathsCallback during loadAllFileRights and emptied before and after
	 * each load, once its JSON has been built.
	 */
	private final List<FileManagerFileRights> trusteeFiles = new ArrayList<FileManagerFileRights> ();
	public JCContext jcc = null;
	public MContext mcontext = null;
	/**
	 * Trustee name that trusteeCallback compares against each reported DN.
	 */
	public String userOrGroupName = null;
	/**
	 * JSON posted back by the page for the same volume; used once by loadAllFileRights while
	 * isCached is true.
	 */
	String cachedJsonData = null;
	private String volumeName = null;
	boolean isCached = false;

	@Override
	public void cache(PropertyPageContext context) throws PageException {
		D.log("FILEMAN: Inside cache()");
		super.cache(context);
		req = context.getRequest();
		// First call stores volName; a later call with the same volName keeps the posted JSON and
		// marks it reusable, a different one switches volume and drops the cache, and a missing
		// volName changes nothing.
		String volName = req.getParameter("volName");
		if (volumeName == null) {
			volumeName = req.getParameter("volName");
		} else {
			if (volName != null) {
				if (!volName.equals(volumeName)) {
					D.log("FILEMAN: Volume changed from " + volumeName + " to " + volName);
					volumeName = volName;
					isCached = false;
					cachedJsonData = null;
				} else {
					cachedJsonData = req.getParameter("allTrusteeDataJson");
					isCached = true;
				}
			}
		}
	}

	public void show(PropertyPageContext context) throws PageException {
		D.log("FILEMAN: Enter show");
		req = context.getRequest();
		mcontext = context;
		req.setAttribute("context", context);
		boolean errorflag = false;
		// Entries and context from an earlier request are dropped so that each show reads the file
		// system afresh.
		trusteeFiles.clear();
		jcc = null;

		if (volumeName == null) {
			volumeName = req.getParameter("volName");
		}

		String isNewFilesAdded = req.getParameter("hasNewFiles");
		D.log("FILEMAN: hasNewFiles = " + isNewFilesAdded);

		// Falls back to the volume path kept in the session when neither the page state nor the
		// request names a volume.
		if (volumeName == null || volumeName.isEmpty()) {
			Object volumePath = context.getSession().getAttribute("NSS.FileMan.VolumePath");
			// If the user drilled down to folders then clicks on trustee, this variable gets value.
			if (volumePath != null) {
				volumeName = volumePath.toString();
			}
		}

		D.log("FILEMAN: Volume name: " + volumeName);

		// Name of the ContainerObject,an Instance Of DirPropertyBook
		DirPropertyBook book = (DirPropertyBook) getDirPropertyBook();

		// Store object name - will be used for getting trustee rights
		trusteeName = book.getNSObject().getObjectEntry().getFullName();
		selectedUser = book.getNSObject().getObjectEntry().getAsIsName();

		String trusteePage = req.getParameter("trusteePage");
		String taskID = req.getParameter("taskId");

		D.log("FILEMAN: TASKID = " + taskID);
		D.log("FILEMAN: trusteepage = " + trusteePage);

		// When no cached data is being reused and the request carries no trusteePage and comes
		// from another task, the volume and session path are cleared, so the page opens with
		// nothing loaded.
		if (!isCached) {
			if ((trusteePage == null) && !taskID.equals("fileman.UserTrusteeInfoBook")) {
				volumeName = null;
				context.getSession().setAttribute("NSS.FileMan.VolumePath", "");
			}
		}

		// Nothing is read without a volume; the page is then shown with an empty target.
		if (volumeName != null && !volumeName.equals("")) {
			FileManagerPath path = new FileManagerPath(volumeName, false);
			try {
				jcc = FileManagerUtils.getJClientContext(context, path);
				errorflag = jcc == null;
			} catch (Exception e1) {
				D.log("FILEMAN: Error in getting JClientContext   " + e1.getMessage());
				errorflag = true;
			}

			try {
				// Without a JClient context nothing can be read, so the broker and connection are
				// logged out and the page says why.
				if (errorflag) {
					release();
					throw new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgContextError", getMContext()), "");
				} else {
					// The connection is licensed here and unlicensed in the finally block, which
					// runs even when loading throws.
					jcc.licenseConnection();
					selectedVolume = path.getVolume();

					// hasNewFiles "true" means the request lists files just picked by the user, so
					// only those are built instead of a full volume scan.
					if (isNewFilesAdded != null && isNewFilesAdded.equals("true")) {
						addNewFilesToTrustee(path);
					} else {
						loadAllFileRights(path);
					}
				}
			} catch (JCException e) {
				// These two error codes are reported as insufficient privileges; any other JClient
				// error becomes a generic error carrying its message.
				if (e.getErrorCode() == -168 || e.getErrorCode() == -137) {
					String msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgInsufficientPrivilegeError", getMContext());
					String msg_hdr = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgInsufficientPrivileges", getMContext());
					throw (new PageException(msg_hdr, msg));
				}
				throw (new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", getMContext()),
						e.getMessage()));
			} finally {
				// Unlicense the JCContext
				D.log("FILEMAN: Unlicensing the JClient connection.");
				FileManagerUtils.unlicenseConnection(jcc);
			}
		}
		req.setAttribute("target", volumeName);
		D.log("FILEMAN: Calling UserTrusteeInfo.jsp");
	}

	public void commit(PropertyPageContext context) throws PageException {
		D.log("FILEMAN: Enter commit");
		req = context.getRequest();
		String trusteePage = req.getParameter("trusteePage");
		String inJsonData = req.getParameter("trusteeFilesJson");
		String[] newTrustees = req.getParameterValues("trustees");
		String hasRemove = req.getParameter("hasRemoveTrustee");
		// Work is done only for posts from the page itself that add trustees or have
		// hasRemoveTrustee other than "false".
		if ((trusteePage != null) && trusteePage.equals("true")
				&& ((newTrustees != null) || !hasRemove.equals("false"))) {
			try {
				// Each element is a TrusteeInfoBean carrying the new, deleted and modified flags
				// set by the page.
				List<?> trusteeFileList = new JsonParser(inJsonData).getBeanList();
				D.log("FILEMAN: trusteeFileList size= " + trusteeFileList.size() + "\n values:\n"
						+ trusteeFileList.toString());
				// A commit without a preceding show builds the context from the first posted
				// trustee path, or from the volume when only removals are posted.
				if (jcc == null) {
					// Example: posted trustees ["VOL:dir"] give a context for "VOL:dir"; with no
					// trustees posted the stored volume name is used.
					FileManagerPath path = new FileManagerPath(newTrustees != null ? newTrustees[0] : volumeName, false);
					jcc = FileManagerUtils.getJClientContext(context, path);
					if (jcc == null)
						throw new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
								"msgContextError", getMContext()), "");
				}
				jcc.licenseConnection();
				if (trusteeName == null) {
					DirPropertyBook book = (DirPropertyBook) getDirPropertyBook();
					trusteeName = book.getNSObject().getObjectEntry().getFullName();
				}
				// An entry both added and deleted on the page never reached the file system and is
				// skipped; deleted entries are removed, new ones added, modified ones rewritten,
				// and unchanged ones left alone.
				for (int index = 0; index < trusteeFileList.size(); index++) {
					TrusteeInfoBean trusteeRights = (TrusteeInfoBean) trusteeFileList.get(index);
					if (trusteeRights.isDeletedEntry() && trusteeRights.isNewEntry()) {
						/* Do nothing */
					} else {
						if (trusteeRights.isDeletedEntry()) {
							removeTrusteeFile(trusteeRights.toFileManagerFileRights());
						} else {
							if (trusteeRights.isNewEntry()) {
								addTrusteeFile(trusteeRights.toFileManagerFileRights());
							} else {
								if (trusteeRights.isModifiedEntry()) {
									updateTrusteeFileRights(trusteeRights.toFileManagerFileRights());
								}
							}

						}
					}
				}
				// Reloading after the changes makes the returned page show the file system as it
				// now stands.
				if (volumeName != null && !volumeName.equals("")) {
					FileManagerPath volPath = new FileManagerPath(volumeName);
					loadAllFileRights(volPath);
				}
			} catch (JCException e) {
				// The listed codes all map to the insufficient-privileges message; other codes
				// fall through to the generic error.
				if (e.getErrorCode() == -168 || e.getErrorCode() == -140 || e.getErrorCode() == -132
						|| e.getErrorCode() == -147 || e.getErrorCode() == -148 || e.getErrorCode() == -138 || 
						e.getErrorCode() == -133 || e.getErrorCode() == -130) {
					String msg = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgInsufficientPrivilegeError", getMContext());
					String msg_hdr = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
							"msgInsufficientPrivileges", getMContext());
					throw (new PageException(msg_hdr, msg));
				}
				throw (new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources", "msgErrorInOperation", getMContext()),
						e.getMessage()));
			} catch (JsonParserException e) {
				throw (new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources", "msgErrorInParsingJson", getMContext()),
						e.getMessage()));
			} finally {
				// Cleared and unlicensed whatever the outcome, so a failed commit leaves no
				// licensed connection or stale entries behind.
				req.setAttribute("isNewFileList", "false");
				trusteeFiles.clear();
				FileManagerUtils.unlicenseConnection(jcc);
			}

		} else {
			D.log("FILEMAN: ***exiting***, call not from the jsp or there is nothing to do");
		}
	}
	
	/**
	 * Logs out every broker session and the JClient context; failures are only logged so that
	 * release itself does not throw.
	 */
	@Override
	public void release()
	{
		super.release();
		try {
			mcontext.getAuthenticationBroker().logoutAll();
			if(null != jcc)
				jcc.logout();
		} catch (Exception e) {
			D.log("FILEMAN: [ERROR] Error occured while releasing the context");
		}
	}

	/**
	 * Takes the file list from the raw query string between "newFiles=" and "&trustees", decodes
	 * it, splits on commas and turns each "/" into ","; for example "VOL:a/b,VOL:c" gives
	 * "VOL:a,b" and "VOL:c". The query string must contain both markers.
	 */
	private void addNewFilesToTrustee(FileManagerPath path) throws PageException, JCException {
		List<FileManagerFileRights> newFileList = new ArrayList<FileManagerFileRights>();

		String queryString = req.getQueryString();
		String[] splitString = queryString.split("newFiles=");
		int indx = splitString[1].indexOf("&trustees");
		String strFiles = URLDecoder.decode(splitString[1].substring(0, indx));
		D.log("FILEMAN: new Files-- > +" + strFiles);
		String newFiles[] = null;
		if (strFiles != null) {
			newFiles = strFiles.split(",");
			for (int index = 0; index < newFiles.length; index++) {
				newFiles[index] = newFiles[index].replaceAll("/", ",");
			}
		}
		// Creating a list of files to be added as a trustee
		if (newFiles != null) {

			for (int i = 0; i < newFiles.length; i++) {
				String fileName = newFiles[i];
				// Adding new files into a list for trustee
				D.log("FILEMAN: element-" + i + " value- " + fileName);
				FileManagerFileRights fileManFileRights = new FileManagerFileRights();
				fileManFileRights.setFileName(fileName);
				fileManFileRights.setTrusteeName(selectedUser);
				fileManFileRights.setNewEntry(true);
				newFileList.add(fileManFileRights);
				D.log("FILEMAN: file name: " + fileManFileRights.fileName);
			}
		}
		// Rights, the 0x0100 bit and file types are read only when there is at least one file; an
		// empty list still yields JSON.
		if (!newFileList.isEmpty()) {
			getFileRights(newFileList);
			getSupervisorRights(jcc, newFileList);
			getFileType(path.getVolumeDN(), newFileList);
		}
		req.setAttribute("trusteeFiles", convertToJsonData(newFileList));
		req.setAttribute("hasNewFiles", "false");
		req.setAttribute("isNewFileList", "true");
	}

	/**
	 * The trustee written is always the book's object by full name, whatever name the entry shows.
	 */
	private void addTrusteeFile(FileManagerFileRights addTrustee) throws JCException {
		NWFileTrustee trusteeArray[] = new NWFileTrustee[1];
		D.log("FILEMAN: addTrustees: Adding trustee rights for - " + addTrustee.toString());
		trusteeArray[0] = new NWFileTrustee(trusteeName, addTrustee.rights);
		NWFile.addTrustees(jcc, addTrustee.fileName, (short) 0x8000, trusteeArray);
	}

	/**
	 * Each entry is wrapped in a TrusteeInfoBean for serialization; if that fails, the localized
	 * error text is returned in place of JSON and ends up in the request attribute.
	 */
	private String convertToJsonData(List<FileManagerFileRights> trusteeFilesList) {
		D.log("FILEMAN: Printing trusteeFileList:________________");
		printList(trusteeFilesList);

		List<Object> beanList = new ArrayList<Object>();
		// Converting to temporary class TrusteeInfoBean containing variable
		// isDeleted
		for (int i = 0; i < trusteeFilesList.size(); i++) {
			beanList.add(new TrusteeInfoBean(trusteeFilesList.get(i)));
		}
		try {
			JsonParser jsonParser = new JsonParser(beanList, TrusteeInfoBean.class);
			D.log("FILEMAN: Returning Json Data:" + jsonParser.toString());
			return jsonParser.toString();
		} catch (JsonParserException e) {
			D.log(e);
		}
		return eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgErrorInParsingJson",
				getMContext());
	}

	/**
	 * Called once per trustee of the file during getTrusteesToCB; only the DN equal to
	 * userOrGroupName stores its rights, and 0 is returned each time.
	 */
	@Override
	public int trusteeCallback(JCContext context, int entryID, String trusteeDN, short trusteeRights) {
		if(userOrGroupName.equals(trusteeDN)){
			fileRights = trusteeRights;
			D.log("FILEMAN: File rights returned from getTrusteestoCB = " + fileRights+"for user =:"+trusteeDN);
		}
		return 0;
	}

	/**
	 * Only the 0x0100 bit is merged from the file system. Example: entry rights 0x00FF and read
	 * rights 0x01FF differ, so the entry becomes 0x01FF; read rights of 0 leave the entry as it
	 * is.
	 */
	private void getSupervisorRights(JCContext jcc, List<FileManagerFileRights> files) throws PageException,
			OutOfMemoryError, JCException {
		for (int i = 0; i < files.size(); i++) {
			fileRights = 0;
			userOrGroupName = files.get(i).trustee;
			NWFile.getTrusteesToCB(jcc, files.get(i).fileName, (short) 0x8000, this);
			D.log("FILEMAN: File =" + files.get(i).fileName + ", Rights =" + files.get(i).rights
					+ ", read from FS : "+fileRights);
			if (fileRights > 0 && fileRights != files.get(i).rights) 
			{
				if ((fileRights & 0x0100) != 0) 
					files.get(i).rights |= 0x0100;
			}
		}
	}

	/**
	 * Unlike getSupervisorRights, nonzero rights read from the file system replace the entry's
	 * rights entirely; the trustee type is set in every case.
	 */
	private void getFileRights(List<FileManagerFileRights> trusteeFileRights) throws PageException, OutOfMemoryError,
			JCException {
		for (int i = 0; i < trusteeFileRights.size(); i++) {
			fileRights = 0;
			FileManagerFileRights trusteeFile = trusteeFileRights.get(i);
			userOrGroupName = trusteeFile.trustee;
			NWFile.getTrusteesToCB(jcc, trusteeFile.fileName, (short) 0x8000, this);
			D.log("FILEMAN: DEBUG_FILEMAN ::File =" + trusteeFile.fileName + "Rights =" + trusteeFile.rights
					+ "Rights read = " + fileRights);
			if (fileRights > 0) {
				trusteeFile.rights = fileRights;
			}
			trusteeFile.setTrusteeType(getTrusteeType(trusteeFile.trustee));
		}
	}

	private void getFileType(String volumeDN, List<FileManagerFileRights> files) throws PageException {
		try {
			NDSNamespaceImpl ns = new NDSNamespaceImpl();
			ObjectEntry rootOE = (ObjectEntry) mcontext.getAuthenticationBroker().getAPIObject("NDSNamespace");
			// The first character of the volume DN is dropped before the lookup.
			ObjectEntry volOE = ns.getObjectEntry(rootOE, volumeDN.substring(1));
			NSFileObject nsfo;

			for (int i = 0; i < files.size(); i++) {
				// The "volume:" prefix is removed so the name is relative to the volume object.
				String filePathWithoutVolName = files.get(i).fileName.replaceAll(selectedVolume + ":", "").trim();
				nsfo = ns.newNSFileObject(filePathWithoutVolName, 0);
				ns.getNSFileObjectType(volOE, nsfo);

				// 0 unknown, 1 file, 2 directory, 3 volume, 4 junction file
				switch (nsfo.getType()) {
				// Files that are junctions get type 4 rather than 1.
				case 1:
					files.get(i).type = 1;
					if (nsfo.isJunctionFile()) {
						files.get(i).type = 4;
					}
					break;

				case 2:
					files.get(i).type = 2;
					break;

				case 3:
					files.get(i).type = 3;
					break;
					
				default:
					files.get(i).type = 0;
					break;
				}
			}
		} catch (Exception ex) {
			throw (new PageException(eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources",
					"msgErrorInOperation", getMContext()), ex.getMessage()));
		}
	}

	private MContext getMContext() {
		return mcontext;
	}

	/**
	 * Returns "Group" only when the object's type name equals "Group" ignoring case; any other
	 * type, or a failed lookup, gives "User".
	 */
	private String getTrusteeType(String trusteeName) {
		// Return User/Group
		AuthenticationBroker broker = mcontext.getAuthenticationBroker();
		ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
		System.out.println("got tree info");
		NDSNamespace nameSpace = (NDSNamespace) treeOE.getNamespace();
		D.log("FILEMAN:  isTrusteeAGroup() :Trustee name is : " + trusteeName);

		String returnVal = "User";
		ObjectEntry trusteeObject;
		try {
			trusteeObject = nameSpace.getObjectEntry(trusteeName);
			D.log("FILEMAN: Orig Type = " + trusteeObject.getTypeName());
			
			if (trusteeObject.getTypeName().equalsIgnoreCase("Group")) {
				D.log("FILEMAN: Is a group");
				returnVal = "Group";
			}
		} catch (SPIException e) {
			D.log(e.fillInStackTrace());
		}
		D.log("FILEMAN: Is a user");
		return returnVal;
	}

	/**
	 * Reads the "Group Membership" values of the book's object, not of the name passed in; missing
	 * values or a lookup failure give an empty list.
	 */
	private ArrayList<String> getUsersGroups(String trusteeName) {
		ArrayList<String> groupMemberShip = new ArrayList<String>();
		AuthenticationBroker broker = mcontext.getAuthenticationBroker();
		ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace) treeOE.getNamespace();
		ObjectAttribute oaMember;

		try {
			oaMember = ns.getAttribute(getDirPropertyBook().getNSObject().getObjectEntry(), "Group Membership");
			if (oaMember != null) {
				Enumeration<?> enumMember = oaMember.getValueComponents();
				if (enumMember != null) {
					while (enumMember.hasMoreElements()) {
						String s = enumMember.nextElement().toString();
						groupMemberShip.add(s);
					}
				}
			}
		} catch (SPIException e) {
			D.log("FILEMAN: " + e.getMessage());

		}
		return groupMemberShip;
	}

	@Override
	public int scanTrusteePathsCallback(JCContext context, String trusteeDN, String fileName, short trusteeRights) {
		// Only the low 8 bits are kept, so 0x01FF becomes 0x00FF; getSupervisorRights later
		// restores the 0x0100 bit.
		short rights = (short) (trusteeRights & 0x000000ff);
		D.log("FILEMAN: scanTrusteePathsCallback " + trusteeDN + " " + fileName + " " + rights);

		FileManagerFileRights fileManRights = new FileManagerFileRights();
		fileManRights.setFileName(fileName);
		fileManRights.setRights(rights);
		fileManRights.setTrusteeType(getTrusteeType(trusteeDN));

		// Assignments made to the object itself are explicit and shown under its as-is name; those
		// found through a group keep the group's DN and are marked inherited.
		if (trusteeName.equals(trusteeDN)) {
			fileManRights.setTrusteeName(selectedUser);
			fileManRights.setExplicitRight(true);
		} else {
			fileManRights.setTrusteeName(trusteeDN);
			fileManRights.setExplicitRight(false);
		}

		D.log("FILEMAN: Adding to Trustee Files " + fileManRights.toString());
		trusteeFiles.add(fileManRights);
		return 0;
	}

	private void loadAllFileRights(FileManagerPath path) throws JCException, OutOfMemoryError, PageException {
		trusteeFiles.clear();
		req.setAttribute("isNewFileList", "false");

		// Posted JSON for the same volume is served once instead of rescanning, after which
		// isCached is reset so the next load reads the file system.
		if (cachedJsonData != null && !cachedJsonData.isEmpty() && isCached) {
			req.setAttribute("trusteeFiles", cachedJsonData);
			isCached = false;
		} else {
			// Scans for the object first, then for each of its groups, all callbacks appending to
			// trusteeFiles.
			NWFile.scanTrusteePathsCB(jcc, selectedVolume, trusteeName, this);

			List<String> groupMemberShip = getUsersGroups(trusteeName);

			for (int i = 0; i < groupMemberShip.size(); i++) {
				D.log("FILEMAN: calling scan for group values");
				NWFile.scanTrusteePathsCB(jcc, selectedVolume, groupMemberShip.get(i), this);

			}

			getSupervisorRights(jcc, trusteeFiles);
			getFileType(path.getVolumeDN(), trusteeFiles);
			req.setAttribute("trusteeFiles", convertToJsonData(trusteeFiles));
		}
		req.setAttribute("hasNewFiles", "false");
		// The JSON is already on the request, so the entries are no longer needed.
		trusteeFiles.clear();
	}

	private void printList(List<FileManagerFileRights> files) {
		try {
			for (int i = 0; i < files.size(); i++) {
				D.log("FILEMAN: File :" + files.get(i).fileName);
			}
		} catch (Exception e) {
			/* Do nothing */
		}
	}

	/**
	 * The trustee removed is the book's object by full name, matching the name used when adding.
	 */
	private void removeTrusteeFile(FileManagerFileRights delTrustee) throws PageException, JCException {
		NWFileTrustee trusteeArray[] = new NWFileTrustee[1];
		D.log("FILEMAN: RemoveTrustees: Removing trustee rights for - " + delTrustee.fileName + " Rights: "
				+ delTrustee.rights);

		trusteeArray[0] = new NWFileTrustee(trusteeName, delTrustee.rights);
		NWFile.deleteTrustees(jcc, delTrustee.fileName, trusteeArray);
	}

	/**
	 * Uses the same add call and flag as addTrusteeFile, passing the entry's current rights for
	 * the book's object.
	 */
	private void updateTrusteeFileRights(FileManagerFileRights modTrustee) throws PageException, JCException {

		// Updating the rights for a user
		NWFileTrustee trusteeArray[] = new NWFileTrustee[1];
		trusteeArray[0] = new NWFileTrustee(trusteeName, modTrustee.rights);
		D.log("FILEMAN:  rights @ updateTrustee " + trusteeArray[0]);
		NWFile.addTrustees(jcc, modTrustee.fileName, (short) 0x8000, trusteeArray);
	}

}
