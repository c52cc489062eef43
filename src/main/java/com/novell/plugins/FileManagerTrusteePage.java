/*
 * Shows and edits the trustee list of one file or directory on a NetWare volume through the
 * jclient NWFile calls. showContent clears the shared trustees vector and refills it through
 * trusteeCallback, which the listing call invokes once per trustee, then hands the vector to the
 * page as a request attribute. commit later consumes that same vector: submitted DNs found in it
 * move to a modify list with rights rebuilt from the checkboxes, unmatched DNs go to an add list,
 * and whatever stays in the vector is deleted. Adds and deletes go out in batches of ten, updates
 * in one call, and an optional inheritance filter is written last, with JCException codes turned
 * into localized PageExceptions.
 */
package com.novell.plugins;

import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;
import novell.jclient.NWFileDOSEntryInfo;
import novell.jclient.NWFileEntryInfo;
import novell.jclient.NWFileTrustee;
import novell.jclient.NWFileTrusteeCB;

public class FileManagerTrusteePage extends FileManagerPropertyBookPages
		implements NWFileTrusteeCB {

	/**
	 * Assigned by commit from the page context; setInheritance reads its filter parameters, so it
	 * must be set before that method runs.
	 */
	public HttpServletRequest req;

	/**
	 * Looks up the selected entry in its directory and lists its trustees, publishing both as
	 * request attributes for the page.
	 */
	protected void showContent(HttpServletRequest req, JCContext jcc)
			throws PageException {
		/* reset the filename per selection */
		req.setAttribute("Filename", filepath);
		try {
			String path;

			// With an empty directory the path is the volume root, e.g. volume VOL gives "VOL:";
			// otherwise it is "VOL:" followed by dir.
			if (dir.length() >= 1) {
				path = volume + ":" + dir;
			} else {
				path = volume + ":";
			}

			NWFileEntryInfo fileEntryInfo = NWFile.searchForEntry(jcc, path,
					filename, 4095);
			req.setAttribute("FileEntryInfo", fileEntryInfo);
			/* first we clear out the trustees vector */
			trustees.clear();
			// Each trustee found arrives through trusteeCallback, which appends to the vector just
			// cleared; without the clear a redisplay would list every trustee twice.
			NWFile.getTrusteesToCB(jcc, filepath, (short) -32768, this);
			req.setAttribute("trustees", trustees);

		} catch (JCException e) {
			// Two codes are reported as an insufficient-privilege message; any other failure
			// becomes the generic operation error carrying the jclient message.
			if ((e.getErrorCode() == -168)
					|| (e.getErrorCode() == -137)) {
				String msg = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivilegeError", getMContext());

				String msg_hdr = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivileges", getMContext());
				
				throw new PageException(msg_hdr, msg);
			} else {
				throw new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgErrorInOperation", getMContext()), e.getMessage());
			}
		}
	}

	/*
	 * Delete trustee in batches of 10
	 */
	private void removeTrustee(Vector delTrustees) throws PageException {
		if (delTrustees.size() == 0) {
			return;
		}
		// The count splits into whole batches and a remainder: 23 trustees gives quotient 2 and
		// mod 3, so the loop sends elements 0–9 and 10–19 and the remainder call sends 20–22;
		// exactly 10 gives one batch and no remainder call.
		int quotient = delTrustees.size() / 10;
		int mod = delTrustees.size() % 10;
		try {
			NWFileTrustee[] trusteeArray = null;
			// Fewer than ten trustees go out in a single call with the whole vector.
			if (quotient == 0) {
				// less than one batch, change vector to array
				trusteeArray = (NWFileTrustee[]) delTrustees
						.toArray(new NWFileTrustee[0]);
				NWFile.deleteTrustees(jcc, filepath, trusteeArray);
			} else {
				List tempList = null;
				int i = 0, j = 0;
				for (j = 0; j < quotient; j++) {
					// subList is a view backed by the vector, so the vector must not change while
					// the batches are being sent.
					tempList = delTrustees.subList(i, i + 10);
					// change list to array for deletion
					trusteeArray = (NWFileTrustee[]) tempList
							.toArray(new NWFileTrustee[0]);
					NWFile.deleteTrustees(jcc, filepath, trusteeArray);
					i = i + 10;
				}
				// remaining trustees that don't fill a whole batch
				if (mod > 0) {
					// Taking the remainder from the end is the same as starting at i after the
					// loop, since i has reached quotient * 10.
					tempList = delTrustees.subList(delTrustees.size()
							- mod, delTrustees.size());
					// change list to array for deletion
					trusteeArray = (NWFileTrustee[]) tempList
							.toArray(new NWFileTrustee[0]);

					NWFile.deleteTrustees(jcc, filepath, trusteeArray);
				}
			}
		} catch (JCException e) {
			// The first failing batch ends the method, so later batches are never sent.
			if ((e.getErrorCode() == -168)
					|| (e.getErrorCode() == -138)) {
				String msg = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivilegeError", getMContext());

				String msg_hdr = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivileges", getMContext());
				throw new PageException(msg_hdr, msg);
			} else {
				throw new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgErrorInOperation", getMContext()), e.getMessage());
			}
		}
	}

	/*
	 * Add new trustee in batches of 10
	 */
	private void addTrustee(Vector addTrustees) throws PageException {
		if (addTrustees.size() == 0) {
			return;
		}
		// Uses the same batching as removeTrustee: 10 additions give one batch call, 11 give a
		// batch of ten and then a remainder call of one.
		int quotient = addTrustees.size() / 10;
		int mod = addTrustees.size() % 10;
		try {
			NWFileTrustee[] trusteeArray = null;
			if (quotient == 0) {
				// less than one batch, change list to array
				trusteeArray = (NWFileTrustee[]) addTrustees
						.toArray(new NWFileTrustee[0]);
				// Every add call passes the same fixed short flag that showContent passes to the
				// trustee listing.
				NWFile.addTrustees(jcc, filepath, (short) -32768,
						trusteeArray);
			} else {
				List tempList = null;
				int i = 0, j = 0;
				for (j = 0; j < quotient; j++) {
					tempList = addTrustees.subList(i, i + 10);
					// change list to array for addition
					trusteeArray = (NWFileTrustee[]) tempList
							.toArray(new NWFileTrustee[0]);
					NWFile.addTrustees(jcc, filepath, (short) -32768,
							trusteeArray);
					i = i + 10;
				}
				// remaining trustees that don't fill a whole batch
				if (mod > 0) {
					tempList = addTrustees.subList(addTrustees.size()
							- mod, addTrustees.size());
					// change list to array for addition
					trusteeArray = (NWFileTrustee[]) tempList
							.toArray(new NWFileTrustee[0]);
					NWFile.addTrustees(jcc, filepath, (short) -32768,
							trusteeArray);
				}
			}
		} catch (JCException e) {
			// More codes map to the privilege message here than in removeTrustee, and the generic
			// error carries getLocalizedMessage rather than getMessage.
			if ((e.getErrorCode() == -168)
					|| (e.getErrorCode() == -140)
					|| (e.getErrorCode() == -132)
					|| (e.getErrorCode() == -147)
					|| (e.getErrorCode() == -148)
					|| (e.getErrorCode() == -255)) {

				String msg = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivilegeError", getMContext());
				String msg_hdr = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivileges", getMContext());
				throw new PageException(msg_hdr, msg);
			} else {
				throw new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgErrorInOperation", getMContext()),
						e.getLocalizedMessage());
			}
		}

	}

	/*
	 * Update the modified trustees in one call
	 */
	private void updateTrustee(Vector modTrustees) throws PageException {
		if (modTrustees.size() == 0) {
			return;
		}
		else
		{
		// Rights of existing trustees are rewritten through addTrustees rather than a separate
		// call, all in one request with no batching, so a large modify list is sent at once.
		NWFileTrustee[] trusteeArray = (NWFileTrustee[]) modTrustees
			.toArray(new NWFileTrustee[0]);
		try {
			NWFile.addTrustees(jcc, filepath, (short) -32768,
					trusteeArray);
		} catch (JCException e) {
			if ((e.getErrorCode() == -168)
					|| (e.getErrorCode() == -140)
					|| (e.getErrorCode() == -132)
					|| (e.getErrorCode() == -147)
					|| (e.getErrorCode() == -148)) {
				String msg = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivilegeError", getMContext());
				String msg_hdr = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivileges", getMContext());
				throw new PageException(msg_hdr, msg);
			} else {
				throw new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgErrorInOperation", getMContext()), e.getMessage());
			}
		}
	}
	}

	/*
	 * Set the inheritance filter
	 */
	private void setInheritance() throws PageException {
		NWFileDOSEntryInfo dosInfo = new NWFileDOSEntryInfo(0);
		try {
			// The two masks are written as given; the grant mask starts at zero and gains one bit
			// for each filter box present in the request.
			dosInfo.modifyDOSInfoMask = 4096;
			dosInfo.inheritanceRevokeMask = 507;
			dosInfo.inheritanceGrantMask = 0;

			if (req.getParameter("filterSupervisor") != null) {

				// Each filter bit equals the right value commit uses for the matching checkbox
				// (0x100 = 256 Supervisor, 0x10 = 16 Erase, 0x80 = 128 Modify and so on); checking
				// Read and Write alone gives a grant mask of 3.
				dosInfo.inheritanceGrantMask |= 0x100;
			}
			if (req.getParameter("filterRead") != null) {
				dosInfo.inheritanceGrantMask |= 1;

			}

			if (req.getParameter("filterWrite") != null) {
				dosInfo.inheritanceGrantMask |= 2;
			}

			if (req.getParameter("filterCreate") != null) {
				dosInfo.inheritanceGrantMask |= 8;
			}

			if (req.getParameter("filterErase") != null) {
				dosInfo.inheritanceGrantMask |= 0x10;
			}
			if (req.getParameter("filterModify") != null) {
				dosInfo.inheritanceGrantMask |= 0x80;
			}
			if (req.getParameter("filterFileScan") != null) {
				dosInfo.inheritanceGrantMask |= 0x40;
			}

			if (req.getParameter("filterAccessControl") != null) {
				dosInfo.inheritanceGrantMask |= 0x20;
			}

			// The entry is modified in a single call after every box has been read.
			NWFile.modifyDOSEntryInformation(jcc, filepath, dosInfo);

		} catch (JCException e) {
			String msg = "";
			String msg_hdr = "";

			// Three outcomes: privilege codes, a second group reported with the
			// directory-operation message, and everything else as the generic error with the
			// jclient message.
			if ((e.getErrorCode() == -168)
					|| (e.getErrorCode() == -140)
					|| (e.getErrorCode() == -132)
					|| (e.getErrorCode() == -147)
					|| (e.getErrorCode() == -148)) {
				msg = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivilegeError", getMContext());
				msg_hdr = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivileges", getMContext());
				throw new PageException(msg_hdr, msg);
			} else if ((e.getErrorCode() == -142)
					|| (e.getErrorCode() == -254)
					|| (e.getErrorCode() == -161)) {

				msg = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgDirOpertationError", getMContext());

				msg_hdr = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgErrorInOperation", getMContext());

				throw new PageException(msg_hdr, msg);
			} else {
				throw new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgErrorInOperation", getMContext()), e.getMessage());
			}

		}
	}

	/*
	 * Lookup and assign trustee rights in both modify and add list
	 */
	private boolean setTrusteeRight(Vector trusteeVector, String dn,
			short trusteeRight) {
		boolean foundTrustee = false;
		int j = 0;
		// Linear search by exact DN; only the first match changes, and the right is OR-ed in so
		// several checkbox groups accumulate, e.g. Read (1) then Write (2) leaves rights 3.
		for (j = 0; j < trusteeVector.size(); j++) {
			if (((NWFileTrustee) trusteeVector.elementAt(j)).DN.equals(dn)) {
				((NWFileTrustee) trusteeVector.elementAt(j)).rights |= trusteeRight;
				foundTrustee = true;
				break;
			}
		}
		// False means no entry has this DN, and the caller's right is then recorded nowhere.
		return foundTrustee;
	}

	private boolean setTrusteeRight(Vector modTrusteeVector,
			Vector addTrusteeVector, String dn, short trusteeRight) {
		boolean foundTrustee = false;
		// The modify list is searched first, so a DN held in both lists receives the right only in
		// its modify entry.
		foundTrustee = setTrusteeRight(modTrusteeVector, dn, trusteeRight);
		if (foundTrustee == false) {
			foundTrustee = setTrusteeRight(addTrusteeVector, dn, trusteeRight);
		}
		return foundTrustee;
	}

	/*
	 * Commit the changes
	 */
	public void commit(PropertyPageContext propCtx) throws PageException {

		try {
			// The connection is licensed for the whole commit and released in finally whether it
			// succeeds or throws.
			jcc.licenseConnection();
			// req must be set here before setInheritance runs, because that method reads the
			// filter parameters from this field.
			req = propCtx.getRequest();
			boolean modified;
			Vector modTrustees = new Vector();
			Vector addTrustees = new Vector();

			// trusteePage acts as a marker: without it the lists are still built but no trustee is
			// added, deleted or updated.
			String[] trusteePage = req.getParameterValues("trusteePage");

			String[] newTrustees = req.getParameterValues("trustees");
			String[] supAttr = req.getParameterValues("Supervisor");
			String[] readAttr = req.getParameterValues("Read");
			String[] writeAttr = req.getParameterValues("Write");
			String[] createAttr = req.getParameterValues("Create");
			String[] eraseAttr = req.getParameterValues("Erase");
			String[] modifyAttr = req.getParameterValues("Modify");
			String[] scanAttr = req.getParameterValues("Filescan");
			String[] accessAttr = req.getParameterValues("Access");
			int i, j = 0;

			// collect the submitted trustees
			if (newTrustees != null) {
				// Each submitted DN is matched against the trustees vector, so this relies on it
				// still holding what showContent last loaded.
				for (i = 0; i < newTrustees.length; i++) {
					modified = false;
					// first looking for any existing trustees to be modified
					for (j = 0; j < trustees.size(); j++) {
						if (((NWFileTrustee) trustees.elementAt(j)).DN
								.equals(newTrustees[i])) {
							NWFileTrustee trustee = (NWFileTrustee) trustees
									.elementAt(j);
							// Rights are zeroed so they are rebuilt only from the checkboxes
							// below; a right whose box is unchecked is dropped.
							trustee.rights = 0;
							modTrustees.add(trustee);
							// Removing the match leaves in the vector only the trustees not
							// submitted again, which removeTrustee later deletes; the break right
							// after keeps the shifted indices from being walked.
							trustees.remove(j);
							modified = true;
							break;
						}
					}
					// mark as add
					if (modified == false) {
						// A new DN starts with no rights; a new DN submitted twice gets two add
						// entries, and the checkbox rights go only to the first of them.
						addTrustees.add(new NWFileTrustee(newTrustees[i]));
					}
				}
			}
			if (supAttr != null) {
				for (i = 0; i < supAttr.length; i++) {
					// Each checkbox group posts the DNs it is ticked for; 256, 1, 2, 8, 16, 128,
					// 64 and 32 are the Supervisor, Read, Write, Create, Erase, Modify, Filescan
					// and Access bits OR-ed into that DN's entry.
					setTrusteeRight(modTrustees, addTrustees, supAttr[i],
							(short) 256);
				}
			}
			if (readAttr != null) {
				for (i = 0; i < readAttr.length; i++) {
					setTrusteeRight(modTrustees, addTrustees, readAttr[i],
							(short) 1);
				}
			}
			if (writeAttr != null) {
				for (i = 0; i < writeAttr.length; i++) {
					setTrusteeRight(modTrustees, addTrustees, writeAttr[i],
							(short) 2);
				}
			}
			if (createAttr != null) {
				for (i = 0; i < createAttr.length; i++) {
					setTrusteeRight(modTrustees, addTrustees, createAttr[i],
							(short) 8);
				}
			}
			if (eraseAttr != null) {
				for (i = 0; i < eraseAttr.length; i++) {
					setTrusteeRight(modTrustees, addTrustees, eraseAttr[i],
							(short) 16);
				}
			}
			if (modifyAttr != null) {
				for (i = 0; i < modifyAttr.length; i++) {
					setTrusteeRight(modTrustees, addTrustees, modifyAttr[i],
							(short) 128);
				}
			}
			if (scanAttr != null) {
				for (i = 0; i < scanAttr.length; i++) {
					setTrusteeRight(modTrustees, addTrustees, scanAttr[i],
							(short) 64);
				}
			}
			if (accessAttr != null) {
				for (i = 0; i < accessAttr.length; i++) {
					setTrusteeRight(modTrustees, addTrustees, accessAttr[i],
							(short) 32);
				}
			}

			// call routine to modify trustees
			if (trusteePage != null) {
				// add trustees
				addTrustee(addTrustees);
				// delete trustees that were not submitted again
				removeTrustee(trustees);
				// modify trustees
				updateTrustee(modTrustees);
			}
			// Inheritance is written only when setInheritBit equals "1", after any trustee changes
			// and regardless of trusteePage.
			String setInherit = req.getParameter("setInheritBit");
			if (setInherit != null) {
				if (setInherit.equals("1")) {
					setInheritance();
				}
			}
		} catch (JCException e) {
			if ((e.getErrorCode() == -168)
					|| (e.getErrorCode() == -140)
					|| (e.getErrorCode() == -132)
					|| (e.getErrorCode() == -147)
					|| (e.getErrorCode() == -148)
					|| (e.getErrorCode() == -138)
					|| (e.getErrorCode() == -133)
					|| (e.getErrorCode() == -130)) {
				String msg = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivilegeError", getMContext());

				String msg_hdr = eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgInsufficientPrivileges", getMContext());

				throw new PageException(msg_hdr, msg);
			} else {
				throw new PageException(eMFrameUtils.getLocalizedString(
						"com.novell.plugins.FileManagerTaskResources",
						"msgErrorInOperation", getMContext()), e.getMessage());
			}
		} finally {
			FileManagerUtils.unlicenseConnection(jcc);
		}
	}

	/**
	 * Holds nothing of its own to free.
	 */
	public void release() {
	}

	/* keep this for callback to populate the table */
	@Override
	public int trusteeCallback(JCContext context, int entryID, String trusteeDN,
			short trusteeRights) {
		// add to the vector
		NWFileTrustee trustee = new NWFileTrustee(trusteeDN, trusteeRights);
		// Keeping the entry ID matters because removeTrustee and updateTrustee pass these same
		// objects back to the server; returns 0 for every trustee.
		trustee.entryID = entryID;
		trustees.add(trustee);
		return 0;
	}
}
