/*
 * Tests the weekly lunch menu screen: five weekday tabs, which tab opens for a given day and hour,
 * swiping between tabs, the cached menu file used offline, and the error screen when neither
 * download nor cache yields a week. nastavCas is called before spust so the app's Calendar reads
 * the chosen weekday and time.
 */
package eu.telvato.aplikace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import org.junit.Test;

public class JidelnicekTest extends AplikaceTestBase {

    /**
     * The tab host or its widget can be missing or still incomplete until the menu has been
     * parsed, so this waits for all five tabs.
     */
    TabHost otevriJidelnicek() {
        klikni(R.string.tagJidelnicek);
        cekej(() -> {
            TabHost tabHost = najdi(R.id.tabhost);
            return tabHost != null && tabHost.getTabWidget() != null && tabHost.getTabWidget().getTabCount() == 5;
        });
        return najdi(R.id.tabhost);
    }

    /**
     * Tab backgrounds are read as ColorDrawable. Green marks the selected tab, which on opening is
     * today's, and the other tabs are transparent.
     */
    static int barva(TabHost tabHost, int tab) {
        return ((ColorDrawable) tabHost.getTabWidget().getChildAt(tab).getBackground()).getColor();
    }

    /**
     * The menu is cached in the app's external files directory, and tests delete or write this
     * file to steer the offline cases.
     */
    File cache() {
        return new File(activity.getExternalFilesDir(null), "jidelnicek.xml");
    }

    @Test
    public void weekdayShowsTheWeekInTabsWithTodayGreen() {
        nastavCas(Calendar.WEDNESDAY, 10, 0);
        spust();
        TabHost tabHost = otevriJidelnicek();

        String po = text(tabHost.getTabWidget().getChildAt(0), android.R.id.title);
        // The label is the weekday abbreviation, a newline and the day.month date. The year group
        // is optional, and the next line checks that the current year is left out.
        assertTrue(po, po.matches("PO\n\\d\\d\\.\\d\\d\\.(\\d{4})?"));
        assertFalse(po.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // Tab indexes start at Monday 0, so Wednesday is 2.
        assertEquals(2, tabHost.getCurrentTab());
        assertEquals(Color.parseColor("#47a529"), barva(tabHost, 2));
        View streda = najdi(R.id.tab2);
        assertEquals("Gulášová polévka (St)", text(streda, R.id.pol1_tv));
        assertEquals("12 Kč", text(streda, R.id.pol1_cena));
        assertEquals("Ovocné knedlíky (St)", text(streda, R.id.sl1_tv));
        // Friday's tab (index 4) shows the dnes_se_asi_nevari string in its first vbj row instead
        // of a dish.
        assertEquals(activity.getString(R.string.dnes_se_asi_nevari), text(najdi(R.id.tab4), R.id.vbj1_tv));
        assertEquals(View.GONE, najdi(R.id.jidelnicek_vikend).getVisibility());
        assertTrue(cache().exists());

        // Selecting another tab moves the green highlight and leaves the previous tab transparent.
        tabHost.setCurrentTab(3);
        assertEquals(Color.parseColor("#47a529"), barva(tabHost, 3));
        assertEquals(Color.TRANSPARENT, barva(tabHost, 2));
    }

    @Test
    public void fridayEveningShowsMondayAndTheWeekendNotice() {
        // At 19:00 on Friday the screen opens on Monday's tab and shows the weekend notice.
        nastavCas(Calendar.FRIDAY, 19, 0);
        spust();
        TabHost tabHost = otevriJidelnicek();
        assertEquals(0, tabHost.getCurrentTab());
        assertEquals(View.VISIBLE, najdi(R.id.jidelnicek_vikend).getVisibility());
    }

    @Test
    public void swipeLeftOrRightMovesOneTabButNotWhenTooLong() {
        nastavCas(Calendar.WEDNESDAY, 10, 0);
        spust();
        TabHost tabHost = otevriJidelnicek();
        // tahni(-200) drags from x 310 to 110. Its length of 200 is inside the swipe bounds, so
        // the next tab opens, and tahni(200) returns to the previous one. A drag across the whole
        // display width exceeds the maximum the screen allows and leaves the tab unchanged.
        tahni(-200);
        assertEquals(3, tabHost.getCurrentTab());
        tahni(200);
        assertEquals(2, tabHost.getCurrentTab());
        tahni(-activity.getWindowManager().getDefaultDisplay().getWidth());
        assertEquals(2, tabHost.getCurrentTab());
    }

    /**
     * Sends down, move and up events 30 ms apart at y 300. Leftward drags start at x 310 so they
     * stay on the screen, and the short total time lets the detector see a fling.
     */
    void tahni(int dx) {
        long t = SystemClock.uptimeMillis();
        float x = dx < 0 ? 310 : 10;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx / 2f, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, 300, 0));
        idle();
    }

    @Test
    public void offlineTheCachedMenuShows() {
        nastavCas(Calendar.WEDNESDAY, 10, 0);
        spust();
        otevriJidelnicek();
        // Going offline after the first visit means the second opening can only use the cache file
        // written by the first download. Popping the back stack returns home so the button can be
        // clicked again.
        offline();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TabHost tabHost = otevriJidelnicek();
        assertEquals(2, tabHost.getCurrentTab());
        assertEquals("Gulášová polévka (St)", text(najdi(R.id.tab2), R.id.pol1_tv));
    }

    @Test
    public void aFailedDownloadShowsTheErrorScreen() {
        spust();
        otevriJidelnicek();
        cache().delete();
        // Runs the menu download directly against an error path with the cache deleted, and
        // expects the app to switch to ErrorConnection.
        new DownStream(najdi(R.id.jidelnicek)).execute("http://www.aplikace.example/android/www/homepage/chyba");
        cekej(() -> fragment() instanceof ErrorConnection);
    }

    @Test
    public void offlineWithoutCacheTheDialogAndWithoutStoredWeekTheErrorScreen() throws Exception {
        spust();
        offline();
        klikni(R.string.tagJidelnicek);
        ukazujeDialog(R.string.internet_jidelnicek);
        assertTrue(fragment() instanceof HomeFragment);

        // A cache whose menu element is empty lets the screen open but gives no week, so the error
        // screen appears. Its second child opens the system settings.
        try (FileWriter soubor = new FileWriter(cache())) {
            soubor.write("<jidelnicek/>");
        }
        klikni(R.string.tagJidelnicek);
        cekej(() -> fragment() instanceof ErrorConnection);
        ((android.view.ViewGroup) fragment().getView()).getChildAt(1).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
