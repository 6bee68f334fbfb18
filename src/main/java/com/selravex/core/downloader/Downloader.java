/*
 * Singleton that runs download tasks on a fixed pool sized to the processor count. It has an
 * unbounded work queue. Starting a download skips any task whose id matches one already queued or
 * running. Cancelling marks the matching runnables so they stop before or during the transfer.
 * Pool hooks keep the list of running runnables, which both operations scan together with the
 * queue.
 */
package com.selravex.core.downloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Downloader {
	
	private final int KEEP_ALIVE_TIME = 1;
	private final TimeUnit KEEP_ALIVE_TIME_UNIT  = TimeUnit.SECONDS;
	/**
	 * Used as both core and maximum pool size, so with the unbounded queue any task beyond this
	 * count waits in the queue.
	 */
	private final int NUMBER_OF_CORES = Math.max(1, Runtime.getRuntime().availableProcessors());
	
	private Downloader() {}
	
	/**
	 * Runnables currently executing, added and removed by the pool hooks on the pool threads, so the
	 * list is synchronized.
	 */
	final List<DownloadRunnable> activeRunnables = Collections.synchronizedList(new ArrayList<DownloadRunnable>());
	
	private final BlockingQueue<Runnable> mWorkQueue = new LinkedBlockingQueue<Runnable> ();
	private ThreadPoolExecutor mThreadPool =
			new ThreadPoolExecutor (
					NUMBER_OF_CORES, 
					NUMBER_OF_CORES,
					KEEP_ALIVE_TIME,
					KEEP_ALIVE_TIME_UNIT,
					mWorkQueue) {
		
		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			if(r instanceof DownloadRunnable) {
				// Registered on the pool thread just before run, after the runnable has left the
				// queue.
				activeRunnables.add((DownloadRunnable) r);
			}
			super.beforeExecute(t, r);
		}
		
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			if(r instanceof DownloadRunnable) {
				// Removed after run returns, whether it ended normally or threw.
				activeRunnables.remove(r);
			}
		}
	};

	private static Downloader sInstance = null;
	
	static { 
		sInstance = new Downloader();
	}
	
	public static Downloader getInstance() {
		return sInstance;
	}
    
	public static void cancelDownloadAll() {
		// Filter accepting every task, so every queued and running download is marked cancelled.
		cancelDownload(new CancelDownloadFilter() {
			@Override
			public boolean shouldCancel(DownloadTask task) {
				return true;
			}
		});
	}

	public static void cancelDownload(CancelDownloadFilter filter) {
		if(filter == null) {
			return;
		}
		// Works on a snapshot; queued runnables stay in the queue but report cancelled and return
		// at once when they run.
		ArrayList<Runnable> all = new ArrayList<Runnable>();
		all.addAll(sInstance.mWorkQueue);
		all.addAll(sInstance.activeRunnables);
		int len = all.size();
		synchronized (sInstance) {
			for (int i=0; i<len; ++i) {
				Runnable r = all.get(i);
				if(r instanceof DownloadRunnable) {
					DownloadRunnable down = (DownloadRunnable)r;
					if(filter.shouldCancel(down.getDownloadTask())) {
						down.setCancelled();
					}
				}
			}
		}
	}
	
	public static void startDownload(DownloadTask task) {
		if(task != null) {
			List<DownloadTask> one = new ArrayList<DownloadTask>();
			one.add(task);
			startDownload(one);
		}
	}
	
	/**
	 * Example: given three tasks where one shares an id with a running download, only the other
	 * two get new runnables.
	 */
	public static void startDownload(List<? extends DownloadTask> tasks) {
		if(tasks == null || tasks.size() == 0) {
			return;
		}
		synchronized (sInstance) {
			// The snapshot is taken under the lock, so it holds what another caller queued; work
			// handed straight to a new pool thread shows once that thread starts it.
			ArrayList<Runnable> all = new ArrayList<Runnable>();
			all.addAll(sInstance.mWorkQueue);
			all.addAll(sInstance.activeRunnables);
			int len = all.size();
			for(DownloadTask task : tasks) {
				if(task == null) {
					continue;
				}
				boolean sameTaskFound = false;
				for (int i=0; i<len; ++i) {
					Runnable r = all.get(i);
					if(r instanceof DownloadRunnable) {
						if(task.equals(((DownloadRunnable)r).getDownloadTask())) {
							sameTaskFound = true;
							break;
						}
					}
				}
				if(!sameTaskFound) {
					sInstance.mThreadPool.execute(new DownloadRunnable(task));
				}
			}
		}
	}

	/**
	 * Outcome codes DownloadRunnable passes to handleState on the pool thread.
	 */
	static final int DOWNLOAD_STARTED = 1;
	static final int DOWNLOAD_COMPLETE = 2;
	static final int DOWNLOAD_CANCELED = 3;
	static final int DOWNLOAD_FAILED = -1;
	
	public static final int STATE_NOT_SAVED = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADED = 2;
	
	public void handleState(DownloadTask task, int state) {
		switch (state) {
		case DOWNLOAD_CANCELED:
			break;
		case DOWNLOAD_COMPLETE:
			break;
		case DOWNLOAD_FAILED:
			break;
		case DOWNLOAD_STARTED:
			break;
		default:
			break;
		}
	}
}
