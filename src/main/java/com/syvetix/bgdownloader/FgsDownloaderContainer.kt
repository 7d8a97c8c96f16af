package com.syvetix.bgdownloader

import java.util.concurrent.ConcurrentHashMap

/**
 * The registered downloaders by id, from FgsDownloader.start until DownloadService has finished them.
 */
object FgsDownloaderContainer {
    private val downloaders = ConcurrentHashMap<String, FgsDownloader>()

    fun putDownloader(id: String, downloader: FgsDownloader) {
        downloaders[id] = downloader
    }

    fun getDownloader(id: String): FgsDownloader? = downloaders[id]

    fun removeDownloader(id: String) {
        downloaders.remove(id)
    }
}
