/*
 * Shows one of eight introduction pages, chosen by a page number passed at construction and
 * restored from saved state after recreation. Only page 7 adds behaviour: its start button opens
 * GameSelectionActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.velrivex.temstem.fragment.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.GameSelectionActivity;

public class MenuIntroductionPageFragment extends Fragment{

    /**
     * Values 0 to 7 each select their own layout; anything else falls back to the first page's
     * layout.
     */
    private int mPageNumber;

    /**
     * Used on recreation; mPageNumber then comes from the saved bundle.
     */
    public MenuIntroductionPageFragment(){}

    public MenuIntroductionPageFragment(int pageNumber){
        mPageNumber = pageNumber;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the page is recreated through the empty constructor.
        outState.putInt("pageNumber", mPageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(savedInstanceState != null){
            mPageNumber = savedInstanceState.getInt("pageNumber");
        }

        int resourceID = getResourceLayoutForPage(mPageNumber);

        return inflater.inflate(resourceID, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only page 7's layout is looked up for btn_start_temstem, and the result is used without
        // a null check.
        if(mPageNumber == 7){
            getView().findViewById(R.id.btn_start_temstem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity().getApplicationContext(), GameSelectionActivity.class);
                    // With CLEAR_TOP, if GameSelectionActivity is already in the task, the
                    // activities above it, including this introduction, are closed instead of a
                    // new copy being stacked on top.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });

        }
    }

    /**
     * An out-of-range number maps to page 0 rather than to an invalid id; e.g. 9 shows
     * fragment_introduction_page0.
     */
    private int getResourceLayoutForPage(int pageNumber) {
        int resourceID;

        switch (pageNumber) {
            case 0:
                resourceID = R.layout.fragment_introduction_page0;
                break;
            case 1:
                resourceID = R.layout.fragment_introduction_page1;
                break;
            case 2:
                resourceID = R.layout.fragment_introduction_page2;
                break;
            case 3:
                resourceID = R.layout.fragment_introduction_page3;
                break;
            case 4:
                resourceID = R.layout.fragment_introduction_page4;
                break;
            case 5:
                resourceID = R.layout.fragment_introduction_page5;
                break;
            case 6:
                resourceID = R.layout.fragment_introduction_page6;
                break;
            case 7:
                resourceID = R.layout.fragment_introduction_page7;
                break;
            default:
                resourceID = R.layout.fragment_introduction_page0;
                break;

        }
        return resourceID;
    }
}
