package com.st.hy.wall;

import static com.st.hy.wall.CallPreActTest.adapter;
import static com.st.hy.wall.CallPreActTest.await;
import static com.st.hy.wall.CallPreActTest.ids;
import static com.st.hy.wall.CallPreActTest.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.st.hy.wall.bean.MainVideoListBean;
import com.st.hy.wall.stub.WallServer;
import com.st.hy.wall.ui.act.CallPreAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The start (README): runs the server stand-in, opens the preview screen in Robolectric, the host,
 * with the first item of page 1 of the server's video list, prints the items it shows and saves what
 * it shows to target/call-pre.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewStart {
    @Test
    public void start() throws Exception {
        WallServer.start();
        // Robolectric's media player fails on a data source it has no info for, so every source is
        // given a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Pages count from 0, so page 1 of "video" holds the third and fourth items, two per page.
        URL list = new URL("http://localhost:" + WallServer.PORT + "/list?requestId=video&page=1");
        MainVideoListBean page1 = new Gson().fromJson(new InputStreamReader(list.openStream()), MainVideoListBean.class);
        // Passes the same list and page that page1 came from.
        CallPreAct activity = CallPreActTest.open(RuntimeEnvironment.getApplication(), page1.getData().get(0), "video", 1).get();
        await(() -> adapter(activity).getItemCount() > 1);
        // The picture loads asynchronously; without this wait the shot can show an empty first
        // page.
        await(() -> ((ImageView) page(activity, 0).findViewById(R.id.item_preview_picture)).getDrawable() != null);
        System.out.println("CallPreAct shows " + ids(activity));

        View screen = activity.getWindow().getDecorView();
        // Robolectric cannot draw a TextureView (it paints the window white), so the shot shows the
        // picture under the video.
        page(activity, 0).findViewById(R.id.item_preview_video).setVisibility(View.INVISIBLE);
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must exist, or opening the stream throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/call-pre.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/call-pre.png");
    }
}
