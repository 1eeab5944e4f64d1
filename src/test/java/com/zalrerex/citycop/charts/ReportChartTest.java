/*
 * Checks the statistics charts against reports made at the local back end. From the map's stats
 * button, ReportChart takes the map fragment's place and shows a pie of reports by type and a
 * 24-bar chart by hour. Its see-reports button opens the report list, whose filter can empty it. A
 * zone-stats push intent opens the same charts for one zone and date range. Leaving the charts for
 * the drawer before their reply arrives must not break Home. slices turns the pie into "label
 * count" strings for comparison.
 */
package com.zalrerex.citycop.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.MapTestSupport;
import com.zalrerex.citycop.ui.Drawer;
import com.zalrerex.citycop.ui.Filter;
import com.zalrerex.citycop.ui.Home_Recent_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The statistics charts. */
@RunWith(RobolectricTestRunner.class)
public class ReportChartTest extends MapTestSupport {

    /**
     * Three reports are placed around this point, each 0.001° further north than the last.
     */
    private static final double PLACE_LAT = -18.4783, PLACE_LON = -70.3126;

    @Test
    public void chartsShowReportsByTypeAndHourAndLeadToTheList() throws Exception {
        signIn();
        // reportdate uses the back end's "dd-MM-yyyy HH:mm" form. Two reports are of type 1 and
        // one is of type 3, which the pie should show as assault 2 and burglary 1.
        addReport("1", "1", PLACE_LAT, PLACE_LON, "Asalto uno", ",\"reportdate\":\"01-03-2024 14:10\"");
        addReport("1", "1", PLACE_LAT + 0.001, PLACE_LON, "Asalto dos", ",\"reportdate\":\"02-03-2024 14:40\"");
        addReport("3", "1", PLACE_LAT + 0.002, PLACE_LON, "Robo en casa", ",\"reportdate\":\"03-03-2024 14:20\"");
        phoneAt(PLACE_LAT, PLACE_LON);
        Home home = startHome().get();
        // Waiting for the last added report's pin ensures the map has loaded all three reports
        // before the charts are opened.
        pinAt(PLACE_LAT + 0.002, PLACE_LON);

        home.findViewById(R.id.stats_btn).performClick();
        idleFor(1000);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof ReportChart);
        PieChart pie = home.findViewById(R.id.chartPie);
        BarChart bar = home.findViewById(R.id.chartBar);
        // Both charts are filled from an asynchronous reply, so each must have data before it is
        // read.
        waitUntil(() -> pie.getData() != null && bar.getData() != null);
        assertEquals(Arrays.asList(context().getString(R.string.reports_assault) + " 2.0",
                context().getString(R.string.reports_burglary) + " 1.0"), slices(pie));
        // 14 h GMT is 11 h in Santiago: all three reports fall in one hour of 24
        List<BarEntry> hours = bar.getData().getDataSets().get(0).getEntries();
        // There is one bar per hour, and its x value equals its index from 0 to 23.
        assertEquals(24, hours.size());
        for (int hour = 0; hour < 24; hour++) {
            assertEquals(hour, hours.get(hour).getX(), 0);
            // The times 14:10, 14:40 and 14:20 all land in bar 11, so that bar's y is 3 and every
            // other bar's is 0.
            assertEquals(hour == 11 ? 3 : 0, hours.get(hour).getY(), 0);
        }

        home.findViewById(R.id.ver_reportes).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Home_Recent_Activity.class.getName(), next.getComponent().getClassName());
        Home_Recent_Activity recent = Robolectric.buildActivity(Home_Recent_Activity.class, next).setup().get();
        ListView list = recent.findViewById(R.id.lView);
        // The list holds the same three reports the charts counted.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list).contains("Robo en casa"));

        // the list's filter asks for official reports only: there are none here
        byText(recent.getWindow().getDecorView(), context().getString(R.string.home_filter)).performClick();
        Filter filter = Robolectric.buildActivity(Filter.class, nextStarted(home)).setup().get();
        filter.findViewById(R.id.officialText).performClick();
        ((ViewGroup) filter.findViewById(R.id.tvCancel).getParent()).getChildAt(1).performClick();
        // tvNoReport becomes visible once the filtered reply comes back, and only then is the
        // empty list checked.
        waitUntil(() -> recent.findViewById(R.id.tvNoReport).isShown());
        idleFor(100);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void zoneStatsChartsShowTheZonesReportsOfThePeriod() throws Exception {
        double lat = -23.6509, lon = -70.3975;
        signIn();
        String token = pref().getString("token", "");
        // add_zone returns the new zone's id, which the push intent below carries as zoneId.
        String zone = call("{\"method\":\"add_zone\",\"login_token\":\"" + token + "\",\"zone_name\":\"Centro\","
                + "\"lat\":" + lat + ",\"lang\":" + lon + ",\"zoom\":\"14\",\"radius\":\"1000\",\"zone_type\":\"1\","
                + "\"is_public\":\"0\"}").getAsJsonObject("data").get("zone_id").getAsString();
        // Only the March report falls inside the push's date range, so the pie should have one
        // auto-theft slice with a count of 1.
        addReport("2", "1", lat, lon, "En el periodo", ",\"reportdate\":\"05-03-2024 18:00\"");
        addReport("4", "1", lat, lon, "Fuera del periodo", ",\"reportdate\":\"05-04-2024 18:00\"");
        phoneAt(lat, lon);
        // as the zone-stats push opens Home
        Intent push = new Intent(context(), Home.class).putExtra("zoneNotif", true).putExtra("zoneId", zone)
                .putExtra("zone_name", "Centro").putExtra("date_start", "2024-03-01").putExtra("date_end", "2024-03-31");
        Home home = Robolectric.buildActivity(Home.class, push).setup().get();
        idleFor(1000);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof ReportChart);
        assertTrue(texts(home.findViewById(R.id.mapHome)).contains("Centro"));
        PieChart pie = home.findViewById(R.id.chartPie);
        waitUntil(() -> pie.getData() != null);
        assertEquals(Arrays.asList(context().getString(R.string.reports_auto_theft) + " 1.0"), slices(pie));

        // see reports asks for the zone's reports again: the charts show them once
        PieData first = pie.getData();
        home.findViewById(R.id.ver_reportes).performClick();
        waitUntil(() -> pie.getData() != first);
        assertEquals(Arrays.asList(context().getString(R.string.reports_auto_theft) + " 1.0"), slices(pie));
    }

    @Test
    public void chartsLeftForTheDrawerBeforeTheirReplyKeepTheAppRunning() throws Exception {
        double lat = -20.2133, lon = -70.1503;
        signIn();
        addReport("1", "1", lat, lon, "Asalto", "");
        phoneAt(lat, lon);
        Home home = startHome().get();
        pinAt(lat, lon);

        home.findViewById(R.id.stats_btn).performClick();
        // The chart fragment is committed now so that it is in place before the drawer button pops
        // it.
        home.getSupportFragmentManager().executePendingTransactions();
        // the drawer pops the charts; their reply comes in after
        home.findViewById(R.id.ibMenu).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals(Drawer.class.getName(), nextStarted(home).getComponent().getClassName());
        // Two seconds of wall-clock time let the charts' late reply arrive after they are gone.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // A visible stats button shows that Home is still running with the map back in place.
        assertTrue(home.findViewById(R.id.stats_btn).isShown());
    }

    /** The slices the app set on the pie, as "label count". */
    private static List<String> slices(PieChart pie) {
        // Each entry becomes its label and its float value, as in "label 2.0".
        List<String> slices = new ArrayList<>();
        for (PieEntry entry : pie.getData().getDataSet().getEntries()) {
            slices.add(entry.getLabel() + " " + entry.getValue());
        }
        return slices;
    }
}
