package ir.solvezo.opencartapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app as a phone would, against the stand-in shop server, and shows its home
 * screen (texts on stdout, picture in target/home.png). Kept out of the test run; the README gives
 * its command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashScreen splash = start(SplashScreen.class);
        waitFor("the main page", splash::isFinishing);
        MainActivity main = follow(splash, MainActivity.class);
        // Waits for a product name from the seed to appear, then idles so that pictures can arrive
        // before the screenshot.
        waitFor("the home page", () -> allText(main).contains("ساعت هوشمند"));
        idle(2000);

        System.out.println("---- home screen ----");
        System.out.println(allText(main));
        View decor = main.getWindow().getDecorView();
        // The decor view has a size only after layout, and NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }
}
