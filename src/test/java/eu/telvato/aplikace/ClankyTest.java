/*
 * Robolectric tests for the article and news lists and the single-article screen. Each test starts
 * the app, opens the screen through its home button and waits on the real background downloads.
 * The expected titles, dates and image addresses are what the served data yields.
 */
package eu.telvato.aplikace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

public class ClankyTest extends AplikaceTestBase {

    /**
     * Takes either a literal tag string or a string resource id, since the news button's tag is
     * the literal "tagAktuality". Returns once the first page of ten items has reached
     * clanky.data.
     */
    Clanky otevri(Object tag) {
        spust();
        if (tag instanceof String) klikni((String) tag); else klikni((Integer) tag);
        Clanky clanky = (Clanky) fragment();
        cekej(() -> clanky.data.size() == 10);
        return clanky;
    }

    /**
     * Builds the row straight from the adapter instead of the laid-out list, so rows outside the
     * visible area can be checked as well.
     */
    View radek(int pozice) {
        ListView list = najdi(R.id.listViewClanky);
        return list.getAdapter().getView(pozice, null, list);
    }

    @Test
    public void articlesListTheFirstPageAndLoadTheNextAtTheEnd() {
        Clanky clanky = otevri(R.string.tagClanky);
        View prvni = radek(0);
        assertEquals("Nová studovna v knihovně", text(prvni, R.id.nadpis));
        assertEquals("01.12.2026", text(prvni, R.id.datum));
        String perex = text(prvni, R.id.obsah);
        // The preview is shortened and ends with "...", which gives 223 characters for the first
        // served article.
        assertEquals(223, perex.length());
        assertTrue(perex.startsWith("Článek číslo 1: ") && perex.endsWith("..."));
        assertTrue(shadowOf((WebView) prvni.findViewById(R.id.webViewRadekClanky)).getLastLoadData().data
                .contains("src=\"http://www.portal.example/sites/default/files/foto100.jpg\""));
        // A row whose article has no picture loads the bundled default image page instead of
        // inline HTML.
        assertEquals("file:///android_asset/akt_default_img.html",
                shadowOf((WebView) radek(2).findViewById(R.id.webViewRadekClanky)).getLastLoadedUrl());
        assertEquals(View.GONE, najdi(R.id.clanky_progress).getVisibility());

        ListView list = najdi(R.id.listViewClanky);
        // The touch-scroll state comes first, then a scroll in which first visible 5 plus 6
        // visible reaches the total of 11. The fragment treats that as the end of the list, and
        // the next page raises the count to 12.
        clanky.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        clanky.onScroll(list, 5, 6, 11);
        cekej(() -> clanky.data.size() == 12);
        assertEquals("Vánoční trhy v areálu", text(radek(11), R.id.nadpis));
    }

    @Test
    public void newsListTheirOwnItems() {
        otevri("tagAktuality");
        assertEquals("Aktualita: Nová studovna v knihovně", text(radek(0), R.id.nadpis));
    }

    @Test
    public void tappingARowOpensTheArticle() {
        otevri(R.string.tagClanky);
        radek(0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Recreating the activity during the download checks that the new fragment instance still
        // receives the page. clanek is fetched after otoc because the earlier instance has been
        // replaced.
        otoc(); // while the article is still downloading
        Clanek clanek = (Clanek) fragment();
        cekej(() -> !clanek.webViewString.isEmpty());
        String stranka = shadowOf((WebView) najdi(R.id.webViewClanek)).getLastLoadDataWithBaseURL().data;
        assertTrue(stranka.contains("<h1 id=\"node_h1\">Nová studovna v knihovně</h1>"));
        assertTrue(stranka.contains("01.12.2026"));
        assertTrue(stranka.contains("<p>Celý text k tématu nová studovna v knihovně.</p>"));
        assertTrue(stranka.contains("src=\"http://www.portal.example/sites/default/files/text100.jpg\""));
        assertTrue(stranka.contains("<p>Redaktor 1</p>") && stranka.contains("<p>Fotograf 1</p>"));
        assertEquals(View.GONE, najdi(R.id.clanek_progress).getVisibility());
    }

    @Test
    public void anEmptyObjectParsesToAnEmptyArticle() {
        // An empty JSON object still produces an entry, so both array elements are kept.
        assertEquals(2, new DataParser().parse("[{}, {\"nid\": \"7\"}]").size());
    }

    /**
     * The network is removed after start, so the click finds no connection: the dialog appears and
     * the home fragment stays.
     */
    @Test
    public void offlineArticlesShowTheDialog() {
        spust();
        offline();
        klikni(R.string.tagClanky);
        ukazujeDialog(R.string.internet_clanky);
        assertTrue(fragment() instanceof HomeFragment);
    }
}
