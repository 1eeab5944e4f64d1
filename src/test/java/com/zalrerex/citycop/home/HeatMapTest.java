/*
 * Turns on the heat map from Home and checks that it draws one polygon for every Placemark in the
 * KML files Home lists in urls_stats. The test switches time range and type through tagged buttons
 * and expects the KML suffix to follow the choices. Turning the heat map off removes the polygons
 * and brings the report pins back.
 */
package com.zalrerex.citycop.home;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalrerex.citycop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The heat map. */
@RunWith(RobolectricTestRunner.class)
public class HeatMapTest extends MapTestSupport {

    @Test
    public void heatMapDrawsTheKmlOfTheChosenRangeAndType() throws Exception {
        signIn();
        addReport("1", "1", LAT + 0.004, LON + 0.004, "Asalto", "");
        phoneAt(LAT, LON);
        Home home = startHome().get();
        View heat = home.findViewById(R.id.termometro_btn);
        // The heat button is waited for until it is shown, since it is not checked as visible at
        // once.
        waitUntil(heat::isShown);

        heat.performClick();
        // The first drawing uses range 1 and type 0, read from files ending "1_0.kml".
        waitUntil(() -> Home.urls_stats != null && Home.mMap.getPolygons().size() == placemarks("1_0"));

        // the afternoon's assaults
        View decor = home.getWindow().getDecorView();
        // Tag r3 sets the range to 3 and type1 sets the type to 1, so the expected suffix moves
        // from 3_0 to 3_1.
        decor.findViewWithTag("r3").performClick();
        waitUntil(() -> Home.mMap.getPolygons().size() == placemarks("3_0"));
        decor.findViewWithTag("type1").performClick();
        waitUntil(() -> Home.mMap.getPolygons().size() == placemarks("3_1"));

        // off again: the pins come back
        heat.performClick();
        assertTrue(Home.mMap.getPolygons().isEmpty());
        pinAt(LAT + 0.004, LON + 0.004);
    }

    /** Placemarks in the KML files of the areas in view, for range_type. */
    private static int placemarks(String rangeType) throws Exception {
        int count = 0;
        for (int i = 0; i < Home.urls_stats.length(); i++) {
            try (InputStream in = new URL(Home.urls_stats.getString(i) + rangeType + ".kml").openStream();
                 Scanner s = new Scanner(in, "UTF-8")) {
                // The "\A" delimiter reads the whole file as one token. Splitting with a limit of
                // -1 keeps trailing empty parts, so n Placemark tags give n + 1 parts; for
                // example, 2 tags give 3 parts and a count of 2.
                count += s.useDelimiter("\\A").next().split("<Placemark>", -1).length - 1;
            }
        }
        return count;
    }
}
