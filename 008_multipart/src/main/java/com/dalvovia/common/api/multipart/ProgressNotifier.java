/*
 * Progress callback taking a total size, which the parser sets from Content-Length, and a
 * downloaded size.
 */
package com.dalvovia.common.api.multipart;

public interface ProgressNotifier {
	public void setTotalSize(Integer totalSize);
	public void setDownloadedSize(Integer downloadedSize);
}
