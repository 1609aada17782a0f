/*
 * Builds a full-screen splash overlay in code, adds it on top of a given root view group, and
 * animates it in and out. attach stacks a dark background, a centre-cropped hero image, optionally
 * a vignette, drifting particle dots and a bottom brand block, and then a gradient progress bar.
 * Once the overlay is in the root, one duration drives the bar from empty to full while the
 * overlay fades in. When that duration has passed, the overlay fades out and is handed to the Host
 * callback. Nothing here removes the overlay from the root, so the host has to do that.
 */
package ir.garrolin.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

/**
 * Premium animated splash overlay.
 */
public final class RipartPremiumSplash {

    /**
     * Callback that receives the overlay after its fade-out animation ends.
     */
    public interface Host {
        void onDismissOverlay(View overlay);
    }

    private RipartPremiumSplash() {}

    /**
     * Returns the overlay already added to root, so the caller can keep it. Views are added in
     * drawing order: later children paint over earlier ones.
     */
    public static FrameLayout attach(
            Activity activity,
            ViewGroup root,
            String tagline,
            int durationMs,
            int primaryImageRes,
            List<Integer> carouselResIds,
            boolean showBrandOverlay,
            Host host) {

        FrameLayout overlay = new FrameLayout(activity);
        // A clickable, focusable overlay takes touches itself, so views under it in root do not
        // get them while the splash shows.
        overlay.setClickable(true);
        overlay.setFocusable(true);

        View aurora = new View(activity);
        aurora.setBackgroundColor(Color.parseColor("#001a33"));
        overlay.addView(aurora, matchParent());

        ImageView hero = new ImageView(activity);
        hero.setScaleType(ImageView.ScaleType.CENTER_CROP);
        hero.setImageResource(primaryImageRes);
        overlay.addView(hero, matchParent());

        // Vignette, particles and brand block are only built when this flag is set; the
        // background, hero image and progress bar are always added.
        if (showBrandOverlay) {
            View vignette = new View(activity);
            vignette.setBackgroundResource(R.drawable.splash_premium_vignette);
            vignette.setAlpha(0.35f);
            overlay.addView(vignette, matchParent());

            FrameLayout particleLayer = new FrameLayout(activity);
            overlay.addView(particleLayer, matchParent());
            addParticles(activity, particleLayer);

            LinearLayout brand = new LinearLayout(activity);
            brand.setOrientation(LinearLayout.VERTICAL);
            brand.setGravity(Gravity.CENTER_HORIZONTAL);
            // Starts from match-parent and then overrides the height to wrap content with bottom
            // gravity, so the block sits above the progress bar instead of filling the screen.
            FrameLayout.LayoutParams brandLp = matchParent();
            brandLp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            brandLp.gravity = Gravity.BOTTOM;
            brandLp.bottomMargin = dp(activity, 56);
            brand.setPadding(dp(activity, 24), 0, dp(activity, 24), 0);

            ImageView logo = new ImageView(activity);
            logo.setImageResource(R.mipmap.ic_launcher);
            LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(dp(activity, 64), dp(activity, 64));
            logoLp.gravity = Gravity.CENTER_HORIZONTAL;
            logoLp.bottomMargin = dp(activity, 8);
            brand.addView(logo, logoLp);

            TextView title = new TextView(activity);
            title.setText("RIPART");
            title.setTextColor(Color.WHITE);
            title.setTextSize(22f);
            title.setLetterSpacing(0.12f);
            title.setGravity(Gravity.CENTER);
            brand.addView(title);

            TextView sub = new TextView(activity);
            // Falls back to a built-in subtitle when tagline is null or empty.
            sub.setText(tagline == null || tagline.isEmpty() ? "همراه هوشمند تعمیر و آموزش" : tagline);
            sub.setTextColor(Color.parseColor("#BFE8FF"));
            sub.setTextSize(12f);
            sub.setGravity(Gravity.CENTER);
            sub.setPadding(0, dp(activity, 4), 0, 0);
            brand.addView(sub);
            overlay.addView(brand, brandLp);
        }

        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // The bar runs from 0 to 1000 so the animator below can move it in fine steps; the
        // animator's end value must match this max.
        bar.setMax(1000);
        bar.setProgress(0);
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(dp(activity, 6));
        track.setColor(Color.parseColor("#33FFFFFF"));
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(dp(activity, 6));
        fill.setColors(new int[]{
                Color.parseColor("#38BDF8"),
                Color.parseColor("#818CF8"),
                Color.parseColor("#34D399")
        });
        fill.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // The track is the layer underneath, and the clipped fill shows from the start edge in
        // proportion to its level.
        bar.setProgressDrawable(wrapProgressDrawable(track, fill));
        FrameLayout.LayoutParams barLp = matchParent();
        barLp.height = dp(activity, 5);
        barLp.gravity = Gravity.BOTTOM;
        barLp.leftMargin = dp(activity, 28);
        barLp.rightMargin = dp(activity, 28);
        barLp.bottomMargin = dp(activity, 28);
        overlay.addView(bar, barLp);

        root.addView(overlay, matchParent());

        // Durations under 1200 ms are raised to 1200, so a caller passing 800 still gets a 1200 ms
        // fill and fade-out delay.
        long animMs = Math.max(1200, durationMs);
        ValueAnimator progress = ValueAnimator.ofInt(0, 1000);
        progress.setDuration(animMs);
        // Each frame casts the animated int back and sets it as progress, moving the bar from 0 to
        // 1000 over animMs.
        progress.addUpdateListener(anim -> bar.setProgress((Integer) anim.getAnimatedValue()));
        progress.start();

        // Alpha is zeroed before the 280 ms fade-in starts, so the overlay does not flash at full
        // opacity first.
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(280).start();

        // The fade-out is posted after the same animMs as the progress fill, so it begins when the
        // bar reaches 1000; the host is called 260 ms later.
        overlay.postDelayed(() -> {
            overlay.animate()
                    .alpha(0f)
                    .setDuration(260)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A null host is allowed; the overlay then stays in root, fully
                            // transparent.
                            if (host != null) {
                                host.onDismissOverlay(overlay);
                            }
                        }
                    })
                    .start();
        }, animMs);

        return overlay;
    }

    private static void addParticles(Activity activity, FrameLayout layer) {
        // A fixed seed gives the same sizes, positions and timings for the dots on every launch.
        Random rnd = new Random(42);
        for (int i = 0; i < 14; i++) {
            View dot = new View(activity);
            // Sizes are 2 to 5 dp, since nextInt(4) yields 0 to 3.
            int size = dp(activity, 2 + rnd.nextInt(4));
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.OVAL);
            g.setColor(Color.argb(90 + rnd.nextInt(100), 255, 255, 255));
            dot.setBackground(g);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            // The layer is not laid out yet when this runs, so its width is 0 and 900 px is used
            // as the horizontal range; max(1, …) keeps the bound for nextInt positive.
            lp.leftMargin = rnd.nextInt(Math.max(1, layer.getWidth() > 0 ? layer.getWidth() : 900));
            lp.topMargin = rnd.nextInt(1600);
            layer.addView(dot, lp);
            // Each dot moves up by 40 to 119 dp and back, repeating without end.
            ObjectAnimator drift = ObjectAnimator.ofFloat(dot, View.TRANSLATION_Y, 0f, -dp(activity, 40 + rnd.nextInt(80)));
            drift.setDuration(1800 + rnd.nextInt(2200));
            drift.setRepeatCount(ValueAnimator.INFINITE);
            drift.setRepeatMode(ValueAnimator.REVERSE);
            drift.setStartDelay(rnd.nextInt(800));
            drift.start();
            // Alpha pulses between 0.2 and 1 on its own timer, separate from the drift, so dots
            // flicker out of step.
            ObjectAnimator twinkle = ObjectAnimator.ofFloat(dot, View.ALPHA, 0.2f, 1f);
            twinkle.setDuration(900 + rnd.nextInt(1200));
            twinkle.setRepeatCount(ValueAnimator.INFINITE);
            twinkle.setRepeatMode(ValueAnimator.REVERSE);
            twinkle.start();
        }
    }

    /**
     * Combines track and fill into the drawable that the progress bar draws.
     */
    private static LayerDrawable wrapProgressDrawable(GradientDrawable track, GradientDrawable fill) {
        ClipDrawable clip = new ClipDrawable(
                fill, Gravity.START, ClipDrawable.HORIZONTAL);
        return new LayerDrawable(new Drawable[]{track, clip});
    }

    /**
     * Returns a new params object each time, because callers change fields such as height and
     * margins on it.
     */
    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private static int dp(Activity activity, int value) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 gives
        // 7.5 + 0.5 = 8 px.
        return (int) (value * density + 0.5f);
    }
}
