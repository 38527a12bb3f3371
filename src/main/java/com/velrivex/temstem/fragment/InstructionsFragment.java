/*
 * Shows a how-to-play screen whose layout depends on the game type. It slides up from the bottom
 * over the fragment container and is pushed on the back stack. Its dismiss button hands closing to
 * LevelSelectionActivity, so the screen closes itself only when that activity hosts it.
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
import com.velrivex.temstem.activity.LevelSelectionActivity;
import com.velrivex.temstem.activity.LevelSelectionActivity.GameType;

public class InstructionsFragment extends Fragment {

    private static final String ARG_GAMETYPE = "gameType";

    private GameType mGameType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read here rather than later because the layout choice below needs it; any type other
        // than Taaltikker gets the woordlink layout.
        mGameType = (GameType) getArguments().getSerializable(ARG_GAMETYPE);

        if (mGameType == GameType.Taaltikker) {
            return inflater.inflate(R.layout.fragment_instructions_taaltikker, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_instructions_woordlink, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any other host, the tap does nothing.
                if (getActivity() instanceof LevelSelectionActivity) {
                    ((LevelSelectionActivity)getActivity()).removeInstructionsFragment();
                }
            }
        });
    }

    public static InstructionsFragment newInstance(GameType gameType) {
        InstructionsFragment fragment = new InstructionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAMETYPE, gameType);
        fragment.setArguments(args);
        return fragment;
    }

    public static void addFragment(ActionBarActivity activity, GameType gameType) {

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);

        // Skipped when an InstructionsFragment is already in the container, so repeated calls add
        // no duplicates.
        if (f == null || !(f instanceof InstructionsFragment)) {

            f = newInstance(gameType);

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom,
                    R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
            ft.replace(R.id.fragment_container, f);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Pops the top back stack entry, which undoes the replace done by addFragment when this
     * fragment's entry is on top.
     */
    public void removeFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }
}
