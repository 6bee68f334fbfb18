/*
 * Describes one download: identity, source, target, current progress and whether it is needed,
 * plus callbacks the runnable calls on its pool thread.
 */
package com.selravex.core.downloader;

public abstract class DownloadTask {
	
	public abstract long getDownloadId();
	
	public abstract String getDownloadUrl();
	
	public abstract String getDownloadFileName();
	
	public abstract String getDownloadDirPath();
	
	public abstract int getDownloadTaskProgress();
	
	public abstract boolean checkIfDownloadNeeded();

	public int getProgressChangedNotificationStep() {
		return 5;
	}
	
	
	public abstract void onDownloadStarted();
	
	public abstract void onProgressChanged(int progress);
	
	public abstract void onDownloadComplete();
	


	/**
	 * Tasks match by download id; the downloader uses this to skip duplicates.
	 */
	public boolean equals(DownloadTask other) {
		return this.getDownloadId() == other.getDownloadId(); 
	}

}
