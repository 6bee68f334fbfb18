/*
 * Runs one download task on a pool thread. It checks for cancellation, asks the task whether work
 * is needed, records its thread, then hands the transfer to a helper and reports started, failed,
 * cancelled or complete to the downloader. Cancellation is a flag plus an interrupt of the
 * recorded thread. The helper polls isCancelled and deletes the partial file when it stops.
 * Progress from the helper reaches the task only in steps.
 */
package com.selravex.core.downloader;

import android.content.Context;

import com.selravex.core.util.DownloadFileHelper;
import com.renvalio.mickeydb.Mickey;

import java.io.File;

public class DownloadRunnable implements Runnable {

	private final Downloader downloader;

	/**
	 * Set by setCancelled, which may run on another thread, and checked together with the thread's
	 * interrupt flag.
	 */
	private boolean isCancelled;

	private DownloadFileHelper downloadFileHelper;

	/**
	 * Thread inside run, recorded before the transfer so setCancelled can interrupt a blocked
	 * download; it is null until then.
	 */
	private Thread mCurrentThread;

	private final DownloadTask downloadTask;

	private final Context context;
	
	public DownloadRunnable(DownloadTask task) {
		if(task == null) {
			throw new IllegalStateException("DownloadTask cannot be null!");
		}
		this.context = Mickey.getAppContext();
		this.downloadTask = task;
		downloader = Downloader.getInstance();
		// The helper targets the task's URL, directory and file name, and calls back into this
		// runnable for cancellation and progress.
		downloadFileHelper = new DownloadFileHelper(task.getDownloadUrl(), task.getDownloadDirPath(), task.getDownloadFileName()) {
			@Override
			public boolean isCancelled() {
				return DownloadRunnable.this.isCancelled();
			}

			@Override
			protected void onCancelled() {
				// Removes the partly written file so a cancelled download leaves nothing behind.
				File file = new File(getFilePath());
				if(file != null && file.exists()) {
					try {
						file.delete();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				super.onCancelled();
			};

			@Override
			protected void onPublishProgress(int progress) {
				super.onPublishProgress(progress);
				long current = downloadTask.getDownloadTaskProgress();
				// Throttles task updates: with the default step of 5 and stored progress 40,
				// reports of 41 to 44 are dropped and 45 is passed; 100 always passes.
				if(progress == 100 || progress >= current + downloadTask.getProgressChangedNotificationStep()) {
					downloadTask.onProgressChanged(progress);
				}
			}
		};
	}

	public boolean isCancelled() {
		// Thread.interrupted also clears the current thread's interrupt flag when it reads it.
		return isCancelled || Thread.interrupted();
	}
	
	public void setCancelled() {
		isCancelled = true;
		if(mCurrentThread != null) {
			mCurrentThread.interrupt();
		}
	}

	private void setCurrentThread(Thread thread) {
		synchronized(downloader) {
			mCurrentThread = thread;
		}
	}

	public DownloadTask getDownloadTask() {
		return downloadTask;
	}

	public void run() {
		
		if (isCancelled()) {
			downloader.handleState(downloadTask, Downloader.DOWNLOAD_CANCELED);
			return;
		}
		
		// A task that needs no download ends here without any state report.
		if(!downloadTask.checkIfDownloadNeeded()) {
			return;
		}

		setCurrentThread(Thread.currentThread());

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (isCancelled()) {
			downloader.handleState(downloadTask, Downloader.DOWNLOAD_CANCELED);
			return;
		}
		
		// Reports a restart from 0 when the task already shows earlier progress.
		if(downloadTask.getDownloadTaskProgress() > 0) {
			downloadTask.onProgressChanged(0);
		}

		downloadTask.onDownloadStarted();
		
		this.downloader.handleState(downloadTask, Downloader.DOWNLOAD_STARTED);


		try {
			// a non-null result from the helper is treated as a failed download
			String filePath = downloadFileHelper.downloadFile(context);
			if(filePath != null) {
				downloader.handleState(downloadTask, Downloader.DOWNLOAD_FAILED);
				return;
			}
		} catch (DownloadFileHelper.DownloadCancelledException e) {
			downloader.handleState(downloadTask, Downloader.DOWNLOAD_CANCELED);
			return;
		}

		// Makes sure the task sees 100 even if the helper's last report was throttled.
		if(downloadTask.getDownloadTaskProgress() < 100) {
			downloadTask.onProgressChanged(100);
		}
		downloadTask.onDownloadComplete();

		downloader.handleState(downloadTask, Downloader.DOWNLOAD_COMPLETE);
	}
}
