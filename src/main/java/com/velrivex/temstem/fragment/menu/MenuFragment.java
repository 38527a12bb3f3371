/*
 * Shows a menu list built from the menu_list string-array resource and opens a screen for the
 * tapped row. A tap goes through MenuItemClickListener to selectItem, which maps the row position
 * to an activity. The statistics row opens the graphs only when statistics are not hidden and at
 * least one non-hidden statistic exists; otherwise it opens the settings screen. Positions other
 * than 0 to 4 do nothing.
 */
package com.velrivex.temstem.fragment.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrivex.temstem.R;
import com.velrivex.temstem.StatisticsSingleton;
import com.velrivex.temstem.activity.menu.MenuGraphsActivity;
import com.velrivex.temstem.activity.menu.MenuHowItWorksActivity;
import com.velrivex.temstem.activity.menu.MenuInformationActivity;
import com.velrivex.temstem.activity.menu.MenuIntroductionActivity;
import com.velrivex.temstem.activity.menu.MenuParnassiaGroupActivity;
import com.velrivex.temstem.activity.menu.MenuSettingsActivity;

public class MenuFragment extends Fragment {

    private String[] menuDataArray;
    private ListView menuList;

    /**
     * A plain factory that sets no arguments on the fragment.
     */
    public static MenuFragment newInstance() {
        MenuFragment frag = new MenuFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.menu_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here because getView() is only available after onCreateView. The row order in the
        // string array must match the positions handled in selectItem.
        menuDataArray  = getResources().getStringArray(R.array.menu_list);
        menuList = (ListView) getView().findViewById(R.id.menu_listview);
        menuList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.menu_list_item, menuDataArray));

        menuList.setOnItemClickListener(new MenuItemClickListener());
    }

    // The click listener for the menu ListView
    private class MenuItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            selectItem(position);
        }
    }

    /**
     * The position is the row index in the adapter, which is also the index into menuDataArray;
     * e.g. tapping the third row gives position 2, the statistics branch.
     */
    private void selectItem(int position){
        switch (position){
            // Introduction
            case 0:
                getActivity().startActivity(new Intent(getActivity(), MenuIntroductionActivity.class));
                break;
            // How it works
            case 1:
                getActivity().startActivity(new Intent(getActivity(), MenuHowItWorksActivity.class));
                break;
            // Statistics
            case 2:
                boolean isStatsHidden = StatisticsSingleton.getInstance(getActivity()).isStatisticsHidden();
                // Because && short-circuits, the size check runs only when statistics are not
                // hidden. Hidden statistics, or an empty non-hidden list, send the user to
                // MenuSettingsActivity instead.
                if(!isStatsHidden && StatisticsSingleton.getInstance(getActivity()).getNonHiddenStatistics().size() > 0)
                    getActivity().startActivity(new Intent(getActivity(), MenuGraphsActivity.class));
                else
                    getActivity().startActivity(new Intent(getActivity(), MenuSettingsActivity.class));
                break;
            // Parnassia group
            case 3:
                getActivity().startActivity(new Intent(getActivity(), MenuParnassiaGroupActivity.class));

                break;
            // Information
            case 4:
                getActivity().startActivity(new Intent(getActivity(), MenuInformationActivity.class));
                break;
            default:
                break;

        }
    }
}
