/*
 * Holds one deleted entry's name, size, deletion time and date, deleting user, volume number and
 * directory base in public fields, with a scan sequence kept private behind a getter and setter.
 */
package com.novell.plugins;

/**
 * Represents all the information related to a deleted file in the NetWare system
 */
public class DeletedFile
{
    public String fileName;
    public long fileSize;
    public int deleteTime;
    public int deleteDate;
    public String deletor;
    public int volumeNumber;
    public int directoryBase;

    /**
     * Used for internal use only.
     */
    private long scanSequence;

    /**
     * Copies each argument into the field of the same name. The scan sequence is set through the
     * public setter, so a subclass override of setScanSequence runs during construction.
     */
    public DeletedFile(String pfileName,
                       long pfileSize,
                       int pdeleteTime,
                       int pdeleteDate,
                       String pdeletor,
                       int pvolumeNumber,
                       int pdirectoryBase,
                       long pscanSequence)
    {
        this.fileName = pfileName;
        this.fileSize = pfileSize;
        this.deleteTime = pdeleteTime;
        this.deleteDate = pdeleteDate;
        this.deletor = pdeletor;
        this.volumeNumber = pvolumeNumber;
        this.directoryBase = pdirectoryBase;
        setScanSequence(pscanSequence);
    }


    public void setScanSequence(long scanSequence)
    {
        this.scanSequence = scanSequence;
    }


    public long getScanSequence()
    {
        return scanSequence;
    }


    public String toString()
    {
        // String fields are wrapped in single quotes. A null fileName or deletor prints as null,
        // because string concatenation turns null into that text.
        return "DeletedFile{" +
               "fileName='" + fileName + '\'' +
               ", fileSize=" + fileSize +
               ", deleteTime=" + deleteTime +
               ", deleteDate=" + deleteDate +
               ", deletor='" + deletor + '\'' +
               ", volumeNumber=" + volumeNumber +
               ", directoryBase=" + directoryBase +
               ", scanSequence=" + scanSequence +
               '}';
    }
}
