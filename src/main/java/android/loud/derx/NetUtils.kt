/*
 * Tells whether the active network is Wi-Fi and streams a URL into a file through a temporary
 * .part file beside it.
 */
package android.loud.derx

import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.io.IOException
import java.net.URL

object NetUtils {
    fun isWifi(): Boolean {
        val manager = CommonUtils.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, so the comparison gives false.
        return manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
    }

    /** Downloads [url] into [file], which appears only once whole; [onProgress] is told the percent and stops it with false. */
    fun download(url: String, file: File, onProgress: ((Int) -> Boolean)? = null) {
        val connection = URL(url).openConnection()
        // This is -1 when the server sends no length.
        val total = connection.contentLengthLong
        // The temporary file sits in the target's own folder so the final rename stays within one
        // directory. That folder must already exist.
        val part = File.createTempFile(file.name, ".part", file.parentFile)
        try {
            connection.getInputStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // With a total of 20000, the first 8192 bytes report 40. An unknown length
                        // reports 0 on each read. A false answer throws "canceled".
                        if (onProgress?.invoke(if (total > 0) (done * 100 / total).toInt() else 0) == false) throw IOException("canceled")
                    }
                }
            }
            // A failed rename counts as a failed download.
            if (!part.renameTo(file)) throw IOException("cannot keep $file")
        } finally {
            // This runs on success and failure alike. After a successful rename no file is left
            // under the temporary name, so it deletes nothing.
            part.delete()
        }
    }
}
