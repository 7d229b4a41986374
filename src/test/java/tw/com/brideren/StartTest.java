/*
 * Runs the launch path under Robolectric by building SplashScreen and advancing the main looper so
 * its timed step fires. It then starts MainActivity from the captured intent and checks the
 * signed-out screen. Finally it renders the decor view into a bitmap.
 */
package tw.com.brideren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvarix.main_page.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: the stand-in server and the routing, then SplashScreen; after its 2 s the main
 * screen shows the menu. Prints the menu rows and, once the first banner image is in, writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheMainMenu() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Without this idle, the splash's timed work never runs and no started intent is recorded,
        // so next would be null and the test would fail on getComponent().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the captured intent keeps whatever extras the splash put on
        // it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView menu = main.findViewById(R.id.listSetting);
        Host.waitFor(() -> menu.getChildCount() > 0);
        assertEquals("登入", ((TextView) main.findViewById(R.id.button_right)).getText().toString());

        // The trailing newline lets the startsWith check match even when the menu has exactly two
        // rows: ["最新消息", "關於禾馨"] gives "最新消息\n關於禾馨\n".
        String rows = String.join("\n", Host.rows(menu)) + "\n";
        System.out.print(rows);
        assertTrue(rows.startsWith("最新消息\n關於禾馨\n"));
        ImageView banner = main.findViewById(R.id.image);
        Host.waitFor(() -> banner.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso's fade-in

        View root = main.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; native graphics mode, set for the
        // package, is what makes draw() produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
