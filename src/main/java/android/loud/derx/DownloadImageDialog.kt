/*
 * A non-cancelable-by-touch dialog holding a progress bar and a percent label.
 */
package android.loud.derx

import android.app.Dialog
import android.content.Context
import com.st.hy.wall.R
import kotlinx.android.synthetic.main.dialog_download.*

/** Shows the progress of a download. */
class DownloadImageDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_download)
        setCanceledOnTouchOutside(false)
    }

    fun setProgress(percent: Int) {
        dialog_download_progress.progress = percent
        // A percent of 42 shows "42%" next to the bar.
        dialog_download_percent.text = "$percent%"
    }
}
