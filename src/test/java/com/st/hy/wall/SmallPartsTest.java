/*
 * Robolectric tests of three small parts: the nebula layout gathers particles only while its
 * animator advances and keeps at most two after the fraction returns to zero, the empty activity
 * sends its task to the back yet stays unfinished after finish(), and two FileProvider authorities
 * turn files in external storage into content URIs under their own path names.
 */
package com.st.hy.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import androidx.core.content.FileProvider;
import com.fentalix.otk.uibase.clean.anim.NebulaAnimationLayout2;

import mobi.melvono.nad.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nebulaDrawsParticlesWhileItsAnimatorRunsAndDropsThemOnANewCycle() {
        NebulaAnimationLayout2 nebula = new NebulaAnimationLayout2(app);
        nebula.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        nebula.draw(canvas);
        // With no animator started, one draw leaves the particle list empty.
        assertTrue(nebula.particles.isEmpty());

        nebula.animator = ValueAnimator.ofFloat(0f, 1f);
        nebula.animator.start();
        // Fifty frames step the fraction from 0 to 0.49 in hundredths, imitating a running
        // animation without waiting on real time.
        for (int frame = 0; frame < 50; frame++) {
            nebula.animator.setCurrentFraction(frame / 100f);
            nebula.draw(canvas);
        }
        assertFalse(nebula.particles.isEmpty());

        // Rewinding to fraction 0 marks a new cycle; the check allows up to two particles after
        // that draw rather than exactly none.
        nebula.animator.setCurrentFraction(0f);
        nebula.draw(canvas);
        assertTrue(nebula.particles.size() <= 2);
    }

    @Test
    public void emptyActivityMovesItsTaskBackAndDoesNotFinish() {
        EmptyActivity resumed = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertTrue(shadowOf(resumed).isTaskMovedToBack());

        // Only create() runs here, so the move to back is seen without the activity ever resuming.
        EmptyActivity created = Robolectric.buildActivity(EmptyActivity.class).create().get();
        created.finish();
        assertTrue(shadowOf(created).isTaskMovedToBack());
        assertFalse(created.isFinishing());
    }

    @Test
    public void fileProvidersHandOutContentUris() throws Exception {
        // The file is never written, since getUriForFile only maps its path to the provider's path
        // name.
        File apk = new File(app.getExternalFilesDir(null), "ad.apk");
        Uri download = FileProvider.getUriForFile(app, "com.st.hy.wall.download.fileprovider", apk);
        assertEquals("content://com.st.hy.wall.download.fileprovider/download/ad.apk", download.toString());
        File cached = new File(app.getExternalCacheDir(), "ad.png");
        Uri tencent = FileProvider.getUriForFile(app, "com.st.hy.wall.tencent.fileprovider", cached);
        assertEquals("content://com.st.hy.wall.tencent.fileprovider/tencent/ad.png", tencent.toString());
    }
}
