/*
 * Builds one FileDownloader task through chained calls, each of which changes the wrapped task and
 * returns this. The configured model is then passed to DownloadRequest.starDownloadtTask to run. A
 * model made with the public constructor needs Initialize first, because every other method reads
 * getObject().
 */
package com.seltatec;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

@BA.ShortName("DownloadModel")
public class DownloadModel extends AbsObjectWrapper<BaseDownloadTask> {
	/**
	 * Package-private so that DownloadQueue.cancel can wrap existing tasks to reach getPathFile.
	 */
	DownloadModel(BaseDownloadTask task) {
		setObject(task);
	}

	public DownloadModel() {

	}

	/**
	 * The task comes from the FileDownloader singleton, so Fastnet.initialize must already have
	 * called setup.
	 */
	public DownloadModel Initialize(String url) {
		setObject(FileDownloader.getImpl().create(url));
		return this;
	}

	public DownloadModel withHeader(String name, String value) {
		getObject().addHeader(name, value);
		return this;
	}

	public DownloadModel withAutoRetryTimes(int autoRetryTime) {
		getObject().setAutoRetryTimes(autoRetryTime);
		return this;
	}

	public DownloadModel withForceReDownload(boolean forceredownload) {
		getObject().setForceReDownload(forceredownload);
		return this;
	}

	public DownloadModel reuse() {
		getObject().reuse();
		return this;
	}

	public boolean isUsing() {
		return getObject().isUsing();
	}

	public boolean isRunning() {
		return getObject().isRunning();
	}

	@BA.Hide
	public File getPathFile() {
		// The in-progress file is the target path plus ".temp", for example /sdcard/a.zip becomes
		// /sdcard/a.zip.temp. Both cancel methods delete this file.
		return new File(getObject().getPath() + ".temp");
	}

	public int getId() {
		return getObject().getId();
	}

	public DownloadModel withPath(String path) {
		getObject().setPath(path);
		return this;
	}

	public DownloadModel withTag(Object object) {
		getObject().setTag(object);
		return this;
	}

	public DownloadModel withWifiRequired(boolean wifiRequired) {
		getObject().setWifiRequired(wifiRequired);
		return this;
	}

	public DownloadModel withMinIntervalUpdateSpeed(int interval) {
		getObject().setMinIntervalUpdateSpeed(interval);
		return this;
	}

	public DownloadModel withCallbackProgressMinInterval(int interval) {
		getObject().setCallbackProgressMinInterval(interval);
		return this;
	}

}
