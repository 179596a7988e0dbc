/*
 * Draws a particle burst driven by a ValueAnimator that is supplied from outside and whose
 * animated value is read as a float progress. While progress is below 0.6, each frame may add up
 * to two particles at random offsets. Each particle moves in a straight line from its end point
 * toward the view centre as progress runs to 1. When progress drops below the previous frame's
 * value, the animation is treated as restarted and all particles are cleared. A particle is hidden
 * once it comes within twice the bitmap width of the centre, and detaching the view cancels the
 * animator.
 */
package com.fentalix.otk.uibase.clean.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.st.hy.wall.R;

public class NebulaAnimationLayout2 extends View {
    /**
     * Assigned from outside; particles are drawn only while it is started.
     */
    public ValueAnimator animator;

    /**
     * Decoded once in initialize(). Its width also sets the radius around the centre inside which
     * particles are hidden.
     */
    public Bitmap bitmap;
    /**
     * Grows during the spawn phase and is emptied only when a restart is detected, so it holds
     * every particle of the current run.
     */
    public List<Particle> particles;
    public Random random;
    /**
     * Progress of the previous drawn frame, compared with the new value to detect a restart or
     * repeat.
     */
    public float lastValue;
    /**
     * setTranslate resets this matrix for each particle, so one instance serves every draw.
     */
    public Matrix matrix;
    public Paint paint;


    /**
     * When set, new particles are spawned only on every third frame.
     */
    public boolean skipSpawn = false;
    /**
     * While skipSpawn is set, this cycles 0, 1, 2. Particles spawn on the frame where it wraps
     * from 2 back to 0.
     */
    public int spawnCounter = 0;


    public List<Integer> alphas = new ArrayList<>();

    public NebulaAnimationLayout2(Context context) {
        super(context);
        initialize();
    }

    public NebulaAnimationLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Returns a random non-zero value in (-1, 1).
     */
    public final float nextSignedFloat() {
        // nextFloat lies in [0, 1), so the shifted value is in [-0.5, 0.5). The loop redraws only
        // the exact midpoint, and doubling gives a value in [-1, 1) that is never zero.
        float value = random.nextFloat() - 0.5f;
        while (value == 0) {
            value = random.nextFloat() - 0.5f;
        }
        return value * 2;
    }


    public final void initialize() {
        particles = new ArrayList<>();
        random = new Random();
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ot_monsdk_clean_nebula);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);

        alphas.add(26);
        alphas.add(77);

        alphas.add(128);

        Collections.shuffle(alphas);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && (animator.isRunning() || animator.isStarted())) {
            animator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null || !animator.isStarted()) {
            return;
        }
        // The cast needs the animator to produce Float values, as ValueAnimator.ofFloat does. Any
        // other value type throws ClassCastException here.
        float progress = (float) animator.getAnimatedValue();

        // For example, a repeat that jumps from 0.98 to 0.02 resets lastValue and drops all old
        // particles.
        if (progress < lastValue) {
            lastValue = 0f;
            particles.clear();
        }

        boolean doSpawn = true;
        if (progress < 0.6) {
            if (skipSpawn) {
                doSpawn = false;
                if (spawnCounter < 2) {
                    spawnCounter++;
                } else {
                    spawnCounter = 0;
                    doSpawn = true;
                }
            }
            if (doSpawn) {
                // nextInt(3) yields 0, 1 or 2, so a spawning frame may add no particle at all.
                int count = random.nextInt(3);
                for (int i = 0; i < count; i++) {
                    Particle particle = new Particle();

                    particle.alpha = random.nextInt(128) + 128;

                    Collections.shuffle(alphas);


                    // getWidth() / 2 is integer division. With width 1000, startX lies in [-500,
                    // 500) and is never zero.
                    particle.startX = nextSignedFloat() * (getWidth() / 2);
                    particle.startY = nextSignedFloat() * (getHeight() / 2);
                    particle.centerX = getWidth() / 2;
                    particle.centerY = getHeight() / 2;

                    // With startX -200 and centre 500, endX is 700: the start point mirrored about
                    // the centre.
                    particle.endX = particle.centerX - particle.startX;
                    particle.endY = particle.centerY - particle.startY;

                    particle.scale = 0.5f + random.nextFloat() / 2f;

                    random.nextFloat();
                    random.nextFloat();

                    // Recording the spawn progress makes the position formula begin exactly at
                    // endX whenever the particle appeared.
                    particle.startTime = progress;
                    particles.add(particle);
                }
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);

            paint.setAlpha(particle.alpha);

            // Moves linearly from endX at progress == startTime to centerX at progress 1. Since
            // startTime is below 0.6, the divisor stays above 0.4. Example: centre 500, endX 700,
            // startTime 0.2, progress 0.6 gives (200 + 280) / 0.8 = 600, which is halfway.
            float x = (particle.centerX * (progress - particle.startTime) + particle.endX * (1.0f - progress)) / (1 - particle.startTime);
            float y = (particle.centerY * (progress - particle.startTime) + particle.endY * (1.0f - progress)) / (1 - particle.startTime);

            float dx = Math.abs(x - particle.centerX);
            float dy = Math.abs(y - particle.centerY);
            float radius = (float) Math.sqrt(dx * dx + dy * dy);


            // Particles closer to the centre than twice the bitmap width are skipped but stay in
            // the list until the next restart.
            if ((radius) > (bitmap.getWidth() * 2)) {
                matrix.setTranslate(x, y);
                // Because preScale follows setTranslate, the sprite is scaled about its top-left
                // corner, which sits at (x, y).
                matrix.preScale(particle.scale, particle.scale);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }

        lastValue = progress;
    }


    public class Particle {
        public int alpha;
        public float startX;
        public float startY;

        public float centerX;
        public float centerY;

        public float endX;
        public float endY;

        public float scale;
        public float startTime;

    }
}
