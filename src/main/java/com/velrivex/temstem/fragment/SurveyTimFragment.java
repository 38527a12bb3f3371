/*
 * Shows a break dialog over the game inside the activity's shared fragment container. addFragment
 * shows the dialog and records it on the back stack. The close button tells an activity that
 * implements the listener, then pops that entry so the view that was in the container returns.
 */
package com.velrivex.temstem.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.temstem.R;

/**
 * Break dialog shown during play from level 3 on, placed in the shared fragment container and
 * closed by popping the back stack.
 */
public class SurveyTimFragment extends Fragment {

    public interface SurveyTimFragmentListener {

        /**
         * Called when the close button is tapped, before the back stack is popped.
         */
        public void onTimDialogDimiss();
    }

    /**
     * Set only by addFragment, and only when the host activity implements the interface; otherwise
     * closing just pops the stack.
     */
    private SurveyTimFragmentListener surveyTimFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here; the fragment transaction places the view in the container.
        return inflater.inflate(R.layout.dialog_survey_tim, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // getView is the layout inflated in onCreateView, which has run by this point.
        getView().findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host is told while this fragment is still on the back stack, as with the
                // star dialog.
                if(surveyTimFragmentListener != null) surveyTimFragmentListener.onTimDialogDimiss();

                removeFragment();
            }
        });
    }

    /**
     * Does nothing if a SurveyTimFragment already fills the container, so repeated calls never
     * stack dialogs. Otherwise it replaces whatever the container holds.
     */
    public static void addFragment(ActionBarActivity activity) {

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);

        if (f == null || !(f instanceof SurveyTimFragment)) {

            f = new SurveyTimFragment();

            if (activity instanceof SurveyTimFragmentListener) {
                ((SurveyTimFragment)f).setSurveyTimFragmentListener((SurveyTimFragmentListener) activity);
            }

            FragmentTransaction ft = fm.beginTransaction();
            // The fade pair is used both when the dialog enters or leaves and when a back-stack
            // pop reverses it.
            ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out,
                    R.anim.abc_fade_in, R.anim.abc_fade_out);
            ft.replace(R.id.fragment_container, f);
            // This entry is what removeFragment and the back button pop, bringing back the
            // replaced fragment.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Pops the most recent back-stack entry, which is this dialog's entry while it is on top.
     */
    private void removeFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    public void setSurveyTimFragmentListener(SurveyTimFragmentListener surveyTimFragmentListener) {
        this.surveyTimFragmentListener = surveyTimFragmentListener;
    }
}
