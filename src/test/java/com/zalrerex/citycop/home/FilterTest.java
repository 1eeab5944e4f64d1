/*
 * Checks that the Filter screen saves its choices to preferences and that Home then redraws only
 * the reports that match them. The test posts three reports, chooses 7 days, the crime category
 * and no fixed points, and checks the saved values and the drawn pins. Then it chooses official
 * reports only and expects no report in the list or on the map.
 */
package com.zalrerex.citycop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.ui.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The filter. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest extends MapTestSupport {

    @Test
    public void filterSavesItsChoicesAndTheMapReloadsWithThem() throws Exception {
        double lat = -33.0472, lon = -71.6127;
        signIn();
        // Report dates are written in the back end's "dd-MM-yyyy HH:mm" form, in GMT.
        SimpleDateFormat gmt = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 86400000 is the number of milliseconds in a day, so this date lies ten days back,
        // outside a 7-day window.
        String tenDaysAgo = gmt.format(new Date(System.currentTimeMillis() - 10 * 86400000L));
        addReport("1", "1", lat + 0.001, lon, "crime today", "");
        addReport("10", "2", lat + 0.002, lon, "notice today", "");
        // Today's type 1, category 1 report is the only one that passes both 7 days and crime: the
        // type 10 report has category 2 and this one is too old.
        addReport("1", "1", lat + 0.003, lon, "old crime", ",\"reportdate\":\"" + tenDaysAgo + "\"");
        phoneAt(lat, lon);
        Home home = startHome().get();
        // The last report's pin appearing shows that the first load, before any filter, included
        // all three reports.
        pinAt(lat + 0.003, lon);

        home.findViewById(R.id.ibHome).performClick();
        Filter filter = Robolectric.buildActivity(Filter.class, nextStarted(home)).setup().get();
        filter.findViewById(R.id.days_7).performClick();
        filter.findViewById(R.id.crimeText).performClick();
        // tvPF turns fixed points off, as the false ver_puntos_fijos checked below confirms.
        filter.findViewById(R.id.tvPF).performClick();
        ((ViewGroup) filter.findViewById(R.id.tvCancel).getParent()).getChildAt(1).performClick();

        assertTrue(filter.isFinishing());
        assertEquals(7, pref().getInt("days", 0));
        assertEquals(1, pref().getInt("category", 0));
        assertFalse(pref().getBoolean("ver_puntos_fijos", true));
        // the pins of the latest drawing: only today's crime; no fixed points
        waitUntil(() -> Home.reportList.size() == 1
                && Home.mClusterManager.getMarkerCollection().getMarkers().size() == 1);
        Marker pin = Home.mClusterManager.getMarkerCollection().getMarkers().iterator().next();
        assertEquals(new LatLng(lat + 0.001, lon), pin.getPosition());
        // no pin of the earlier drawing stays
        waitUntil(() -> Home.mMap.getMarkers().size() == 1);
        // The snippet "R" marks a report pin, so no fixed point ("PF") remains on the map.
        assertEquals("R", Home.mMap.getMarkers().get(0).getSnippet());

        // official reports only: none of the users' reports is one
        home.findViewById(R.id.ibHome).performClick();
        filter = Robolectric.buildActivity(Filter.class, nextStarted(home)).setup().get();
        filter.findViewById(R.id.officialText).performClick();
        ((ViewGroup) filter.findViewById(R.id.tvCancel).getParent()).getChildAt(1).performClick();
        waitUntil(() -> Home.reportList.isEmpty() && Home.mMap.getMarkers().isEmpty());
    }
}
