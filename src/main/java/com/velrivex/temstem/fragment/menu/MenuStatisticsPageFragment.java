/*
 * Draws one week of statistics per page: a line graph of liveliness and badness, and a bar graph
 * of time played, for seven consecutive day indices. Page n covers indices 7n to 7n + 6, each
 * turned into a date by StatisticsSingleton.getDateForIndex and then looked up per metric. The
 * y-axis spans 0 to the larger of the two largest values StatisticsSingleton reports, and the
 * x-axis spans 0 to 7. The page number is passed at construction and restored from saved state
 * after recreation.
 */
package com.velrivex.temstem.fragment.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.velrivex.temstem.R;
import com.velrivex.temstem.StatisticsSingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MenuStatisticsPageFragment extends Fragment {

    private static final String TAG = "MenuStatisticsPageFragment";

    /**
     * Week offset into the statistics; e.g. pageNumber 2 makes the graphs read indices 14 to 20.
     */
    private int pageNumber;
    /**
     * Days per page; it sets the loop bounds, the index offset and the x range.
     */
    public static final int NUM_DAYS_PER_WEEK = 7;

    public MenuStatisticsPageFragment(){}

    public MenuStatisticsPageFragment(int pageNumber){
        this.pageNumber = pageNumber;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the page is recreated through the empty constructor.
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null){
            pageNumber = savedInstanceState.getInt("pageNumber");
        }
        // Every page inflates the same layout, which must contain both graph_line and graph_bar.
        return inflater.inflate(R.layout.activity_menu_graphs, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Line lLiveliness = createLivelinessLine();
        Line lBadness = createBadnessLine();

        LineGraph li = (LineGraph) getView().findViewById(R.id.graph_line);

        int largestLiveliness = StatisticsSingleton.getInstance(getActivity()).getLargestLiveliness();
        int largestBadness = StatisticsSingleton.getInstance(getActivity()).getLargestBadness();

        // One scale fits both lines; e.g. a largest liveliness of 8 and a largest badness of 5
        // give a y range of 0 to 8.
        li.setRangeY(0, (largestLiveliness > largestBadness ? largestLiveliness : largestBadness));
        li.setRangeX(0, NUM_DAYS_PER_WEEK);

        li.setLineToFill(-1);

        li.addLine(lBadness);
        li.addLine(lLiveliness);

        setupBarGraph();

    }


    /**
     * A day whose liveliness is 0 or less adds no point, rather than a point at zero. Each point's
     * x is the day's position 0 to 6 within the week, not its overall index.
     */
    private Line createLivelinessLine(){
        int color = getResources().getColor(R.color.accent_red);

        Line l = new Line();

        for(int x = 0; x < NUM_DAYS_PER_WEEK; x++){

            Date date = StatisticsSingleton.getInstance(getActivity()).getDateForIndex((pageNumber * NUM_DAYS_PER_WEEK)+x);
            int y =  StatisticsSingleton.getInstance(getActivity()).getLivelinessForDate(date);

            // avoid zero points
            if (y > 0){
                LinePoint p = new LinePoint();
                p.setX(x);
                p.setY(y);
                p.setColor(color);
                l.addPoint(p);
            }
        }

        l.setColor(color);

        return l;
    }

    /**
     * Works like createLivelinessLine but reads badness and draws in grey; days with a value of 0
     * or less likewise add no point.
     */
    private Line createBadnessLine(){
        int color = getResources().getColor(R.color.basic_text_grey);

        Line l = new Line();

        for(int x = 0; x < NUM_DAYS_PER_WEEK; x++){

            Date date = StatisticsSingleton.getInstance(getActivity()).getDateForIndex((pageNumber * NUM_DAYS_PER_WEEK)+x);
            int y =  StatisticsSingleton.getInstance(getActivity()).getBadnessForDate(date);

            // avoid zero points
            if(y > 0) {
                LinePoint p = new LinePoint();
                p.setX(x);
                p.setY(y);
                p.setColor(color);
                l.addPoint(p);
            }
        }

        l.setColor(color);

        return l;
    }

    /**
     * Unlike the lines, every day gets a bar, even with zero time played. Each bar is labelled
     * with the two-digit day of month and the short month name of its date, both formatted in the
     * default locale.
     */
    private void setupBarGraph(){
        ArrayList<Bar> points = new ArrayList<Bar>();

        for(int i=0; i < NUM_DAYS_PER_WEEK; i++){
            // get the date from this index
            Date date = StatisticsSingleton.getInstance(getActivity()).getDateForIndex((pageNumber * NUM_DAYS_PER_WEEK)+i);
            // get the average time played on this date
            int timePlayed = StatisticsSingleton.getInstance(getActivity()).getTimePlayedForDate(date);

            SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM");

            Bar b = createNewBarObject(sdfDay.format(date), sdfMonth.format(date), timePlayed);

            points.add(b);
        }

        // Set bar chart
        BarGraph g = (BarGraph) getView().findViewById(R.id.graph_bar);
        g.setShowBarText(false);
        g.setBars(points);
    }

    /**
     * The int time played is widened to float at the call; the bar is green with a black label.
     */
    private Bar createNewBarObject(String name, String subName, float val){
        Bar d = new Bar();
        d.setColor(getResources().getColor(R.color.accent_green));
        d.setNameColor(getResources().getColor(R.color.basic_text_black));
        d.setName(name);
        d.setSubName(subName);
        d.setValue(val);

        return d;
    }
}
