/*
 * Holds a source URL as text and a full destination path.
 */
package com.syvetix.bgdownloader

data class DownloadRequest(val srcUrlAsString: String, val dstFullPath: String)
