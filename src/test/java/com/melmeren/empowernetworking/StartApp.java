package com.melmeren.empowernetworking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melmeren.empowernetworking.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts the backend stand-in, launches the launcher
 * activity as Android would and writes the screen shown to target/. With -Duser and -Dpassword it
 * signs in through the form and writes the screen that follows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        Activity login = login(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        write(login, "start-login.png");
        String user = System.getProperty("user.login"), password = System.getProperty("user.password");
        if (user != null && password != null) {
            submit(login, user, password);
            Intent[] started = new Intent[1];
            try {
                waitFor(() -> (started[0] = nextStarted()) != null);
            } catch (AssertionError notSignedIn) {
                write(login, "start-after-sign-in.png");
                return;
            }
            Activity main = Robolectric.buildActivity(MainActivity_.class, started[0]).setup().get();
            waitFor(() -> true);
            write(main, "start-after-sign-in.png");
        }
    }

    private static void write(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
