/*
 * Shows one survey page inside SurveyActivity, picking its layout from a page number and a
 * start/end flag. Both values are given at construction and restored from saved state after
 * recreation. Pages 0 and 1 have separate start and end layouts, while pages 2 and 3 use one
 * layout each whatever the flag. Every page's OK button passes the page number to the host's
 * saveFeeling, saveLivelyBadnessStart and createEncouragementIfNeeded, then asks the host to show
 * the next page. On page 0 the button also fades and grows into view.
 */
package com.velrivex.temstem.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.SurveyActivity;
import com.velrivex.temstem.custom.view.AvenirTextView;

public class SurveyPageFragment extends Fragment{

    private int pageNumber;
    /**
     * True selects the start-survey layouts for pages 0 and 1, false the end-survey ones; it has
     * no effect on pages 2 and 3.
     */
    private boolean forStart;


    /**
     * Used on recreation; both fields then come from the saved bundle.
     */
    public SurveyPageFragment(){}

    public SurveyPageFragment(int pageNumber, boolean forStart){
        this.pageNumber = pageNumber;
        this.forStart = forStart;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageNumber",pageNumber );
        // Both values are read back in onCreateView under the same keys.
        outState.putBoolean("forStart",forStart );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // check if we have an old state
        if(savedInstanceState != null){
            // Both values must be restored before getResourceLayoutForPage runs, since it reads
            // pageNumber and forStart.
            pageNumber = savedInstanceState.getInt("pageNumber");
            forStart = savedInstanceState.getBoolean("forStart");
        }

        return inflater.inflate(getResourceLayoutForPage(pageNumber), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // btn_ok is used without a null check, so every layout this fragment inflates is expected
        // to contain it.
        getView().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();

                // The calls run only when the host is a SurveyActivity; in any other host a click
                // does nothing. Their order hands the page's values over before the host moves on.
                // For example, OK on page 1 calls the three save/encourage methods with 1, then
                // goToPage(2).
                if(activity instanceof SurveyActivity){
                    ((SurveyActivity)activity).saveFeeling(pageNumber);
                    ((SurveyActivity)activity).saveLivelyBadnessStart(pageNumber);
                    ((SurveyActivity)activity).createEncouragementIfNeeded(pageNumber);
                    ((SurveyActivity)activity).goToPage(pageNumber + 1);
                }
            }
        });

        if(pageNumber == 0){
            // add animation for the OK button
            animateButton();
        }

    }

    /**
     * Takes the OK button from invisible and zero size to full opacity and size over 300 ms after
     * a 300 ms start delay, so it is fully shown about 600 ms after the animation is started.
     */
    private void animateButton() {
        final AvenirTextView buttonOK = (AvenirTextView) getView().findViewById(R.id.btn_ok);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1);
        ObjectAnimator showAnim = ObjectAnimator.ofPropertyValuesHolder(buttonOK, pvhAlpha, pvhScaleX, pvhScaleY);
        showAnim.setStartDelay(300);
        showAnim.setDuration(300);
        showAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                buttonOK.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnim.start();
    }

    /**
     * For example, page 0 gives fragment_survey_page0 when forStart is true and
     * fragment_survey_end_page0 when false, while page 2 gives fragment_survey_page2 either way.
     * Numbers outside 0 to 3 leave the result at -1.
     */
    private int getResourceLayoutForPage(int pageNumber) {
        int resourceID = -1;
        switch (pageNumber) {
            case 0:
                if(forStart)
                    resourceID = R.layout.fragment_survey_page0;
                else
                    resourceID = R.layout.fragment_survey_end_page0;
                break;
            case 1:
                if(forStart)
                    resourceID = R.layout.fragment_survey_page1;
                else
                    resourceID = R.layout.fragment_survey_end_page1;
                break;
            case 2:
                resourceID = R.layout.fragment_survey_page2;
                break;
            case 3:
                resourceID = R.layout.fragment_survey_page3;
                break;
            default:
                break;
        }
        return resourceID;
    }
}
