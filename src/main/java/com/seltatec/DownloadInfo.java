/*
 * Gives B4A code a read-only view of a FileDownloader task. The queue and request listeners create
 * one for each callback and pass it as the first event argument. Every getter reads the wrapped
 * task when it is called, so values follow the task's current state.
 */
package com.seltatec;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.liulishuo.filedownloader.BaseDownloadTask;

@BA.ShortName("DownloadInfo")
public class DownloadInfo extends AbsObjectWrapper<BaseDownloadTask> {
	public DownloadInfo(BaseDownloadTask task) {
		this.setObject(task);
	}

	public int getId() {
		return getObject().getId();
	}

	public String getPath() {
		return getObject().getPath();
	}

	/**
	 * This is the int counterpart of getLargeFileSoFarBytes; the long getters cover sizes beyond
	 * the int range.
	 */
	public int getSmallFileSoFarBytes() {
		return getObject().getSmallFileSoFarBytes();
	}

	public long getLargeFileSoFarBytes() {
		return getObject().getLargeFileSoFarBytes();
	}

	public int getSmallFileTotalBytes() {
		return getObject().getSmallFileTotalBytes();
	}

	public long getLargeFileTotalBytes() {
		return getObject().getLargeFileTotalBytes();
	}

	public long getAutoRetryTimes() {
		return getObject().getAutoRetryTimes();
	}

	public long getSpeed() {
		return getObject().getSpeed();
	}

	public String getUrl() {
		return getObject().getUrl();
	}

	public Object getTag() {
		return getObject().getTag();
	}

	public int getCallbackProgressMinInterval() {
		return getObject().getCallbackProgressMinInterval();
	}

}
