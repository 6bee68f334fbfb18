/*
 * Predicate the downloader applies to each queued or running task to choose which to cancel.
 */
package com.selravex.core.downloader;

public interface CancelDownloadFilter {
	
	public boolean shouldCancel(DownloadTask task);
}
