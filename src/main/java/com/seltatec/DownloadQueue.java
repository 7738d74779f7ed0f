/*
 * Runs a batch of FileDownloader tasks through one FileDownloadQueueSet. Its single shared
 * listener turns every download callback into a B4A event named with the prefix given to
 * Initialize. DownloadRequest.crateDownloadQueue calls Initialize, which must come before any
 * other method because it creates both the listener and the wrapped set. Callers configure the
 * set, pick downloadSequentially or downloadTogether with their tasks, then call start; pause and
 * cancel work through the same listener.
 */
package com.seltatec;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;

@BA.ShortName("DownloadQueue")
public class DownloadQueue extends
		AbsObjectWrapper<FileDownloadQueueSet> {

	/**
	 * Kept as a field so that pause and cancel can pause every task bound to this listener through
	 * FileDownloader.
	 */
	private FileDownloadListener queueTarget;

	@BA.Hide
	void Initialize(final BA ba, final String EventName) {
		queueTarget = new FileDownloadListener() {


			@Override
			protected void blockComplete(BaseDownloadTask task) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				// Only the suffix is lowercased here; Fastnet.initialize has already lowercased
				// EventName. The same applies to every event below.
				ba.raiseEvent(this, EventName + "_blockComplete".toLowerCase(),
						new Object[] { downloadInfo });
			}

			// Sends the exception as text plus the retry count; soFarBytes is not forwarded.
			@Override
			protected void retry(BaseDownloadTask task, Throwable ex,
								 int retryingTimes, int soFarBytes) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_retry".toLowerCase(),
						new Object[] { downloadInfo, ex.toString(),
								retryingTimes });
			}

			// Only totalBytes is forwarded; soFarBytes is dropped.
			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes,
								   int totalBytes) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_pending".toLowerCase(),
						new Object[] { downloadInfo, totalBytes });
			}

			// Both counts are forwarded, so the handler can compute a percentage, for example 512
			// of 2048 bytes gives 25.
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

			// The etag and isContinue are not forwarded, only the total size.
			@Override protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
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
			protected void warn(BaseDownloadTask task) {
				DownloadInfo downloadInfo = new DownloadInfo(task);
				ba.raiseEvent(this, EventName + "_warn".toLowerCase(),
						new Object[] { downloadInfo });
			}


		};
		// The queue set is built around queueTarget, so the tasks it runs report to the events
		// above.
		setObject(new FileDownloadQueueSet(queueTarget));
	}

	public void disableCallbackProgressTimes() {
		getObject().disableCallbackProgressTimes();

	}

	public void SetAutoRetryTimes(int number) {
		getObject().setAutoRetryTimes(number);
	}

	public void isForceReDownload(boolean isforce) {
		getObject().setForceReDownload(isforce);
	}

	public void downloadSequentially(ArrayList<BaseDownloadTask> tasks) {
		getObject().downloadSequentially(tasks);
	}

	/**
	 * Pauses every task bound to the shared listener, not only the ones listed, then deletes each
	 * listed task's .temp file. An exception during delete is logged and the loop moves on to the
	 * next task.
	 */
	public void cancel(ArrayList<BaseDownloadTask> tasks) {
		FileDownloader.getImpl().pause(queueTarget);
		for (BaseDownloadTask task : tasks) {
			DownloadModel downloadModel = new DownloadModel(task);
			try {
				downloadModel.getPathFile().delete();
			} catch (Exception e) {
				BA.Log(e.toString());
			}
		}
	}

	public void downloadTogether(ArrayList<BaseDownloadTask> tasks) {
		getObject().downloadTogether(tasks);
	}

	public void start() {
		getObject().start();
	}

	/**
	 * Pauses all tasks attached to this queue's listener at once.
	 */
	public void pause() {
		FileDownloader.getImpl().pause(queueTarget);
	}



}
