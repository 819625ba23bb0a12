/*
 * Tests the main activity shell: toolbar, drawer and home grid on start, and a changelog dialog
 * only on the first start. Also checks that every home button and drawer item opens its fragment,
 * that events show a toast, and that feedback starts a mail chooser.
 */
package eu.telvato.aplikace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AplikaceTestBase {

    @Test
    public void startShowsToolbarDrawerHomeAndChangelogOnlyOnce() {
        spust();
        assertNotNull(najdi(R.id.my_toolbar));
        assertTrue(najdi(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(fragment() instanceof HomeFragment);
        TableLayout home = najdi(R.id.homeTL);
        // The home TableLayout holds LinearLayout rows, so buttons are counted across the children
        // of each row.
        int tlacitek = 0;
        for (int i = 0; i < home.getChildCount(); i++) {
            tlacitek += ((LinearLayout) home.getChildAt(i)).getChildCount();
        }
        assertEquals(11, tlacitek);
        // The changelog is a CustomDialog fragment carrying that message argument. A second
        // activity built in the same test shows no dialog, so the first start is remembered beyond
        // the first activity.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomDialog
                && f.getArguments().getInt("message") == R.string.changelog));

        MainActivity druhe = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(druhe.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CustomDialog));
    }

    @Test
    public void menuKeyOpensTheDrawer() {
        spust();
        DrawerLayout drawer = najdi(R.id.drawer_layout);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The drawer only slides while frames pass, so the loop advances up to 100 frames of 16 ms
        // each until the drawer reports itself open.
        for (int snimek = 0; snimek < 100 && !drawer.isDrawerOpen(GravityCompat.START); snimek++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll(); // what each drawn frame does while the drawer slides
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void eachHomeButtonAndDrawerItemOpensItsScreen() {
        // Each row gives the home tag (resource id or literal string), the drawer item id or 0
        // when the drawer has none, and the expected fragment class. Both text screens share
        // TextFragment, and both insert actions share VlozitAktuality.
        Object[][] cile = {
                {R.string.tagClanky, R.id.leftClanky, Clanky.class},
                {"tagAktuality", R.id.leftAktuality, Clanky.class},
                {R.string.tagJidelnicek, R.id.leftJidelnicek, PrintFoodList.class},
                {R.string.tagOjezdy, R.id.leftOdjezdy, Odjezdy2.class},
                {R.string.tagPruvodce, R.id.leftPruvodce, Pruvodce.class},
                {R.string.tagOtviracky, R.id.leftOtviracky, Otviracky.class},
                {R.string.tagOAplikaci, R.id.leftOAplikaci, TextFragment.class},
                {R.string.tagONas, R.id.leftOnas, TextFragment.class},
                {R.string.tagVlozitAktualitu, 0, VlozitAktuality.class},
                {R.string.tagVlozitFoto, 0, VlozitAktuality.class},
        };
        spust();
        for (Object[] cil : cile) {
            String tag = cil[0] instanceof String ? (String) cil[0] : activity.getString((Integer) cil[0]);
            // Returns to home before each click; on the first pass the back stack is empty and
            // nothing is popped.
            activity.getSupportFragmentManager().popBackStackImmediate();
            klikni(tag);
            assertEquals(tag, cil[2], fragment().getClass());
            if ((Integer) cil[1] != 0) {
                activity.getSupportFragmentManager().popBackStackImmediate();
                najdi((Integer) cil[1]).performClick();
                idle();
                assertEquals(tag, cil[2], fragment().getClass());
            }
        }
    }

    @Test
    public void eventsShowComingSoonAndFeedbackStartsAMail() {
        spust();
        klikni(R.string.tagAkce);
        // The events button only shows a coming-soon toast, whose view is taken as a LinearLayout
        // with the text as its first child.
        Toast toast = ShadowToast.getLatestToast();
        TextView text = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.coming_soon), text.getText().toString());

        // Feedback wraps an ACTION_SENDTO mail intent in a chooser, and the recipient is the
        // scheme-specific part of its mailto data.
        najdi(R.id.feedback).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("redakce@portal.example", mail.getData().getSchemeSpecificPart());
    }
}
