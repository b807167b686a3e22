/*
 * Starts the app the way the launcher would. It takes the launch activity from the package
 * manager's launch intent and brings it fully up. It then checks that the start button is visible
 * and that tapping it opens SecurityQuestion.
 */
package alrera.photogallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alrera.photogallery.utills.AppController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's launcher starts with AppController as the Application. Also the README's start
 * command; -Dgsm_link=URL points the promo feed at a running stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityStartsUnderAppController() throws Exception {
        // The promo feed link comes from a system property and defaults to a local address, so no
        // outside server is reached.
        Glob.GSM_link = System.getProperty("gsm_link", "http://127.0.0.1:1/");
        AndroidHost.setUp();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof AppController);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is resolved by name from the manifest's launch intent, so the test
        // follows whichever activity the manifest declares.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Lets the main thread handle what creation and resume posted before any view is read.
        shadowOf(activity.getMainLooper()).idle();

        View start = activity.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        RecyclerView apps = activity.findViewById(R.id.rv_applist);
        System.out.println("First screen up: " + activity.getClass().getSimpleName()
                + ", promo apps listed: " + apps.getAdapter().getItemCount());
        // The start button must hand over to SecurityQuestion. The test reads the recorded start
        // instead of running that screen.
        start.performClick();
        assertEquals(SecurityQuestion.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
