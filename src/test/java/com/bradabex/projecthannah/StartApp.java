package com.bradabex.projecthannah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on the Android host (Robolectric): the feed stand-in, then the manifest's
 * launcher activity, following the activity it opens; the first screen is left in
 * target/first-screen.png. Run with: mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRule.reset();
        Activity screen = AppRule.launchTabs();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = AppRule.launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        }
        Thread.sleep(2000);
        AppRule.waitFor(() -> true);

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: " + screen.getClass().getSimpleName() + ", drawn to target/first-screen.png");
    }
}
