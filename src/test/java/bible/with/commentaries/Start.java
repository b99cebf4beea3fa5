package bible.with.commentaries;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the manifest's launcher as Android would, follows each screen
 * that it opens, prints the texts that each screen shows and writes a PNG of each under target/,
 * with the backend's stand-in running.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.reset();
        // The backend's stand-in at the address the app is given (R.string.ovezmhRdvfy)
        Backend backend = new Backend(new File(System.getProperty("user.dir"), "../../stubs/backend/www"));
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Device.start(intent);
            // At most five screens are shown, and the loop stops early when no further screen
            // opens.
            for (int screen = 1; activity != null && screen <= 5; screen++) {
                show(screen, activity);
                activity = Device.next(activity);
            }
        } finally {
            // Both stops run even when a screen fails, so later tests do not inherit a running
            // backend or device.
            backend.stop();
            Device.stop();
        }
    }

    static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
        print(root);
        // A root that is not laid out has zero size, and Bitmap.createBitmap rejects zero width or
        // height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file name depends only on the screen number, so each run overwrites the previous
            // pictures.
            File file = new File(System.getProperty("user.dir"), "../screen-" + screen + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file.getCanonicalPath());
        }
    }

    /**
     * This walks depth-first. A view that is not VISIBLE hides its whole subtree, and empty texts
     * are skipped; buttons are TextViews, so their labels print.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
