/*
 * Adapts one EbookFile record to the downloader's DownloadTask contract: the URL, file name, id
 * and progress come from the record, and the folder comes from its book id. The progress and
 * completion callbacks write back to the record and save it straight away. checkIfDownloadNeeded
 * reloads the row first, and equals matches tasks by book and file extension.
 */
package com.selravex.ebooksearch;

import com.selravex.core.downloader.DownloadTask;

public class EbookDownloadTask extends DownloadTask {

    public final EbookFileRecord ebookFileRecord;

    public EbookDownloadTask(final EbookFileRecord ebookFileRecord) {
        if (ebookFileRecord == null) {
            throw new IllegalStateException("AudioTrackRecord cannot be null");
        }
        this.ebookFileRecord = ebookFileRecord;
    }

    @Override
    public boolean equals(DownloadTask downloadTask) {
        boolean equals = false;

        if (downloadTask instanceof EbookDownloadTask) {
            final EbookDownloadTask ebookDownloadTask = (EbookDownloadTask) downloadTask;
            // Tasks match on book id plus extension, e.g. book 5 "epub" and book 5 "pdf" are
            // different tasks; this record's extension must be non-null.
            equals = (ebookFileRecord.getBookId() == ebookDownloadTask.ebookFileRecord.getBookId()) &&
                    ebookFileRecord.getExtension().equals(ebookDownloadTask.ebookFileRecord.getExtension());
        } else {
            equals = super.equals(downloadTask);
        }

        return equals;
    }

    @Override
    public long getDownloadId() {
        return ebookFileRecord.getId();
    }

    @Override
    public String getDownloadUrl() {
        return ebookFileRecord.getUrl();
    }

    @Override
    public String getDownloadDirPath() {
        return EbookRecordHelper.getBookDirPath(ebookFileRecord.getBookId());
    }

    @Override
    public String getDownloadFileName() {
        return ebookFileRecord.getFileName();
    }

    @Override
    public int getDownloadTaskProgress() {
        // Narrows the stored long progress to an int.
        return (int) ebookFileRecord.getDownloadProgress();
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onProgressChanged(int progress) {
        ebookFileRecord.setDownloadProgress(progress);
        // Saves on every progress callback so the row always holds the latest progress.
        ebookFileRecord.save();
    }

    @Override
    public void onDownloadComplete() {
        ebookFileRecord.setDownloaded(true);
        ebookFileRecord.save();
    }

    @Override
    public boolean checkIfDownloadNeeded() {
        // Reloads first so a downloaded flag set elsewhere is seen before deciding.
        ebookFileRecord.reload();
        return !ebookFileRecord.getDownloaded();
    }
}
