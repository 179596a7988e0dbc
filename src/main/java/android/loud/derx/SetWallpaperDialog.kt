/*
 * A dialog of three buttons whose clicks report a screen choice to one listener. The dialog itself
 * is passed along so the listener can dismiss it.
 */
package android.loud.derx

import android.app.Dialog
import android.content.Context
import com.st.hy.wall.R
import kotlinx.android.synthetic.main.dialog_set_wallpaper.*

/** Asks where a picture goes: the home screen (1), the lock screen (2) or both (3). */
class SetWallpaperDialog(context: Context) : Dialog(context) {
    fun interface OnSelectListener {
        fun onSelect(dialog: SetWallpaperDialog, which: Int)
    }

    init {
        setContentView(R.layout.dialog_set_wallpaper)
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        // The list order fixes the numbers, with index 0 giving 1, so reordering the buttons
        // changes what each one means. A later call replaces the earlier listener.
        listOf(dialog_set_home, dialog_set_lock, dialog_set_both).forEachIndexed { index, button ->
            button.setOnClickListener { listener.onSelect(this, index + 1) }
        }
    }
}
