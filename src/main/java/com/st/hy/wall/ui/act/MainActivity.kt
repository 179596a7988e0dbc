package com.st.hy.wall.ui.act

import android.Manifest
import androidx.appcompat.app.AppCompatActivity

/** The app's main screen; only its permission list is in this project. */
class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * The tests grant these before answering the preview screen's permission request.
         */
        val requiredPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
