/*
 * Plays the launcher under Robolectric: it resolves this package's MAIN/LAUNCHER activity, builds
 * it through its full setup, and builds the activity it started, if there is one, following only
 * that one hop. It then prints the resulting screen's class and title, every non-empty visible
 * text, and each service that was started. It asserts nothing, and an app without a launcher
 * activity only prints a note and passes.
 */
package com.att.assistivetouch2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, as Android plays it: launches the launcher activity, follows the activity it
 * opens, and prints what that screen shows and which services were started.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when nothing in the package matches the launcher intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        if (info == null) {
            System.out.println("No launcher activity yet.");
            return;
        }
        launch.setClassName(app, info.activityInfo.name);
        Activity activity = launch(launch);
        // Only the first activity started during setup is followed, so with a chain of redirects
        // the printed screen is the second one, not the last.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = launch(next);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView());
        // getNextStartedService pops one intent per call, so the loop ends once every service
        // started so far has been printed exactly once.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("Service started: " + service.getComponent().getClassName() + " " + service.getAction());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Launching " + intent.getComponent().getClassName());
        // The class is loaded by the name in the intent's component, so it must be on the test
        // classpath, or ClassNotFoundException fails the test. setup() takes the activity through
        // create, start, resume and visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // GONE or INVISIBLE container never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
