/*
 * Drives the statistics screens through Robolectric, with entries written straight into
 * StatisticsSingleton. played builds a GameStatistics from JSON, dates it and saves it.
 * openStatistics taps the third menu item of game selection and returns whichever screen that
 * click started. draw renders one graph of the shown pager page onto a Recorder canvas, which
 * keeps circles, rectangles and texts so the tests can compare positions. The singleton holds
 * state for all helpers, and dropInstance is called where a test wants the state as after a
 * restart. Dates come from day(), which builds them in the default time zone.
 */
package com.velrivex.temstem;

import static com.velrivex.temstem.SurveyFlowTest.click;
import static com.velrivex.temstem.SurveyFlowTest.find;
import static com.velrivex.temstem.SurveyFlowTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velrivex.temstem.activity.GameSelectionActivity;
import com.velrivex.temstem.activity.menu.MenuGraphsActivity;
import com.velrivex.temstem.activity.menu.MenuSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Statistics: the graphs of the menu, the hiding switch and the day rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTestBase {

    /**
     * The first week shown runs from 6 to 12 May, so the entry on 15 May falls on the second page.
     */
    @Test
    public void menuDrawsOneWeekPerPageOfDailyAverages() throws Exception {
        // 6 May: liveliness 2, badness 4, 20 s played.
        played(day(6, 9), 2, 4, 20000);
        played(day(7, 8), 4, 2, 30000);
        played(day(7, 21), 5, 3, 30000); // day averages: liveliness 4, badness 2
        // 9 May: liveliness 3, badness 3, 40 s; 8 May stays empty.
        played(day(9, 10), 3, 3, 40000);
        played(day(15, 18), 1, 2, 10000);
        MenuGraphsActivity graphs = openStatistics();
        ViewPager pager = find(graphs, R.id.pager);
        // 6 to 15 May covers ten days, which takes two pages of seven.
        assertEquals(2, pager.getAdapter().getCount());

        Recorder line = draw(graphs, R.id.graph_line);
        // Recorder tells the two lines apart only by colour: liveliness in accent red, badness in
        // grey.
        List<float[]> lively = line.points(R.color.accent_red);
        List<float[]> badness = line.points(R.color.basic_text_grey);
        assertEquals(3, lively.size()); // none for the days without games
        // step is one day's width, taken from the points for 6 and 7 May.
        float step = lively.get(1)[0] - lively.get(0)[0];
        assertTrue(step > 0);
        // 9 May lies three days after 6 May, so its x is the first x plus three steps.
        assertEquals(lively.get(0)[0] + 3 * step, lively.get(2)[0], 0.01f);
        // Liveliness 2, 4, 3 and badness 4, 2, 3 on one scale.
        assertEquals(lively.get(0)[1], badness.get(1)[1], 0.01f);
        assertEquals(lively.get(1)[1], badness.get(0)[1], 0.01f);
        assertEquals(lively.get(2)[1], badness.get(2)[1], 0.01f);
        // The gap from 3 to 4 equals the gap from 2 to 3, so values map linearly to y.
        assertEquals(lively.get(2)[1] - lively.get(1)[1], lively.get(0)[1] - lively.get(2)[1], 0.01f);
        // A higher value has a smaller y, so it is drawn higher on the screen.
        assertTrue(lively.get(1)[1] < lively.get(2)[1]);

        Recorder bars = draw(graphs, R.id.graph_bar);
        List<String> labels = new ArrayList<String>();
        // Each of the seven days adds its day number and then its month, in drawing order; both
        // are formatted in the default locale.
        for (int d = 6; d <= 12; d++) {
            labels.add(new SimpleDateFormat("dd").format(day(d, 12)));
            labels.add(new SimpleDateFormat("MMM").format(day(d, 12)));
        }
        assertEquals(labels, bars.texts);
        // 6 May (20 s), 7 May (60 s) and 9 May (40 s); days without play get no rectangle.
        assertEquals(3, bars.rects.size()); // days with time played
        float[] first = bars.rects.get(0), third = bars.rects.get(2); // 20 s and 40 s
        // A height of top to bottom that doubles with doubled time means the bars are scaled from
        // zero.
        assertEquals(2 * (first[3] - first[1]), third[3] - third[1], 0.01f);

        // The right arrow turns the pager to the second week.
        click(find(graphs, R.id.right_arrow));
        assertEquals(1, pager.getCurrentItem());
        List<float[]> week2 = draw(graphs, R.id.graph_line).points(R.color.accent_red);
        assertEquals(1, week2.size());
        assertEquals(lively.get(0)[0] + 2 * step, week2.get(0)[0], 0.01f); // 15 May: its third day

        // Recreated on its second page, as on turning the device, the screen still draws that week.
        ActivityController<MenuGraphsActivity> turned = Robolectric.buildActivity(MenuGraphsActivity.class).setup();
        ((ViewPager) find(turned.get(), R.id.pager)).setCurrentItem(1);
        // Idling lets the page change settle before the activity is recreated, and the second idle
        // does the same for its rebuild.
        idle(1000);
        turned.recreate();
        idle(1000);
        // Only 15 May has an entry in the second week, so a single point proves that page was
        // restored.
        assertEquals(1, draw(turned.get(), R.id.graph_line).points(R.color.accent_red).size());
    }

    /**
     * Follows the hiding switch from the graph screen into settings, then checks it across a
     * restart and a damaged save file.
     */
    @Test
    public void settingsSwitchHidesStoredStatisticsAndShowsLaterOnes() throws Exception {
        // openStatistics returns whatever screen was started, so the class shows which one the
        // menu chose.
        assertEquals(MenuSettingsActivity.class, openStatistics().getClass()); // nothing played yet
        played(new Date(), 3, 3, 60000);
        MenuGraphsActivity graphs = openStatistics();
        // The settings action sits in the graph screen's bar, not in the game selection menu.
        click(barAction(graphs, graphs.getString(R.string.title_settings)));
        assertTrue("the graphs drawn before hiding close", graphs.isFinishing());
        Activity settings = follow(graphs);
        assertEquals(MenuSettingsActivity.class, settings.getClass());
        CompoundButton hide = find(settings, R.id.switch_hide_statistics);
        assertFalse(hide.isChecked());
        // Turning the switch on hides every stored entry: there are then no records and no date at
        // index 0.
        click(hide);
        assertEquals(0, statistics().getNumberOfRecords());
        assertNull(statistics().getDateForIndex(0));
        assertEquals(MenuSettingsActivity.class, openStatistics().getClass());
        // An entry saved while the switch is on stays hidden as well.
        played(new Date(), 2, 2, 60000);
        assertEquals(MenuSettingsActivity.class, openStatistics().getClass());

        dropInstance(StatisticsSingleton.class); // a restart keeps the setting and the hidden entries
        dropInstance(SharedPrefsSingleton.class);
        // The switch is read back on after the restart, so the setting was stored.
        hide = find(Robolectric.buildActivity(MenuSettingsActivity.class).setup().get(), R.id.switch_hide_statistics);
        assertTrue(hide.isChecked());
        click(hide); // off again: what was stored stays hidden
        assertEquals(MenuSettingsActivity.class, openStatistics().getClass());
        // An entry played after switching off is the only visible one: one point.
        played(new Date(), 4, 1, 30000);
        assertEquals(1, draw(openStatistics(), R.id.graph_line).points(R.color.accent_red).size());

        // A cut-off save file starts an empty list.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "statistics.svf");
        // The save file is read as UTF-8 and rewritten with only its first half, leaving JSON that
        // no longer parses whole.
        String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json.substring(0, json.length() / 2));
        }
        dropInstance(StatisticsSingleton.class);
        assertEquals(0, statistics().getNonHiddenStatistics().size());
    }

    /**
     * Checks that days are counted by the local calendar, including days with no entry, and that
     * hidden entries drop out of both the days and the averages.
     */
    @Test
    public void daysAreCalendarDaysFromFirstToLastVisibleEntry() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam")); // the users' clocks
        try {
            StatisticsSingleton statistics = statistics();
            // Hidden straight away by switching on and off, so it must not count on 2 May.
            played(day(2, 10), 5, 5, 10000);
            statistics.hideStatistics(true); // hidden: out of the days and the averages
            statistics.hideStatistics(false);
            // Three visible entries at 0, 23 and 12 o'clock: all fall on 2 May only if days follow
            // local midnight.
            played(day(2, 0), 3, 4, 20000);
            played(day(2, 23), 4, 1, 40000);
            played(day(2, 12), 4, 2, 30000);
            played(day(2 - 366, 12), 1, 1, 10000); // 2 May 2023
            // The hour given to the query does not matter; the entry from a year before is not
            // counted.
            assertEquals(3, statistics.getStatisticsForDate(day(2, 7)).size());
            // Liveliness 3 + 4 + 4 = 11 over three entries.
            assertEquals(3, statistics.getLivelinessForDate(day(2, 7))); // 11 / 3, rounded down
            assertEquals(2, statistics.getBadnessForDate(day(2, 7))); // 7 / 3
            // A day without entries averages to 0.
            assertEquals(0, statistics.getLivelinessForDate(day(3, 12)));
            // Switching on and off hides everything so far, starting a new range.
            statistics.hideStatistics(true);
            statistics.hideStatistics(false);
            played(day(28, 20), 2, 2, 10000);
            // day(36) rolls over to 5 June.
            played(day(36, 9), 2, 2, 10000);
            // All days from first to last visible entry count, empty ones included.
            assertEquals(9, statistics.getNumberOfRecords()); // 28 May to 5 June
            // Each index gives its day at noon.
            assertEquals(day(28, 12), statistics.getDateForIndex(0));
            // Index 5 is 2 June, five days after 28 May.
            assertEquals(day(33, 12), statistics.getDateForIndex(5));

            // Across the spring clock change (31 March 2024) each day still counts.
            statistics.hideStatistics(true);
            statistics.hideStatistics(false);
            played(day(-31, 12), 2, 2, 10000); // 30 March
            played(day(-30, 12), 2, 2, 10000);
            // 30 and 31 March are still two days, although 31 March is only 23 hours long.
            assertEquals(2, statistics.getNumberOfRecords());
            assertEquals(day(-30, 12), statistics.getDateForIndex(1));
        } finally {
            // Restores the previous zone so other tests keep theirs.
            TimeZone.setDefault(zone);
        }
    }

    /** Keeps an entry as a game does (name, time, score, start and end values), then saves. */
    private static void played(Date date, int lively, int badness, long time) {
        // Built from JSON, so the fields are set by their JSON names; the start values are always
        // 5 and the score always 9.
        GameStatistics entry = new Gson().fromJson(String.format("{name:TaalTikker,time:%d,score:9,"
                + "livelyScoreStart:5,badnessScoreStart:5,livelyScoreEnd:%d,badnessScoreEnd:%d}",
                time, lively, badness), GameStatistics.class);
        entry.setDate(date);
        statistics().saveGameStatistics(entry);
        // save runs after every entry, so tests that reload the singleton or read the save file
        // see it.
        statistics().save();
    }

    private static StatisticsSingleton statistics() {
        // Always the application's instance, whichever screen is open.
        return StatisticsSingleton.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The given day of May 2024 (counted on over the month ends) at the given hour. */
    private static Date day(int day, int hour) {
        // clear drops the current time, so the minutes, seconds and milliseconds are zero and
        // equal dates compare equal.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // A lenient Calendar rolls days outside 1 to 31 into the next or previous months: day 36
        // becomes 5 June and day -31 becomes 30 March.
        calendar.set(2024, Calendar.MAY, day, hour, 0);
        return calendar.getTime();
    }

    /** Chooses Statistics in the menu of the game selection. */
    private static <T extends Activity> T openStatistics() throws Exception {
        // Idling lays out the list so its child at position 2 exists for the click.
        GameSelectionActivity menu = Robolectric.buildActivity(GameSelectionActivity.class).setup().get();
        idle(1000);
        ListView list = find(menu, R.id.menu_listview);
        list.performItemClick(list.getChildAt(2), 2, 2);
        return follow(menu);
    }

    /** The action with the given title in the screen's bar. */
    private static View barAction(Activity screen, String title) {
        idle(100); // the bar's actions are laid in after the screen starts
        ArrayList<View> found = new ArrayList<View>();
        screen.findViewById(R.id.action_bar).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a second view with the same title fails the test.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static Recorder draw(Activity graphs, int graph) {
        Recorder recorder = new Recorder();
        // The graph comes from the shown page, so the week drawn follows the pager's current item.
        page(graphs).findViewById(graph).draw(recorder);
        return recorder;
    }

    /** Keeps what a graph draws: points (x, y) with colours, bars (l, t, r, b) and texts. */
    private static class Recorder extends Canvas {
        /**
         * One entry per drawRect call, as left, top, right, bottom.
         */
        final List<float[]> rects = new ArrayList<float[]>();
        /**
         * points and colors are parallel: index i of each belongs to the same circle.
         */
        final List<float[]> points = new ArrayList<float[]>();
        final List<Integer> colors = new ArrayList<Integer>();
        final List<String> texts = new ArrayList<String>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            points.add(new float[] {cx, cy});
            colors.add(paint.getColor());
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // The paint is ignored, so every rectangle drawn counts as a bar.
            rects.add(new float[] {left, top, right, bottom});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Texts are kept in drawing order, which the label comparison relies on.
            texts.add(text);
        }

        List<float[]> points(int color) {
            List<float[]> found = new ArrayList<float[]>();
            for (int i = 0; i < points.size(); i++) {
                // The resource colour is resolved to its ARGB value and compared with each
                // circle's paint colour.
                if (colors.get(i) == RuntimeEnvironment.getApplication().getResources().getColor(color)) {
                    found.add(points.get(i));
                }
            }
            return found;
        }
    }
}
