package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.lanravik.activity.StartUpActivity;
import com.lanravik.lanravik.util.Endpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test): Robolectric plays the phone and launches the app's launcher
 * activity with the stand-in server running and the app pointed at it, follows the screens the
 * app opens by itself, and prints the one that shows with its visible texts.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Endpoints.environment = 0;
        StandInServer server = new StandInServer().startAsProxy();
        Activity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } else if (!activity.isFinishing()) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  " + view.getClass().getSimpleName() + " (empty): " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
