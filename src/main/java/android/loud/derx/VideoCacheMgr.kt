package android.loud.derx

import android.net.Uri
import java.io.File
import java.util.Collections

/** Caches videos in the files of [CommonUtils.getLocalPath], so a downloaded video counts as cached too. */
class VideoCacheMgr private constructor() {
    val proxy = Proxy()

    class Proxy {
        // This set holds the urls being downloaded, so a second request for one starts no second
        // download.
        private val caching = Collections.synchronizedSet(HashSet<String>())

        fun isCached(url: String?) = url != null && File(CommonUtils.getLocalPath(url)).exists()

        /** The cached file once whole, else [url] itself while it is cached in the background. */
        fun getProxyUrl(url: String?): String? {
            url ?: return null
            val file = File(CommonUtils.getLocalPath(url))
            // download renames only a whole file into place, so an existing file is complete.
            if (file.exists()) return Uri.fromFile(file).toString()
            if (caching.add(url)) Thread {
                try {
                    NetUtils.download(url, file)
                } catch (e: Exception) {
                    LogUtils.e("cache failed: $url", e)
                } finally {
                    caching.remove(url)
                }
            }.start()
            // Until the download ends, the player streams the url itself.
            return url
        }
    }

    companion object {
        private val instance = VideoCacheMgr()
        fun getInstance() = instance
    }
}
