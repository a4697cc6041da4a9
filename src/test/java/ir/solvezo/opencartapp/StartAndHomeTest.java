package ir.solvezo.opencartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ir.solvezo.opencartapp.infrastructure.FileManager;
import ir.solvezo.opencartapp.infrastructure.GlobalVariables;

import org.junit.Test;

public class StartAndHomeTest extends AppTestBase {

    @Test
    public void splashLoadsMainPageAndOpensHome() {
        SplashScreen splash = start(SplashScreen.class);
        assertTrue(splash.findViewById(R.id.splashLayout) != null);
        waitFor("main page", splash::isFinishing);
        assertTrue(FileManager.Read("mainpageparts").contains("banners"));
        assertEquals("0288d1", GlobalVariables.Color_ButtonFooter);

        MainActivity main = follow(splash, MainActivity.class);
        waitFor("home strips", () -> allText(main).contains("ساعت هوشمند"));
        String shown = allText(main);
        assertTrue(shown, shown.contains("جدیدترین محصولات"));
        assertTrue(shown, shown.contains("پیشنهاد ویژه"));
    }
}
