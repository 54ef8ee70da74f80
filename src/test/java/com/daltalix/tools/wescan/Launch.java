/*
 * Runs as a JUnit test but asserts nothing. It resolves the package's launch intent, builds
 * MainActivity through setup() (create, start, resume, visible), then walks the decor view tree.
 * It prints the title and the text of every visible TextView in layout order.
 */
package com.daltalix.tools.wescan;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalix.tools.wescan.activity.MainActivity;
import com.daltalix.tools.wescan.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the API server stand-in, then App and the launcher activity, taken
 * through its lifecycle as Android would. Prints what the home screen shows.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Started first, so requests made while the home screen is created reach a running server.
        ApiServer.start();
        // Resolves the launcher intent from the manifest, so the test starts through the same
        // entry as a tap on the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.daltalix.tools.wescan");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("== " + home.getTitle());
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips the whole subtree, since the children of a hidden group are
        // not shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextView subclasses, so their text is printed too.
        if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        // Depth-first, so text prints in the order the layout lists it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
