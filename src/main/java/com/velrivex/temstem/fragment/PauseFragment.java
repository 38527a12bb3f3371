/*
 * Overlays a pause menu with resume, stop and new game buttons, colored per game type, and
 * forwards each choice to the host. addFragment builds it via newInstance and attaches the
 * activity as listener when it implements PauseFragmentListener. It then pushes the menu on the
 * back stack with a slide animation. Every button first pops that entry, then calls the listener,
 * then detaches its own click handler.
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
import android.widget.ImageView;

import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.LevelSelectionActivity.GameType;

public class PauseFragment extends Fragment {

    /**
     * Implemented by the host activity, with one method per button. None is called if the activity
     * does not implement this interface.
     */
    public interface PauseFragmentListener {
        public void onPauseMenuResumeClicked();
        public void onPauseMenuStartNewClicked();
        public void onPauseMenuStopClicked();
    }

    private static final String ARG_GAMETYPE = "gameType";

    private GameType mGameType;

    private PauseFragmentListener pauseFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read in onCreateView so it is set before onActivityCreated picks the color scheme; the
        // layout itself is the same for both types.
        mGameType = (GameType) getArguments().getSerializable(ARG_GAMETYPE);

        return inflater.inflate(R.layout.activity_pause_wordlink, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.btn_resume_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // popBackStack only queues the pop, so the listener runs, and getView() below
                // still works, while this view is attached.
                removeFragment();

                if(pauseFragmentListener != null) pauseFragmentListener.onPauseMenuResumeClicked();

                // Clearing the handler keeps a second tap from popping the back stack again and
                // firing the callback twice.
                getView().findViewById(R.id.btn_resume_game).setOnClickListener(null);
            }
        });

        getView().findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeFragment();

                if(pauseFragmentListener != null) pauseFragmentListener.onPauseMenuStopClicked();

                getView().findViewById(R.id.btn_stop).setOnClickListener(null);
            }
        });

        getView().findViewById(R.id.btn_new_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeFragment();

                if(pauseFragmentListener != null) pauseFragmentListener.onPauseMenuStartNewClicked();

                getView().findViewById(R.id.btn_new_game).setOnClickListener(null);
            }
        });

        // Any type other than Taaltikker, null included, gets the yellow WordLink styling.
        if(mGameType == GameType.Taaltikker) {
            configureTaalTikker();
        } else {
            configureWordLink();
        }
    }

    private void configureWordLink() {
        getView().findViewById(R.id.btn_new_game).setBackgroundResource(R.drawable.states_btn_rounded_yellow);
        getView().findViewById(R.id.btn_stop).setBackgroundResource(R.drawable.states_btn_rounded_yellow);
        getView().findViewById(R.id.btn_resume_game).setBackgroundResource(R.drawable.states_btn_rounded_yellow);
        ((ImageView)getView().findViewById(R.id.iv_zigzag)).setImageResource(R.drawable.bg_repeat_zz_yellow_underline);
    }

    private void configureTaalTikker() {
        getView().findViewById(R.id.btn_new_game).setBackgroundResource(R.drawable.states_btn_rounded_blue);
        getView().findViewById(R.id.btn_stop).setBackgroundResource(R.drawable.states_btn_rounded_blue);
        getView().findViewById(R.id.btn_resume_game).setBackgroundResource(R.drawable.states_btn_rounded_blue);
        ((ImageView)getView().findViewById(R.id.iv_zigzag)).setImageResource(R.drawable.bg_repeat_zz_blue_underline);
    }

    public static PauseFragment newInstance(GameType gameType) {
        PauseFragment fragment = new PauseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAMETYPE, gameType);
        fragment.setArguments(args);
        return fragment;
    }

    public static void addFragment(ActionBarActivity activity, GameType gameType) {

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);

        // No new menu is added while a PauseFragment already fills the container.
        if (f == null || !(f instanceof PauseFragment)) {

            f = newInstance(gameType);

            // The listener is not saved in the arguments. After the system recreates the fragment
            // it is null, and the buttons only close the menu.
            if(activity instanceof PauseFragmentListener) {
                ((PauseFragment)f).setPauseFragListener((PauseFragmentListener) activity);
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            ft.replace(R.id.fragment_container, f);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void removeFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Called by addFragment. A null listener is allowed, since every call site checks for it.
     */
    public void setPauseFragListener (PauseFragmentListener pauseFragmentListener) {
        this.pauseFragmentListener = pauseFragmentListener;
    }
}
