package eu.telvato.aplikace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the app started as a user starts it, and waiting for its downloads. */
@RunWith(PortalRunner.class)
@Config(shadows = {SkutecnyTabHost.class, SkutecnyTabHost.Spec.class})
public abstract class AplikaceTestBase {

    static final TimeZone ZONA = TimeZone.getDefault();
    MainActivity activity;
    ActivityController<MainActivity> ovladac;

    @After
    public void vratZonu() {
        TimeZone.setDefault(ZONA);
    }

    MainActivity spust() {
        return spust(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    MainActivity spust(Intent intent) {
        ovladac = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = ovladac.get();
        return activity;
    }

    /** The screen is turned: the activity and its fragments are made anew from their saved state. */
    void otoc() {
        activity = ovladac.recreate().get();
        idle();
    }

    /** Clicks the home screen's button with that tag. */
    void klikni(String tag) {
        activity.findViewById(R.id.homeTL).findViewWithTag(tag).performClick();
        idle();
    }

    void klikni(int tag) {
        klikni(activity.getString(tag));
    }

    Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.oneFragment);
    }

    <T extends View> T najdi(int id) {
        return (T) activity.findViewById(id);
    }

    /** The app's "Sorry, ale..." dialog shows that text. */
    void ukazujeDialog(int text) {
        assertEquals(activity.getString(text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    static void cekej(BooleanSupplier podminka) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (podminka.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("nedočkali jsme se");
    }

    /** Makes the app's clock (Calendar) read that weekday and time of the current week. */
    static void nastavCas(int denTydne, int hodina, int minuta) {
        long ted = System.currentTimeMillis();
        Calendar cil = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cil.setTimeInMillis(ted);
        cil.set(Calendar.DAY_OF_WEEK, denTydne);
        cil.set(Calendar.HOUR_OF_DAY, hodina);
        cil.set(Calendar.MINUTE, minuta);
        TimeZone.setDefault(new SimpleTimeZone((int) (cil.getTimeInMillis() - ted), "Test"));
    }
}
