/*
 * Activity that, on resume and on finish, sends its whole task to the back. finish() never calls
 * super, so calling it leaves the activity alive.
 */
package mobi.melvono.nad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Description: moves its task to the back instead of finishing
 */
@SuppressWarnings("all")
public class EmptyActivity extends Activity {
    @Override
    public void onResume() {
        super.onResume();
        moveTaskToBack(true);
    }

    @Override
    public void finish() {
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("dbg","emptyActivity");
    }
}
