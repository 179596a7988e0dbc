/*
 * Shows a progress dialog, downloads on a new thread and reports the end to the callback on the
 * main thread. Progress and the final report are posted through a main-looper handler, because the
 * dialog's views may only be touched on that thread.
 */
package android.loud.derx

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.io.File

object DownloadDialogHelper {
    interface DownloadCallback {
        fun onDownloadSuccess(dialog: DownloadImageDialog?)
        fun onDownloadFail(dialog: DownloadImageDialog?, msg: String?)
        fun onDownloadCanceled()
    }

    /** Downloads the file kept at [localPath] while a dialog shows its progress; a cancelled dialog stops it. */
    fun show(activity: Activity, localPath: String, type: Int, callback: DownloadCallback): DownloadImageDialog {
        val handler = Handler(Looper.getMainLooper())
        val dialog = DownloadImageDialog(activity)
        // The cancel listener sets this on the main thread, and the worker's progress callback
        // reads it. A false return from that callback makes NetUtils.download throw and stop.
        var canceled = false
        dialog.setOnCancelListener {
            canceled = true
            callback.onDownloadCanceled()
        }
        dialog.show()
        Thread {
            val error = try {
                // localPath must come from CommonUtils.getLocalPath, which remembers its url.
                // Otherwise getUrl gives null, and the !! throws, which is reported as a failure.
                NetUtils.download(CommonUtils.getUrl(localPath)!!, File(localPath)) { percent ->
                    handler.post { dialog.setProgress(percent) }
                    !canceled
                }
                null
            } catch (e: Exception) {
                e
            }
            handler.post {
                if (canceled) return@post
                dialog.dismiss()
                if (error == null) callback.onDownloadSuccess(dialog) else callback.onDownloadFail(dialog, error.message)
            }
        }.start()
        return dialog
    }
}
