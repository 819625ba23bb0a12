package eu.telvato.aplikace;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs to itself and gives no tab indicators; these
 * two empty shadows take its place, so the menu's tabs run as the real widget.
 */
@Implements(TabHost.class)
public class SkutecnyTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
