/*
 * Checks the entry screens under Robolectric: which activity the manifest launches, the shared
 * fade-in of its three image buttons, and what each button starts. Started intents are read in
 * order from the shadow's queue. The information screen is then built from the intent that was
 * caught, so the test follows the same path a press on the button takes.
 */
package tileview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher screen, as Android starts it, and the information screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Resolves the manifest's launcher entry and starts that activity, as the launcher does. */
    private static ActivityController<? extends Activity> startFromLauncher() throws Exception {
        // Going through the package manager rather than naming MainActivity makes the test fail if
        // the manifest's launcher entry points elsewhere.
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("tileview.demo");
        ResolveInfo info = pm.resolveActivity(launch, 0);
        // The resolved class name is loaded by reflection. buildActivity is given the launch
        // intent, so the activity receives what the launcher would send.
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launch);
    }

    @Test
    public void launcherShowsThreeButtonsFadingInTogether() throws Exception {
        // Before the first frames, which run the fade to its end.
        Activity activity = startFromLauncher().create().get();
        assertTrue(activity instanceof MainActivity);
        ImageView map = activity.findViewById(R.id.show_map);
        AlphaAnimation fade = (AlphaAnimation) map.getAnimation();
        assertEquals(1500, fade.getDuration());
        // assertSame requires one animation object on all three buttons, which is what keeps them
        // fading in step.
        assertSame(fade, activity.findViewById(R.id.show_stronawww).getAnimation());
        assertSame(fade, activity.findViewById(R.id.show_informacje).getAnimation());
    }

    @Test
    public void buttonsPressAndOpenTheirScreens() throws Exception {
        // setup() runs the activity through resume and its first layout, so the views handle
        // clicks.
        Activity activity = startFromLauncher().setup().get();

        ImageView map = activity.findViewById(R.id.show_map);
        map.performClick();
        // Pressing the map button also plays a 200 ms scale animation on it, besides starting the
        // map screen.
        assertEquals(200, ((ScaleAnimation) map.getAnimation()).getDuration());
        assertEquals(RealMapTileViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.show_stronawww).performClick();
        // getNextStartedActivity removes the intent it returns, so each read sees only the intent
        // from the click just made.
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://portfolio.example/", website.getDataString());

        activity.findViewById(R.id.show_informacje).performClick();
        Intent informacje = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformacjeActivity.class.getName(), informacje.getComponent().getClassName());

        // Building the screen from the caught intent shows that the intent opens a working screen
        // whose text is the informacje string.
        Activity screen = Robolectric.buildActivity(InformacjeActivity.class, informacje).setup().get();
        TextView text = screen.findViewById(R.id.informacje);
        assertEquals(screen.getString(R.string.informacje), text.getText().toString());
        assertTrue(text.getText().toString().contains("Zgłoś miejsce"));
    }

}
