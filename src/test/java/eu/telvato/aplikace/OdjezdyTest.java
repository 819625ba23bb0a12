/*
 * Tests the departures screen and the Databaze table behind it. Covered: the bundled timetable on
 * first start, countdowns that tick and roll rows, the weekly check that downloads a served
 * timetable, a failed download not being recorded as done, offline behaviour, and dump keeping
 * data when a dump has no departures. Instrumenting the app package lets the fake clock drive the
 * app's timers.
 */
package eu.telvato.aplikace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

@Config(instrumentedPackages = "eu.telvato.aplikace") // the app's System.currentTimeMillis is the fake clock
public class OdjezdyTest extends AplikaceTestBase {

    /**
     * Row 0 of each table is its header, and departures sit in rows 1 to 3.
     */
    static String bunka(TableLayout tabulka, int radek, int id) {
        return ((TextView) ((TableRow) tabulka.getChildAt(radek)).findViewById(id)).getText().toString();
    }

    TableLayout otevriOdjezdy() {
        klikni(R.string.tagOjezdy);
        return najdi(R.id.TLupHill);
    }

    /**
     * The countdowns run on the fake clock, while the app picks departures by Calendar, which reads
     * the real time: this zone makes Calendar read what the fake clock will read after krok.
     */
    static void srovnejHodiny(long krok) {
        // Offset is fake now plus krok minus real now. For example, with the fake clock 1000 s
        // ahead and krok 10 s, the zone is +1010 s. The int cast limits the offset to about 24.8
        // days, and a week ahead fits.
        TimeZone.setDefault(new SimpleTimeZone((int) (ShadowSystem.currentTimeMillis() + krok - new Date().getTime()), "Test"));
    }

    @Test
    public void firstStartShowsTheShippedTimetableWithCountdowns() {
        // a weekday at 23:05, when the next day's first departures fill up the tables
        Calendar vecer = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Adding a week first keeps the moved weekday from landing before the real date.
        vecer.add(Calendar.DATE, 7);
        vecer.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        vecer.set(Calendar.HOUR_OF_DAY, 23);
        vecer.set(Calendar.MINUTE, 5);
        SystemClock.setCurrentTimeMillis(vecer.getTimeInMillis());
        srovnejHodiny(0);
        spust();
        TableLayout nahoru = otevriOdjezdy();
        TableLayout dolu = najdi(R.id.TLdownHill);
        // Each table has a header and three departures.
        assertEquals(4, nahoru.getChildCount());
        assertEquals(4, dolu.getChildCount());
        assertEquals(activity.getString(R.string.toczu), ((TextView) nahoru.findViewById(R.id.thtext)).getText());
        assertEquals(activity.getString(R.string.todejvicka), ((TextView) dolu.findViewById(R.id.thtext)).getText());
        for (int radek = 1; radek <= 3; radek++) {
            // The bundled timetable gives upward minutes of 00, 20 or 40 and downward minutes of
            // 10, 30 or 50.
            assertTrue(bunka(nahoru, radek, R.id.cas).matches("\\d{1,2} : [024]0"));
            assertTrue(bunka(dolu, radek, R.id.cas).matches("\\d{1,2} : [135]0"));
            assertTrue(bunka(nahoru, radek, R.id.linka).matches("107|147"));
        }

        // the countdown ticks; when it runs out the row leaves and the next departure comes in
        String druhy = bunka(nahoru, 2, R.id.cas), treti = bunka(nahoru, 3, R.id.cas);
        boolean sekundy = false;
        // Steps of 10 s, at most 130 (about 22 minutes), until the second departure moves into row
        // 1. Each step moves Calendar ahead before idling, so departures are chosen at the same
        // moment the countdown reads. Under five minutes the countdown switches from "N min." to
        // mm : ss.
        for (int i = 0; i < 130 && !druhy.equals(bunka(nahoru, 1, R.id.cas)); i++) {
            String odpocet = bunka(nahoru, 1, R.id.odpocet);
            assertTrue(odpocet, odpocet.matches("\\d+ min\\.|0[0-4] : [0-5]\\d"));
            sekundy |= odpocet.contains(" : ");
            srovnejHodiny(10_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertTrue(sekundy);
        assertEquals(4, nahoru.getChildCount());
        assertEquals(druhy, bunka(nahoru, 1, R.id.cas));
        assertEquals(treti, bunka(nahoru, 2, R.id.cas));
        // Row 3 is now filled by a departure not shown before.
        assertNotEquals(treti, bunka(nahoru, 3, R.id.cas));
    }

    @Test
    public void aNewWeekOnlineDownloadsTheServedTimetable() throws Exception {
        SharedPreferences nastaveni = RuntimeEnvironment.getApplication().getSharedPreferences("telvato.eu", 0);
        // last checked late last year, in a week numbered above this one
        int tyden = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        // A week number above the current one makes the app treat this start as a new week and
        // check the server.
        nastaveni.edit().putInt("verze", 1).putInt("kontrolaTyden", tyden + 1).commit();
        spust();
        // posledniKontrola appears once the check finishes, and tsa then holds the served file's
        // modification time in seconds, read here from that file on disk.
        cekej(() -> nastaveni.contains("posledniKontrola"));
        long razitko = new File("stubs/portal/data/jrsql").lastModified() / 1000;
        assertEquals(razitko, nastaveni.getLong("tsa", 0));

        Databaze databaze = new Databaze(activity);
        assertEquals(288, databaze.pocetRadkuDB());
        for (Map radek : databaze.vyberRadek("SELECT DISTINCT linka FROM O")) {
            assertEquals("360", radek.get("linka"));
        }
        TableLayout nahoru = otevriOdjezdy();
        assertEquals("360", bunka(nahoru, 1, R.id.linka));
    }

    @Test
    public void aFailedTimetableDownloadIsNotTakenForDone() {
        SharedPreferences nastaveni = RuntimeEnvironment.getApplication().getSharedPreferences("telvato.eu", 0);
        spust();
        // An error path plus a timestamp newer than the bundled one makes the app attempt a
        // download that fails. The wait ends on either outcome. tsa must stay at JR_TIMESTAMP and
        // posledniKontrola must stay unset, so a later start tries again.
        activity.fileJRSQL = "app_android/www/homepage/chyba";
        activity.processFinish("[1500000000]");
        cekej(() -> nastaveni.getLong("tsa", 0) != 1500000000L || nastaveni.contains("posledniKontrola"));
        assertEquals(MainActivity.JR_TIMESTAMP, nastaveni.getLong("tsa", 0));
        assertFalse(nastaveni.contains("posledniKontrola"));
    }

    @Test
    public void offlineDeparturesShowFromTheDatabaseOrTheDialogWhenItIsEmpty() {
        spust();
        offline();
        assertEquals(4, otevriOdjezdy().getChildCount());

        activity.getSupportFragmentManager().popBackStackImmediate();
        // Once table O is empty, the offline departures click shows the dialog instead of the
        // screen.
        new Databaze(activity).getWritableDatabase().delete("O", null, null);
        klikni(R.string.tagOjezdy);
        ukazujeDialog(R.string.internet_odjezdy);
        assertTrue(fragment() instanceof HomeFragment);
    }

    @Test
    public void aDumpWithoutDeparturesKeepsTheTimetable() {
        Databaze databaze = new Databaze(RuntimeEnvironment.getApplication());
        int pocet = databaze.pocetRadkuDB();
        // "" splits into one empty header line with no rows, so nahraj returns 0. The transaction
        // is then never marked successful and the delete is rolled back.
        databaze.dump("");
        assertEquals(pocet, databaze.pocetRadkuDB());
        // "05" stored in the INTEGER column minuta is kept as a number by SQLite column affinity
        // and reads back as "5".
        databaze.dump("smer;hodina;minuta;den;linka\n0;8;05;0;177\n");
        assertEquals(1, databaze.pocetRadkuDB());
        assertEquals("5", databaze.vyberRadek("SELECT minuta FROM O").get(0).get("minuta"));
    }
}
