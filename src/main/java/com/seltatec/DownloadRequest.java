/*
 * Starts, pauses and cancels single downloads and creates queues, raising B4A events with the
 * prefix Fastnet passes in. starDownloadtTask attaches a listener that forwards each
 * FileDownloader callback as an event carrying a DownloadInfo, then starts the task. Objects made
 * with the no-argument constructor hold no BA or prefix. Only instances from
 * Fastnet.buildDownloadQuery can therefore raise events or build queues.
 */
package com.seltatec;

import anywheresoftware.b4a.BA;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

@BA.ShortName("DownloadRequest")
public class DownloadRequest {

	private BA ba;
	private String EventName;

	public DownloadRequest() {
	}

	
	public DownloadRequest(BA ba, String EventName) {
		this.ba = ba;
		this.EventName = EventName;
	}

	

	public void starDownloadtTask(final DownloadModel downloadModel) {
	// Replaces any earlier listener on the model's task; setListener returns the task, which is
	// started below.
	BaseDownloadTask baseDownloadTask =	downloadModel.getObject().setListener(new FileDownloadListener() {
			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes,
					int totalBytes) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_pending".toLowerCase(),
						new Object[] { downloadInfo, totalBytes });

			}

			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes,
					int totalBytes) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_progress".toLowerCase(),
						new Object[] { downloadInfo, soFarBytes, totalBytes });

			}

			@Override
			protected void error(BaseDownloadTask task, Throwable e) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_error".toLowerCase(),
						new Object[] { downloadInfo, e.toString() });
			}

			@Override
			protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
									 int soFarBytes, int totalBytes) {
				// Only this callback also runs the base implementation before raising its event.
				super.connected(task, etag, isContinue, soFarBytes, totalBytes);
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_connected".toLowerCase(),
						new Object[] { downloadInfo, totalBytes });
			}

			@Override protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_paused".toLowerCase(),
						new Object[] { downloadInfo, totalBytes });
			}

			@Override
			protected void completed(BaseDownloadTask task) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_completed".toLowerCase(),
						new Object[] { downloadInfo });
			}

			@Override
			protected void retry(BaseDownloadTask task, Throwable ex,
					int retryingTimes, int soFarBytes) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_retry".toLowerCase(),
						new Object[] { downloadInfo, ex.toString(),
								retryingTimes });
			}

			@Override
			protected void blockComplete(BaseDownloadTask task) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_blockComplete".toLowerCase(),
						new Object[] { downloadInfo });
			}

			@Override
			protected void warn(BaseDownloadTask task) {
			DownloadInfo downloadInfo = new DownloadInfo(task);
			ba.raiseEvent(this, EventName + "_warn".toLowerCase(),
					new Object[] { downloadInfo });
		}
	});
		// A task that was already started must be reset with reuse before start, or FileDownloader
		// refuses the second start. This lets the same DownloadModel be restarted after a pause or
		// error.
		if (!baseDownloadTask.isUsing()) {
			baseDownloadTask.start();
		} else {
			baseDownloadTask.reuse();
			baseDownloadTask.start();
		}
	}

	/**
	 * The id is the one DownloadModel.getId or DownloadInfo.getId reports.
	 */
	public void pauseDownloadtTask(int id) {
		FileDownloader.getImpl().pause(id);
	}

	public void pauseAllDownloadtTask() {
		FileDownloader.getImpl().pauseAll();
	}

	/**
	 * Passes the same ba and prefix, so queue events have the same names as single-task events.
	 */
	public DownloadQueue crateDownloadQueue() {
		DownloadQueue downloadQueue = new DownloadQueue();
		downloadQueue.Initialize(ba, EventName);
		return downloadQueue;
	}

	/**
	 * Pauses by id, then deletes the .temp file so that a later start begins from zero. A delete
	 * exception is only logged.
	 */
	public void cancelDownloadtTask(DownloadModel downloadModel) {
		FileDownloader.getImpl().pause(downloadModel.getId());
		try {
			downloadModel.getPathFile().delete();
		} catch (Exception e) {
			BA.Log(e.toString());
		}
	}
}
