/*
 * Checks that the guide, opening-hours and about screens show what their string resources hold.
 * Each test starts the app with spust, opens a screen by clicking the home button tagged with a
 * string resource, and finds its views with najdi. kapitoly compares an expandable list against
 * two parallel string arrays. The HTML of WebViews is read from Robolectric's ShadowWebView, which
 * records the last loadDataWithBaseURL call.
 */
package eu.telvato.aplikace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class PruvodceTest extends AplikaceTestBase {

    /** Checks the chapters: one group a title, whose one child holds the text of the same index. */
    void kapitoly(ExpandableListView seznam, int nadpisy, int obsah) {
        // The two arrays are read as parallel and the loop runs over the titles, so the text array
        // must have at least as many entries as the title array.
        String[] kapitoly = activity.getResources().getStringArray(nadpisy);
        String[] texty = activity.getResources().getStringArray(obsah);
        ExpandableListAdapter adapter = seznam.getExpandableListAdapter();
        assertEquals(kapitoly.length, adapter.getGroupCount());
        for (int i = 0; i < kapitoly.length; i++) {
            // The views are built with a null convertView and cast to TextView, so the adapter's
            // group and child views must be plain TextViews.
            assertEquals(kapitoly[i], ((TextView) adapter.getGroupView(i, false, null, seznam)).getText().toString());
            assertEquals(1, adapter.getChildrenCount(i));
            assertEquals(texty[i], ((TextView) adapter.getChildView(i, 0, true, null, seznam)).getText().toString());
        }
    }

    @Test
    public void guideShowsIntroChaptersAndFooter() {
        spust();
        klikni(R.string.tagPruvodce);
        ExpandableListView seznam = najdi(R.id.elwPruvodce);
        kapitoly(seznam, R.array.pruvodce_kapitoly, R.array.pruvodce_obsah);
        // The first and last laid-out children of the list are taken as WebViews, the intro above
        // the chapters and the footer below them.
        ShadowWebView.LoadDataWithBaseURL uvod = shadowOf((WebView) seznam.getChildAt(0)).getLastLoadDataWithBaseURL();
        assertTrue(uvod.data.contains(activity.getString(R.string.pruvodcePerex)));
        ShadowWebView.LoadDataWithBaseURL pata = shadowOf((WebView) seznam.getChildAt(seznam.getChildCount() - 1)).getLastLoadDataWithBaseURL();
        assertTrue(pata.data.contains(activity.getString(R.string.pruvodceFooter)));
    }

    @Test
    public void openingHoursShowTheirChapters() {
        spust();
        klikni(R.string.tagOtviracky);
        kapitoly(najdi(R.id.eLVOtviracky), R.array.otviracky_kapitoly, R.array.otviracky_obsah);
    }

    @Test
    public void aboutPagesShowTheirOwnTextWithTheAssets() {
        spust();
        // Each pair holds the home button's tag and the text resource its page must contain.
        for (int[] stranka : new int[][] {{R.string.tagOAplikaci, R.string.o_aplikaci_text}, {R.string.tagONas, R.string.o_nas_text}}) {
            klikni(stranka[0]);
            otoc();
            ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) najdi(R.id.text_view)).getLastLoadDataWithBaseURL();
            // With the asset base URL, relative references in the loaded HTML resolve against the
            // app's assets.
            assertEquals("file:///android_asset/", html.baseUrl);
            assertTrue(html.data.contains(activity.getString(stranka[1])));
            // The page is popped off the back stack so that the next pair's button is clicked from
            // the screen the loop started on.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
