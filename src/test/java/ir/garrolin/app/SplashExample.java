// The README's example: an Activity that shows the splash over its own content, run under
// Robolectric with `mvn -q test -Dtest=SplashExample -Dtagline="..."`.
package ir.garrolin.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class SplashExample {

    /** The caller: shows the splash over its content and removes it when handed back. */
    public static class ExampleActivity extends Activity implements RipartPremiumSplash.Host {
        /**
         * Read by the test after setup to reach the content root and the overlay.
         */
        FrameLayout root;
        FrameLayout overlay;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new FrameLayout(this);
            TextView content = new TextView(this);
            content.setText("App content");
            root.addView(content);
            setContentView(root);
            // The tagline property is null when not passed on the command line, which shows the
            // default tagline.
            overlay = RipartPremiumSplash.attach(this, root, System.getProperty("tagline"), 1500,
                    R.mipmap.ic_launcher, Collections.emptyList(), true, this);
        }

        @Override
        public void onDismissOverlay(View overlay) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    @Test
    public void run() throws Exception {
        // Pausing the choreographer makes the splash animators advance only as the loop below
        // moves the looper clock.
        ShadowChoreographer.setPaused(true);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The bar is the overlay's last child, as in the branded layout.
        ProgressBar bar = (ProgressBar) activity.overlay.getChildAt(activity.overlay.getChildCount() - 1);
        // Runs 10 ms steps until the host has detached the overlay, so the loop never ends if the
        // overlay is not handed back.
        for (int ms = 0; activity.overlay.getParent() != null; ms += 10) {
            // Logs one line every 250 ms, a 25-step interval.
            if (ms % 250 == 0) {
                System.out.printf("%5d ms  progress %4d  alpha %.2f  attached %b%n", ms, bar.getProgress(),
                        activity.overlay.getAlpha(), activity.overlay.getParent() != null);
            }
            // At 800 ms the bar is still filling; native graphics mode makes draw produce real
            // pixels for the PNG.
            if (ms == 800) {
                View window = activity.getWindow().getDecorView();
                Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(shot));
                // FileOutputStream throws if the target directory does not exist.
                try (FileOutputStream out = new FileOutputStream("target/splash-example.png")) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved target/splash-example.png");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // After removal only the "App content" TextView is left, at index 0.
        System.out.printf("removed; root's children: %d, the first is \"%s\"%n", activity.root.getChildCount(),
                ((TextView) activity.root.getChildAt(0)).getText());
    }
}
