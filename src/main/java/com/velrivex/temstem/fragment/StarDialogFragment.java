/*
 * Shows a centered white dialog announcing a star, with a message and a star image that switches
 * to the blue icon for Taaltikker. addFragment builds it through newInstance and attaches the
 * activity as dismiss listener when it implements StarDialogFragmentListener. It then fades the
 * dialog in on the back stack. The close button tells the listener first and then pops the entry.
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
import android.widget.TextView;

import com.velrivex.temstem.ActivityCreatedListener;
import com.velrivex.temstem.R;
import com.velrivex.temstem.activity.LevelSelectionActivity.GameType;

public class StarDialogFragment extends Fragment {

    public interface StarDialogFragmentListener {

        public void onStarDialogDimiss();
    }

    private static final String ARG_GAMETYPE = "gameType";
    private static final String ARG_MSG = "msg";

    private GameType mGameType;

    private StarDialogFragmentListener starDialogFragmentListener;

    private ActivityCreatedListener activityCreatedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_white_rounded_center, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mGameType = (GameType) getArguments().getSerializable(ARG_GAMETYPE);
        String msg = getArguments().getString(ARG_MSG);

        ((TextView)getView().findViewById(R.id.tv_you_got_a_star)).setText(msg);
        // For WoordLink the star keeps whatever image the layout defines; only Taaltikker replaces
        // it.
        if(mGameType == GameType.Taaltikker) {
            ((ImageView)getView().findViewById(R.id.iv_star)).setImageResource(R.drawable.ic_starbigactiveblue);
        }

        getView().findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other overlays, the listener is told before the pop is queued.
                if(starDialogFragmentListener != null) starDialogFragmentListener.onStarDialogDimiss();

                removeFragment();
            }
        });

        // Runs after the close button is wired, so the created-listener sees a ready dialog.
        if(activityCreatedListener != null) {
            activityCreatedListener.onFragActivityCreated();
        }
    }

    /**
     * Message and type go into the arguments so they survive recreation; listeners set through the
     * setters do not.
     */
    public static StarDialogFragment newInstance(GameType gameType, String msg) {
        StarDialogFragment fragment = new StarDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAMETYPE, gameType);
        args.putString(ARG_MSG, msg);
        fragment.setArguments(args);
        return fragment;
    }

    public static void addFragment(ActionBarActivity activity, GameType gameType, String msg, ActivityCreatedListener listener) {

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);

        // A StarDialogFragment already in the container blocks a new one, so its message is not
        // replaced.
        if (f == null || !(f instanceof StarDialogFragment)) {

            f = newInstance(gameType, msg);

            if (activity instanceof StarDialogFragmentListener) {
                ((StarDialogFragment)f).setStarDialogFragmentListener((StarDialogFragmentListener) activity);
                // The created-listener is attached only when the activity also implements
                // StarDialogFragmentListener; otherwise it is dropped.
                if(listener != null) {
                    ((StarDialogFragment)f).setActivityCreatedListener(listener);
                }
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out,
                    R.anim.abc_fade_in, R.anim.abc_fade_out);
            ft.replace(R.id.fragment_container, f);
            // removeFragment later pops this back stack entry to restore the previous container
            // content.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void removeFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    public void setStarDialogFragmentListener(StarDialogFragmentListener starDialogFragmentListener) {
        this.starDialogFragmentListener = starDialogFragmentListener;
    }

    public void setActivityCreatedListener( ActivityCreatedListener activityCreatedListener) {
        this.activityCreatedListener = activityCreatedListener;
    }
}
