/*
 * Follows the launch chain one activity at a time: each screen is built from the intent the
 * previous one started, until a screen starts nothing. A screen counts as settled when it
 * finishes, starts another, or is showing, and the loop advances from there. collectText then
 * walks the last screen's view tree for visible text, and the decor view is drawn into a bitmap.
 * GraphicsMode NATIVE makes that drawing produce real pixels.
 */
package com.zennotia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennotia.mobile.activity.IntroActivity;
import com.zennotia.mobile.activity.StartActivity;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B -q test -Dtest=StartScreen; its name keeps it out of the
 * normal test run): the stub server and its broker up, the launcher started as the launcher
 * starts it, each screen it opens started in turn (a first run's intro is skipped as a user
 * would), then the text of the screen reached is printed and its picture saved as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest's launcher entry, so the first screen follows
        // the manifest and not a fixed class.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            // The class is loaded from the intent's component name; asSubclass throws at once if
            // it is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            Activity shown = screen;
            // StartActivity is exempt from the is-shown condition, so the loop waits for it to
            // finish or start its next screen instead.
            Sessions.waitFor(() -> shown.isFinishing() || shadowOf(shown).peekNextStartedActivity() != null
                    || !(shown instanceof StartActivity) && shown.getWindow().getDecorView().isShown()); // the loading screen goes on by itself
            // openMainPage starts the next screen, which getNextStartedActivity then returns as
            // the loop's next intent.
            if (screen instanceof IntroActivity) {
                ((IntroActivity) screen).openMainPage();
            }
            System.out.println("screen: " + type.getSimpleName());
            // A null intent ends the loop, and screen keeps the last activity built, which is the
            // one captured below.
            next = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println(text);

        // The bitmap takes the decor view's laid-out size, and draw renders the whole window into
        // it.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so the file lands in target under the
        // directory the build runs from.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. A view that is not shown is skipped together with
     * its subtree, since isShown also needs every ancestor visible. Empty TextViews add nothing,
     * so each output line is one non-empty text.
     */
    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
