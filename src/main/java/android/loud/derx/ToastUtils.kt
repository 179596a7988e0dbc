/*
 * Shows short toasts from the application context. Each toast uses the gravity and offsets last
 * given to setGravity, or the default position if none were given.
 */
package android.loud.derx

import android.widget.Toast

object ToastUtils {
    private var gravity: IntArray? = null

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.gravity = intArrayOf(gravity, xOffset, yOffset)
    }

    fun show(resId: Int) = show(CommonUtils.context.getString(resId))

    fun show(text: String) {
        val toast = Toast.makeText(CommonUtils.context, text, Toast.LENGTH_SHORT)
        gravity?.let { toast.setGravity(it[0], it[1], it[2]) }
        toast.show()
    }
}
