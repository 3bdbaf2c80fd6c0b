/*
 * The start method resolves the launcher activity from the package manager's launch intent instead
 * of naming a class, so it follows whatever the manifest declares. It then draws the decor view
 * into a bitmap the size of the laid-out screen. print walks the same tree depth first, pruning
 * invisible subtrees and printing only leaves it recognises.
 */
package com.rentanor.safebattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.leaking.slideswitch.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not part of the test run: Android (here Robolectric) launches the
 * app's launcher activity, lets it settle, writes the screen to target/screen.png and prints its
 * texts and switch states.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class is loaded and checked to be an Activity; anything else throws
        // ClassCastException.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // work it posted.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode gives the decor view a real measured size; a width or height of
        // zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
        print(screen);
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Switch is itself a TextView, so it is tested first to print its state instead of its
        // text.
        if (view instanceof Switch) {
            System.out.println("[" + (((Switch) view).isChecked() ? "On" : "Off") + "] (action bar switch)");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            // The mask drops the alpha byte: opaque black, 0xFF000000, prints as #000000.
            System.out.printf("%s  (#%06X)%n", text.getText(), text.getCurrentTextColor() & 0xFFFFFF);
        } else if (view instanceof SlideSwitch) {
            System.out.println("    switch: " + (((SlideSwitch) view).isOpen() ? "on" : "off"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
