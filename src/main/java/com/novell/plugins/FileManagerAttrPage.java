/*
 * Fills request attributes for a file or directory properties page and writes the page's edits
 * back to the server. showContent looks up the entry under volume, dir and filename. When
 * attribute bit 0x10 is set, it folds filename into dir, clears filename, and adds the directory
 * entry and space figures, using the Enh or the legacy restriction call according to the server's
 * NCP engine version. Since dir and filename are instance fields, that rewrite changes any path
 * this instance builds from them later. commit gathers quota, owner and attribute edits into one
 * NWFileDOSEntryInfo, makes one modify call, and maps JCException codes to localized
 * PageExceptions.
 */
package com.novell.plugins;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;
import novell.jclient.NWFileDOSEntryInfo;
import novell.jclient.NWFileDirectoryEntryInfo;
import novell.jclient.NWFileEntryInfo;
import novell.jclient.NWFileRestriction;
import novell.jclient.NWFileServerInfo;

/**
 * File Manager FileManagerAttrPage JSP class.
 */
public class FileManagerAttrPage extends FileManagerPropertyBookPages
{
    /**
     * Servers reporting an NCP engine version at or above this value get the Enh restriction
     * calls; see supportsEnhancedSpaceMethods.
     */
    final short NCP_VERSION_FOR_64_BIT_SUPPORT = 2;
    // NOTE: Maximum space restriction is 8TB or 2147483647.
    final int MAX_DISKSPACE_LIMIT_8TB = Integer.MAX_VALUE;
    /**
     * In the enhanced path, a limit equal to this means no quota. commit also writes it when no
     * restriction is requested.
     */
    final long MAX_DISKSPACE_LIMIT_ENH_MAX_LONG = Long.MAX_VALUE;


    /**
     * The file entry is looked up first. The directory details are added only when that lookup
     * succeeds and flags the entry as handled as a directory.
     */
    protected void showContent(HttpServletRequest request,
                               JCContext jcc)
            throws PageException
    {
        NWFileEntryInfo nfi = null;
        request.setAttribute("Server", FileManagerUtils.serverName.get());
        request.setAttribute("Filename", filepath);
        try
        {
            // A JCException here is only printed, which leaves nfi null. The directory branch
            // below is then skipped and FileEntryInfo is never set.
            nfi = NWFile.searchForEntry(jcc,
                    volume + ":" + dir,
                    filename,
                    4095);
            request.setAttribute("FileEntryInfo", nfi);
        }
        catch (JCException e)
        {
            e.printStackTrace();
        }
        // Bit 0x10 of the entry's attributes selects this branch.
        if (nfi != null && (nfi.attributes & 0x10L) != 0L)
        {
            // Example: dir "a" and filename "b" become dir "a\b". With an empty dir, dir becomes
            // just "b". filename is then cleared, so volume:dir names the entry itself.
            if (dir.length() > 0 && filename.length() > 0)
                dir = dir + "\\" + filename;
            else
                dir = filename;
            filename = "";
            try
            {
                NWFileDirectoryEntryInfo ninfo = NWFile.getDirectoryEntry(jcc, volume + ":" + dir);
                request.setAttribute("DirEntryInfo", ninfo);

                // This costs one extra server round trip to read the NCP version before the
                // restriction call is chosen.
                if (supportsEnhancedSpaceMethods(jcc))
                    setDirectorySpaceInfoFromEnhancedMethods(volume + ":" + dir, jcc, request);
                else
                    setDirectorySpaceInfoFromLegacyMethods(volume + ":" + dir, jcc, request);
            }
            catch (JCException e)
            {
                // Failures are printed and logged but not rethrown, so the page still renders with
                // whatever attributes were set before the failure.
                e.printStackTrace();
                D.log(e);
            }
        }
    }


    /**
     * Reads the int-sized limit and usage. A null restriction leaves every space attribute unset.
     */
    private void setDirectorySpaceInfoFromLegacyMethods(String path,
                                                        JCContext jcc,
                                                        HttpServletRequest request)
            throws JCException
    {
        NWFileRestriction dirspacerestriction = NWFile.getDirSpaceRestriction(jcc, path);
        if (dirspacerestriction != null)
        {
            boolean isQuotaSet = isQuotaSet(dirspacerestriction.diskSpaceLimit);
            setDirectorySpaceInfo(request,
                    dirspacerestriction.diskSpaceLimit,
                    dirspacerestriction.spaceInUse,
                    isQuotaSet);
        }
    }


    /**
     * Same as the legacy reader but with the long fields, so limits beyond the int range are not
     * cut short.
     */
    private void setDirectorySpaceInfoFromEnhancedMethods(String path,
                                                          JCContext jcc,
                                                          HttpServletRequest request)
            throws JCException
    {
        D.log("FILEMAN:DEBUG: getDirectorySpaceInfo Using enhanced methods");
        NWFileRestriction dirspacerestriction = NWFile.getDirSpaceRestrictionEnh(jcc, path);
        if (dirspacerestriction != null)
        {
            boolean isQuotaSet = isQuotaSetEnh(dirspacerestriction.diskSpaceLimitEnh);
            setDirectorySpaceInfo(request,
                    dirspacerestriction.diskSpaceLimitEnh,
                    dirspacerestriction.spaceInUseEnh,
                    isQuotaSet);
        }
    }


    /**
     * Any value other than Integer.MAX_VALUE counts as a quota, including 0 and negative values.
     */
    private boolean isQuotaSet(int diskSpaceLimit)
    {
        return diskSpaceLimit != MAX_DISKSPACE_LIMIT_8TB;
    }


    /**
     * Any value other than Long.MAX_VALUE counts as a quota.
     */
    private boolean isQuotaSetEnh(long diskSpaceLimitEnh)
    {
        return diskSpaceLimitEnh != MAX_DISKSPACE_LIMIT_ENH_MAX_LONG;
    }


    /**
     * Limit and usage arrive in 4 KB blocks, and the multiply by 4 turns them into KB. For
     * example, a limit of 655360 blocks becomes 2621440 KB, which numberFormatSize scales and
     * getPowerString labels.
     */
    private void setDirectorySpaceInfo(HttpServletRequest request,
                                       long diskspaceLimitIn,
                                       final long usedSpaceIn,
                                       boolean isQuotaSet)
    {
        final long diskspaceLimit = diskspaceLimitIn * 4;
        String quotaString = isQuotaSet ? numberFormatSize(diskspaceLimit) : "";
        // The unit is computed even when no quota is set, so sizeString can carry a unit while
        // size is the empty string.
        String quotaSizeUnit = getPowerString(diskspaceLimit);

        request.setAttribute("size", quotaString);
        request.setAttribute("sizeString", quotaSizeUnit);
        // Stored as a Boolean by autoboxing. The four usage attributes below exist only when this
        // is true.
        request.setAttribute("quotaSet", isQuotaSet);

        if (isQuotaSet)
        {
            final long usedSpace = usedSpaceIn * 4;
            // This goes negative when usage exceeds the limit. numberFormatSize then leaves the
            // value unscaled, because its loop divides only values of at least ONE_K, and
            // getPowerString returns KB.
            final long availableSpace = diskspaceLimit - usedSpace;
            request.setAttribute("AvailableSpace", numberFormatSize(availableSpace));
            request.setAttribute("AvailableSpaceUnit", getPowerString(availableSpace));
            request.setAttribute("UsedSpace", numberFormatSize(usedSpace));
            request.setAttribute("UsedSpaceUnit", getPowerString(usedSpace));
        }
    }


    /**
     * Treats its input as KB and divides by ONE_K until the value drops below ONE_K, five times at
     * most, moving up one unit per division. Example: 3 × ONE_K × ONE_K divides twice to 3, so
     * powerOfK is 3 and the result is GB. It uses the same loop as numberFormatSize, so a number
     * and its unit are scaled together.
     */
    public static String getPowerString(long sizeIn)
    {
        double size = sizeIn;
        int powerOfK = 1;
        while (powerOfK < 6 && size >= FileManagerUtils.ONE_K)
        {
            size = size / FileManagerUtils.ONE_K;
            powerOfK++;
        }
        switch (powerOfK)
        {
            case 1:
                return "KB";
            case 2:
                return "MB";
            case 3:
                return "GB";
            case 4:
                return "TB";
            case 5:
                return "PB";
            default:
                return "KB";
        }
    }


    /**
     * Nothing is held between requests, because commit reads every edit straight from the request.
     */
    public void cache(PropertyPageContext ppc)
            throws PageException
    {
    }


    /**
     * Each section that has a flag parameter equal to "1" fills fields of ndei and ORs bits into
     * modifyDOSInfoMask. All sections share the single ndei and the anyChanges flag.
     */
    public void commit(PropertyPageContext ppc)
            throws PageException
    {
        NWFileDOSEntryInfo ndei = new NWFileDOSEntryInfo(0);
        JCContext jcc = this.getJCContext();
        HttpServletRequest req = ppc.getRequest();
        try
        {
            boolean anyChanges = false;
            // Starts at zero, so only the sections below add bits.
            ndei.modifyDOSInfoMask = 0;

            String parmSet = req.getParameter("setQuota");
            if (parmSet != null && parmSet.equals("1"))
            {
                // The current limit is always read with the Enh call, whatever the server version,
                // so both branches below compare against diskSpaceLimitEnh.
                NWFileRestriction dirspacerestriction = NWFile.getDirSpaceRestrictionEnh(jcc,
                        volume + ":" + dir);

                // Set Directory space quota
                boolean sizeRestricted = false;
                // A missing parameter keeps sizeRestricted false. Boolean.valueOf also treats any
                // text other than "true", in any case, as false.
                if (req.getParameter("sizeRestricted") != null)
                    sizeRestricted = Boolean.valueOf(req.getParameter("sizeRestricted")).booleanValue();

                if (sizeRestricted)
                {
                    String quotaUnit = req.getParameter("quotaUnit");
                    // Multiplier that converts the requested unit to KB
                    long power = 1L;
                    // A unit that matches none of these leaves power at 1, so the number is taken
                    // as KB.
                    if (quotaUnit.equalsIgnoreCase("KB"))
                        power = 1L;
                    else if (quotaUnit.equalsIgnoreCase("MB"))
                        power = FileManagerUtils.ONE_K;
                    else if (quotaUnit.equalsIgnoreCase("GB"))
                        power = FileManagerUtils.ONE_MB;
                    else if (quotaUnit.equalsIgnoreCase("TB"))
                        power = (long) FileManagerUtils.ONE_MB * FileManagerUtils.ONE_K;
                    else if (quotaUnit.equalsIgnoreCase("PB"))
                        power = (long) FileManagerUtils.ONE_MB * FileManagerUtils.ONE_MB;

                    // Example: restrictSize 2.5 with GB gives 2621440 KB, or 655360 blocks. A
                    // non-numeric value is a page error.
                    double doublesize;
                    try
                    {
                        doublesize = Double.parseDouble(req.getParameter("restrictSize")) * power;
                    }
                    catch (NumberFormatException e)
                    {
                        throw new PageException(eMFrameUtils.getLocalizedString(
                                "com.novell.plugins.FileManagerTaskResources",
                                "msgErrorInOperation", ppc), eMFrameUtils.getLocalizedString(
                                "com.novell.plugins.FileManagerTaskResources",
                                "msgInvalidSize", ppc));
                    }

                    // Restrictions are stored in 4 KB blocks
                    if (supportsEnhancedSpaceMethods(jcc))
                    {
                        // The cast truncates toward zero. A result of 0, for example restrictSize
                        // 3 in KB giving 0.75 blocks, is replaced with -1.
                        ndei.maximumSpaceEnh = (long) (doublesize / 4);
                        if (ndei.maximumSpaceEnh == 0)
                            ndei.maximumSpaceEnh = -1;
                        // The mask bit and anyChanges are set only when the new value differs from
                        // the current limit, so submitting the same quota sends no modify.
                        if (dirspacerestriction.diskSpaceLimitEnh != ndei.maximumSpaceEnh)
                        {
                            ndei.modifyDOSInfoMask |= 0x2000;
                            anyChanges = true;
                        }
                    }
                    else
                    {
                        // For doubles above the int range, the int cast gives Integer.MAX_VALUE,
                        // the same value isQuotaSet reads as no quota.
                        ndei.maximumSpace = (int) (doublesize / 4);
                        if (ndei.maximumSpace == 0)
                            ndei.maximumSpace = -1;
                        if (dirspacerestriction.diskSpaceLimitEnh != ndei.maximumSpace)
                        {
                            ndei.modifyDOSInfoMask |= 0x2000;
                            anyChanges = true;
                        }
                    }
                }
                else
                {
                    // No restriction requested; only modify if it differs from the current limit
                    if (supportsEnhancedSpaceMethods(jcc))
                    {
                        // Writes the value that isQuotaSetEnh reads as no quota.
                        ndei.maximumSpaceEnh = MAX_DISKSPACE_LIMIT_ENH_MAX_LONG;
                        if (dirspacerestriction.diskSpaceLimitEnh != ndei.maximumSpaceEnh)
                        {
                            ndei.modifyDOSInfoMask |= 0x2000;
                            anyChanges = true;
                        }
                    }
                    else
                    {
                        ndei.maximumSpace = 0;
                        if (dirspacerestriction.diskSpaceLimitEnh != ndei.maximumSpace)
                        {
                            ndei.modifyDOSInfoMask |= 0x2000;
                            anyChanges = true;
                        }
                    }
                }
            }

            // Modify file or directory owner
            parmSet = req.getParameter("setOwner");
            if (parmSet != null && parmSet.equals("1"))
            {
                // The mask bits are set only once the lookup has given the values they write.
                NWFileEntryInfo nfi = null;
                try
                {
                    // The connection is licensed for the lookup and unlicensed in the finally
                    // below. commit licenses it again before the modify call and unlicenses it at
                    // its own end.
                    jcc.licenseConnection();
                    nfi = NWFile.searchForEntry(jcc,
                            volume + ":" + dir,
                            filename,
                            4095);
                    // Creation time and date are copied from the current entry and narrowed to
                    // short, so they are sent with the new owner unchanged.
                    ndei.creationTime = (short) nfi.creationTime;
                    ndei.creationDate = (short) nfi.creationDate;

                    ndei.creator = req.getParameter("ownerName");
                    ndei.modifyDOSInfoMask |= 0x1c;
                    anyChanges = true;
                }
                catch (JCException ee)
                {
                    // A failed lookup is only printed. No owner bits are set, and the other
                    // sections can still produce a modify.
                    ee.printStackTrace();
                }
                finally
                {
                    FileManagerUtils.unlicenseConnection(jcc);
                }
            }

            // Modify file attribute bit map
            parmSet = req.getParameter("setAttrBit");
            // Every attribute is rebuilt from the checkboxes in the request. fileAttributes is
            // reset to 0, so an absent box clears its bit, while fileMode and fileXAttributes only
            // gain bits on top of what the constructor left.
            if (parmSet != null && parmSet.equals("1"))
            {
                anyChanges = true;
                ndei.modifyDOSInfoMask |= 2;
                ndei.fileAttributes = 0;

                if (req.getParameter("readonly") != null)
                    ndei.fileAttributes |= 1;
                if (req.getParameter("shareable") != null)
                    ndei.fileAttributes |= 0x80;
                if (req.getParameter("renameInhibit") != null)
                    ndei.fileMode |= 2;
                if (req.getParameter("archive") != null)
                    ndei.fileAttributes |= 0x20;
                if (req.getParameter("transaction") != null)
                    ndei.fileAttributes |= 0x1000;
                if (req.getParameter("deleteInhibit") != null)
                    ndei.fileMode |= 4;
                if (req.getParameter("hiddenFile") != null)
                    ndei.fileAttributes |= 2;
                if (req.getParameter("immediatePurge") != null)
                    ndei.fileMode |= 1;
                if (req.getParameter("copyInhibit") != null)
                    ndei.fileMode |= 8;

                if (req.getParameter("compressImmediate") != null)
                    ndei.fileXAttributes |= 2;
                if (req.getParameter("doNotCompress") != null)
                    ndei.fileXAttributes |= 8;
            }
            // The connection is licensed only when a change exists. The outer finally unlicenses
            // it either way. The modify targets filepath rather than volume:dir.
            if (anyChanges)
            {
                jcc.licenseConnection();
                NWFile.modifyDOSEntryInformation(jcc, filepath, ndei);
            }
        }
        catch (JCException e)
        {
            D.log(e);
            // -601 maps to msgInvalidUser, -1 to msgErrorInsufficientSpace, and -168, -140, -132,
            // -147 or -148 to msgInsufficientPrivilegeError. Any other code is wrapped as it is.
            if (e.getErrorCode() == -601)
            {
                String msg = eMFrameUtils.getLocalizedString(
                        "com.novell.plugins.FileManagerTaskResources",
                        "msgErrorInOperation", ppc);
                String msgbody = eMFrameUtils.getLocalizedString(
                        "com.novell.plugins.FileManagerTaskResources",
                        "msgInvalidUser", ppc);
                throw new PageException(msg, msgbody);
            }
            else if (e.getErrorCode() == -1)
            {
                String msg = eMFrameUtils.getLocalizedString(
                        "com.novell.plugins.FileManagerTaskResources",
                        "msgErrorInOperation", ppc);
                String msgbody = eMFrameUtils.getLocalizedString(
                        "com.novell.plugins.FileManagerTaskResources",
                        "msgErrorInsufficientSpace", ppc);
                throw new PageException(msg, msgbody);
            }
            else if (e.getErrorCode() == -168 || e.getErrorCode() == -140 ||
                     e.getErrorCode() == -132 || e.getErrorCode() == -147 ||
                     e.getErrorCode() == -148)
            {
                String msg = eMFrameUtils.getLocalizedString(
                        "com.novell.plugins.FileManagerTaskResources",
                        "msgErrorInOperation", ppc);
                String msgbody = eMFrameUtils.getLocalizedString(
                        "com.novell.plugins.FileManagerTaskResources",
                        "msgInsufficientPrivilegeError", ppc);
                throw new PageException(msg, msgbody);
            }
            throw new PageException(e);
        }
        finally
        {
            // Runs on success and on every PageException path alike.
            FileManagerUtils.unlicenseConnection(jcc);
        }
    }


    /**
     * One server round trip per call.
     */
    private boolean supportsEnhancedSpaceMethods(JCContext jcc)
            throws OutOfMemoryError, JCException
    {
        // Enhanced (64-bit) space methods are used when the server's NCP engine version is 2 or later
        NWFileServerInfo serverInfo = NWFile.getFileServerInformation(jcc);
        // Nothing is cached, so commit and showContent fetch the version again each time they ask.
        int ncpVersion = serverInfo.NCPEngineVersion;
        D.log("FILEMAN:DEBUG: NCP Version: " + ncpVersion);
        return ncpVersion >= NCP_VERSION_FOR_64_BIT_SUPPORT;
    }


    /**
     * Divides the same way getPowerString does, then formats with exactly two decimals and no
     * grouping in the default locale. For example, 1.5 × ONE_K becomes 1.50 in the next unit up,
     * with the decimal mark following the locale. long arguments widen to double on the call.
     */
    private String numberFormatSize(double size)
    {
        int powerOfK = 1;
        while (powerOfK < 6 && size >= FileManagerUtils.ONE_K)
        {
            size = size / FileManagerUtils.ONE_K;
            powerOfK++;
        }

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setGroupingUsed(false);
        return nf.format(size);
    }
}
