package android.loud.derx

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object CommonUtils {
    lateinit var context: Context
    private val urls = ConcurrentHashMap<String, String>()
    /**
     * The preferences are read anew each time, so context must be set first.
     */
    private val sp get() = context.getSharedPreferences("common", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean) = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /** The file that keeps what [url] names; remembered so that the url can be found from it. */
    fun getLocalPath(url: String?): String {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        // The name joins the hex hash of the url with its last path part, as in hash_red.mp4. A
        // null url hashes to 0 and gives 0_null.
        val path = File(dir, Integer.toHexString(url.hashCode()) + "_" + url?.substringAfterLast('/')).path
        // Only non-null urls are remembered, and only in this process, so getUrl gives null for
        // any other path.
        if (url != null) urls[path] = url
        return path
    }

    fun getUrl(localPath: String) = urls[localPath]

    /** The local file of [url], downloaded first when it is not there yet. */
    fun getLocalFile(url: String): File {
        val file = File(getLocalPath(url))
        // The download runs on the calling thread, so call this off the main thread.
        if (!file.exists()) NetUtils.download(url, file)
        return file
    }

    fun hasPermissions(context: Context, vararg permissions: String) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
