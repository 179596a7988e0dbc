/*
 * RelativeLayout that fills itself from the ad_layout_native_media_view layout. Every constructor
 * calls init, so code or XML creation yields the same child views.
 */
package mobi.melvono.nad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.st.hy.wall.R;

public class NativeMediaView extends RelativeLayout {

    public NativeMediaView(Context context) {
        super(context);
        init(context);
    }

    public NativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.ad_layout_native_media_view, this);
    }
}
