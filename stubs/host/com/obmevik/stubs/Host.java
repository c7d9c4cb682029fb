/*
 * The host's side of a run under Robolectric, for the start and the tests: starts the backend
 * stand-in and points the app at it, creates Picasso's provider (Robolectric skips the manifest's
 * providers), starts activities, runs the main looper until a condition holds, and reads what a
 * list shows.
 */
package com.obmevik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevik.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Host {
    public static Backend startBackend() throws Exception {
        Backend backend = new Backend(Integer.getInteger("obmevik.backend.port", 0));
        System.setProperty("obmevik.backend", backend.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity with the given extras. */
    public static Activity startLauncher(Intent extras) throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app(), info.activityInfo.name).putExtras(extras);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
    }

    /** Starts the launcher, waits for it to open home, and brings home up. */
    public static MainActivity startHome(Intent extras) throws ClassNotFoundException {
        startLauncher(extras);
        return start(MainActivity.class, nextStarted(MainActivity.class));
    }

    /** Brings an activity up with the intent it was started with. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Waits for the next activity started, which must be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> activity) {
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(activity.getName())) {
            throw new AssertionError("started " + next.getComponent());
        }
        return next;
    }

    /** The text of the view with the given id in each child of the list. */
    public static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            texts.add(((TextView) child.findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
