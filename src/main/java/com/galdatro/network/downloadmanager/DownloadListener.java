/*
 * Receives download lifecycle events for a DownloadItem: queued, preparing, started, progress,
 * completed or failed, plus cancellation reported by id.
 */
package com.galdatro.network.downloadmanager;

public interface DownloadListener {
	void onFail(DownloadItem downloadItem,String error);
	void onComplete(DownloadItem downloadItem);
	void onCancel(int id);
	void updateProgress(DownloadItem downloadItem,int progress);
	void onStart(DownloadItem downloadItem);
	void onAddToQueue(DownloadItem downloadItem);
	void onPreparing(DownloadItem downloadItem);
}
