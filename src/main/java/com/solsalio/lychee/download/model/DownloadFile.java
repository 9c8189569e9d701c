/*
 * Persisted record of one download, stored through Sugar ORM's SugarRecord, holding the source
 * URL, local path, name, type, creation time, a status code and progress counters. The
 * four-argument constructor stamps the creation time, which the descending date comparator uses to
 * order files newest first, and findByFilePath looks a record up by its local path. A new record
 * starts with status NOTHING (-1).
 */
package com.solsalio.lychee.download.model;

import com.orm.SugarRecord;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DownloadFile extends SugarRecord {

    private int mDownloadId;
    private String mFilePath;
    private String mFileUrl;
    private String mFileName;
    private String mFileType;
    private long mDate;
    private int mFileStatus = -1;
    private int mSoFar;
    private int mTotal;

    /**
     * Status codes stored in mFileStatus; the presenter and activity compare against COMPLETE to
     * decide what can be opened, counted or cleared.
     */
    public final static int NOTHING = -1, START = 0, PAUSE = 1, PENDING = 2, RETRY = 3, COMPLETE = 4;

    /**
     * The no-argument constructor leaves mDate at 0, so such a record sorts after every dated one
     * in the descending comparator.
     */
    public DownloadFile(){
    }

    public DownloadFile(String mFilePath, String mFileUrl, String mFileName, String mFileType) {
        this.mFilePath = mFilePath;
        this.mFileUrl = mFileUrl;
        this.mFileName = mFileName;
        this.mFileType = mFileType;
        // Creation time in epoch milliseconds; only this constructor sets it, and no setter
        // exists.
        this.mDate = new Date().getTime();
    }

    public int getmDownloadId() {
        return mDownloadId;
    }

    public void setmDownloadId(int mDownloadId) {
        this.mDownloadId = mDownloadId;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getmFileUrl() {
        return mFileUrl;
    }

    public void setmFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getmFileType() {
        return mFileType;
    }

    public void setmFileType(String mFileType) {
        this.mFileType = mFileType;
    }

    public int getmFileStatus() {
        return this.mFileStatus;
    }

    public void setmFileStatus(int mFileStatus) {
        this.mFileStatus = mFileStatus;
    }

    public int getmSoFar() {
        return this.mSoFar;
    }

    public void setmSoFar(int mSoFar) {
        this.mSoFar = mSoFar;
    }

    public int getmTotal() {
        return mTotal;
    }

    public void setmTotal(int mTotal) {
        this.mTotal = mTotal;
    }

    /**
     * Comparator for the latest added files first.
     */
    public static Comparator<DownloadFile> DownloadFileDateComparatorDesc = new Comparator<DownloadFile>() {
        @Override
        public int compare(DownloadFile file1, DownloadFile file2) {
            return compareDates(file1, file2);
        }

        // Compares the second file's time with the first's, reversing natural order: with file1 at
        // 2000 and file2 at 1000, Long(1000).compareTo(2000) is negative, so file1 sorts first.
        public int compareDates(DownloadFile file1, DownloadFile file2) {
            Long date1 = file1.mDate;
            Long date2 = file2.mDate;
            return Long.valueOf(date2).compareTo(date1);
        }
    };

    public static DownloadFile findByFilePath(String filePath){
        // m_file_path is Sugar ORM's snake-case column for the field mFilePath, and the path is
        // bound as a query argument.
        List<DownloadFile> files = DownloadFile.find(DownloadFile.class,"m_file_path = ?", filePath);
        DownloadFile downloadFile = null;
        // Returns null when no row matches; when several rows share the path, only the first
        // returned by the query is used.
        if(files.size() > 0){
            downloadFile = files.get(0);
        }
        return downloadFile;
    }
}
