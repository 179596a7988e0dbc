/*
 * Shares a last-click time and tells whether a path exists.
 */
package android.loud.derx

import java.io.File

object ClickUtils {
    var lastClickTime = 0L
    fun isFileExists(path: String?) = path != null && File(path).exists()
}
