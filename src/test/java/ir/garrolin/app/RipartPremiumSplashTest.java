/*
 * Robolectric tests for RipartPremiumSplash on a 400x700dp xhdpi screen, where one dp is two
 * pixels. Each test builds a bare Activity whose root FrameLayout holds one clickable view,
 * attaches a splash overlay over it, then moves the paused main looper forward frame by frame. The
 * checks cover the layer layout, the default tagline, the progress-then-fade timing, the 1200 ms
 * floor, and the overlay blocking touches until the host removes it. The shared host counts
 * hand-backs and detaches the overlay, so root's child count shows whether the overlay is still
 * attached.
 */
package ir.garrolin.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class RipartPremiumSplashTest {

    /**
     * Expected text when the tagline argument is null or empty, compared verbatim.
     */
    private static final String DEFAULT_TAGLINE = "همراه هوشمند تعمیر و آموزش";

    private Activity activity;
    private FrameLayout root;
    /**
     * Counts clicks that reach the view beneath the overlay; it stays zero while the overlay
     * catches touches.
     */
    private int clicks;
    private int dismissals;
    /**
     * The host both counts the hand-back and removes the overlay, so root falls back to one child;
     * without the removal the overlay would stay attached.
     */
    private final RipartPremiumSplash.Host host = overlay -> {
        dismissals++;
        root.removeView(overlay);
    };

    @Before
    public void startActivity() {
        // With the choreographer paused, frame callbacks are posted to the main looper, so
        // animators advance only when the tests move the looper clock.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        View beneath = new View(activity);
        beneath.setOnClickListener(v -> clicks++);
        root.addView(beneath);
        activity.setContentView(root);
    }

    /**
     * Every test passes the launcher icon and an empty list for the remaining arguments; only
     * tagline, duration, branding and host vary.
     */
    private FrameLayout attach(String tagline, int durationMs, boolean brand, RipartPremiumSplash.Host h) {
        return RipartPremiumSplash.attach(activity, root, tagline, durationMs, R.mipmap.ic_launcher,
                Collections.emptyList(), brand, h);
    }

    /** Runs the main looper a frame at a time, so animators see every step. */
    private static void step(int ms) {
        // Steps are whole 16 ms frames and the count rounds up: step(700) runs 44 frames, 704 ms,
        // and step(850) runs 54 frames, 864 ms.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Converts dp to pixels with the configured density: at xhdpi dp(64) is 128.
     */
    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static ProgressBar bar(FrameLayout overlay) {
        // The progress bar is always the last child: index 5 when branded, index 2 when plain.
        return (ProgressBar) overlay.getChildAt(overlay.getChildCount() - 1);
    }

    private static String tagline(FrameLayout overlay) {
        // Reads the third child of the brand column at index 4, so this works only on a branded
        // overlay.
        return ((TextView) ((LinearLayout) overlay.getChildAt(4)).getChildAt(2)).getText().toString();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        int x = root.getWidth() / 2;
        int y = root.getHeight() / 2;
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // A click is posted rather than run inside dispatch, so the looper must idle before clicks
        // is checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void brandedSplashLaysSixLayersOverRoot() {
        FrameLayout overlay = attach("x", 1500, true, host);
        // Lets layout and about 400 ms of frames run, so sizes and the vignette's alpha can be
        // read.
        step(400);

        assertEquals(2, root.getChildCount());
        assertSame(overlay, root.getChildAt(1));
        assertEquals(6, overlay.getChildCount());
        assertEquals(Color.parseColor("#001a33"), ((ColorDrawable) overlay.getChildAt(0).getBackground()).getColor());
        ImageView hero = (ImageView) overlay.getChildAt(1);
        assertNotNull(hero.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER_CROP, hero.getScaleType());
        View vignette = overlay.getChildAt(2);
        assertNotNull(vignette.getBackground());
        assertEquals(0.35f, vignette.getAlpha(), 0f);
        assertEquals(14, ((ViewGroup) overlay.getChildAt(3)).getChildCount());

        LinearLayout brand = (LinearLayout) overlay.getChildAt(4);
        ImageView logo = (ImageView) brand.getChildAt(0);
        assertNotNull(logo.getDrawable());
        assertEquals(dp(64), logo.getWidth());
        assertEquals("RIPART", ((TextView) brand.getChildAt(1)).getText().toString());
        assertEquals("x", tagline(overlay));
        // The brand column sits 56dp (112 px) above the overlay's bottom edge, and the next check
        // keeps its top in the lower half.
        assertEquals(dp(56), overlay.getHeight() - brand.getBottom());
        assertTrue(brand.getTop() > overlay.getHeight() / 2);

        ProgressBar bar = bar(overlay);
        assertSame(overlay.getChildAt(5), bar);
        assertEquals(dp(5), bar.getHeight());
        // The 5dp bar sits 28dp above the bottom edge, below the brand column's 56dp gap.
        assertEquals(dp(28), overlay.getHeight() - bar.getBottom());
    }

    @Test
    public void nullOrEmptyTaglineShowsTheDefault() {
        assertEquals(DEFAULT_TAGLINE, tagline(attach(null, 1500, true, host)));
        assertEquals(DEFAULT_TAGLINE, tagline(attach("", 1500, true, host)));
    }

    @Test
    public void plainSplashHasBackgroundHeroAndBarOnly() {
        FrameLayout overlay = attach("x", 1500, false, host);

        assertEquals(3, overlay.getChildCount());
        assertTrue(overlay.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertTrue(overlay.getChildAt(1) instanceof ImageView);
        assertTrue(overlay.getChildAt(2) instanceof ProgressBar);
    }

    @Test
    public void barFillsThenOverlayFadesOutAndIsHandedBackOnce() {
        FrameLayout overlay = attach("x", 1500, true, host);
        ProgressBar bar = bar(overlay);

        // At about 704 ms of a 1500 ms splash the bar is part-filled and the fade has not begun.
        step(700);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 1000);
        assertEquals(1f, overlay.getAlpha(), 0f);

        // At about 1568 ms the bar is full and the alpha is between 0 and 1, so the fade runs
        // after the fill and before the hand-back.
        step(850);
        assertEquals(1000, bar.getProgress());
        assertTrue(overlay.getAlpha() > 0f && overlay.getAlpha() < 1f);
        assertEquals(0, dismissals);

        // By about 2576 ms the host has been called exactly once and root holds only the view
        // beneath.
        step(1000);
        assertEquals(1, dismissals);
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void shortDurationStillTakes1200Ms() {
        // A zero duration still lasts 1200 ms: unfinished at about 1104 ms and handed back by
        // about 1712 ms.
        FrameLayout overlay = attach("x", 0, true, host);

        step(1100);
        assertTrue(bar(overlay).getProgress() < 1000);
        assertEquals(0, dismissals);

        step(600);
        assertEquals(1, dismissals);
    }

    @Test
    public void withoutHostTheOverlayStaysAtAlphaZero() {
        // With no host the fade still reaches alpha 0 within 2000 ms, but nothing removes the
        // overlay, so it stays as root's second child.
        FrameLayout overlay = attach("x", 1200, true, null);

        step(2000);
        assertSame(overlay, root.getChildAt(1));
        assertEquals(0f, overlay.getAlpha(), 0f);
    }

    @Test
    public void overlayShieldsViewsBeneathUntilHandedBack() {
        attach("x", 1200, true, host);

        step(400);
        // At about 400 ms the overlay takes the tap and the view beneath sees no click.
        tap();
        assertEquals(0, clicks);

        // After about 1904 ms in all the host has removed the overlay, so the same tap reaches the
        // view beneath.
        step(1500);
        tap();
        assertEquals(1, clicks);
    }
}
