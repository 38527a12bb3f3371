/*
 * Shows one of three explanation pages before the survey, picking the layout from a page number
 * given at construction and restored from the saved-state bundle after recreation. Only page 2
 * wires any buttons. Its OK button clears the survey first-time flag and starts SurveyActivity in
 * start mode with the host's game type, plus the host's next level when that is positive, then
 * finishes the host. Its stop button only clears the flag and finishes the host. The OK handler
 * casts getActivity() to SurveyExplanationActivity, so the page must be hosted by one.
 */
package com.velrivex.temstem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.temstem.R;
import com.velrivex.temstem.SharedPrefsSingleton;
import com.velrivex.temstem.activity.SurveyActivity;
import com.velrivex.temstem.activity.SurveyExplanationActivity;
import com.velrivex.temstem.utils.LogUtils;

public class SurveyExplanationPageFragment extends Fragment {

    private static final String TAG = "SurveyExplanationPageFragment";

    /**
     * Chooses the layout in getResourceLayoutForPage and decides whether buttons are wired. It
     * stays 0 when the empty constructor runs and there is no saved state.
     */
    private int pageNumber;

    /**
     * Used when the system recreates the fragment; pageNumber then comes from the saved bundle.
     */
    public SurveyExplanationPageFragment(){}

    public SurveyExplanationPageFragment(int pageNumber){
        this.pageNumber = pageNumber;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under "pageNumber"; onCreateView reads it back with the same key.
        outState.putInt("pageNumber",pageNumber );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = null;

        // check if we have an old state
        if(savedInstanceState != null){
            // Restored before the layout is chosen, so a recreated page shows the same content as
            // before.
            pageNumber = savedInstanceState.getInt("pageNumber");
        }

        rootView = (ViewGroup) inflater.inflate(getResourceLayoutForPage(pageNumber), container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Buttons are wired here rather than in onCreateView because getView() returns the
        // inflated view only after onCreateView has returned.
        if(pageNumber == 2){
            View  btn = getView().findViewById(R.id.btn_ok);
            // The null check lets the page-2 layout lack either button without a crash.
            if(btn!=null){
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both exits clear the first-time flag, so leaving by OK or by stop has
                        // the same effect on it.
                        SharedPrefsSingleton.getInstance(getActivity()).setSurveyFirstTime(false);
                        // start the survey
                        Intent i = new Intent(getActivity(), SurveyActivity.class);
                        i.putExtra("game_type", ((SurveyExplanationActivity)getActivity()).getmGameType());
                        i.putExtra("key_for_start", true);

                        // pass on the next level, if there is one
                        int levelnumber = ((SurveyExplanationActivity) getActivity()).getmNextLevel();

                        // A level of 0 or below sends no level_number extra at all; e.g.
                        // getmNextLevel() returning 3 adds level_number=3.
                        if (levelnumber > 0) {
                            LogUtils.d(TAG, "sending LEVEL_NUMBER:"+levelnumber);
                            i.putExtra("level_number", levelnumber);
                        }
                        startActivity(i);
                        // Finishing after startActivity removes the explanation screen from the
                        // back stack, so Back from the survey does not return here.
                        getActivity().finish();
                    }
                });
            }

            View btnStop = getView().findViewById(R.id.btn_stop);
            if(btnStop!=null){
                btnStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPrefsSingleton.getInstance(getActivity()).setSurveyFirstTime(false);
                        getActivity().finish();
                    }
                });
            }

        }
    }

    /**
     * Maps 0, 1 and 2 to the three explanation layouts; any other number leaves the result at -1.
     */
    private int getResourceLayoutForPage(int pageNumber) {
        int resourceID = -1;
        switch (pageNumber) {
            case 0:
                resourceID = R.layout.fragment_survey_explanation_page0;
                break;
            case 1:
                resourceID = R.layout.fragment_survey_explanation_page1;
                break;
            case 2:
                resourceID = R.layout.fragment_survey_explanation_page2;
                break;
            default:
                break;

        }
        return resourceID;
    }
}
