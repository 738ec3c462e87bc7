/*
 * A results dialog that shows score, moves and time from a GameResultsDialogRequest passed in
 * through the arguments bundle. onCreate reads the request and bindViews fills the layout from it,
 * so the request must be present before the view is created. Button clicks go to the host
 * activity, which onAttach casts to GameResultsListener and onDetach releases. The Google +1
 * button is set up on each resume, and only when Play services reports success.
 */
package com.selrito.solitaire.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.plus.PlusOneButton;
import com.selrito.commons.util.DrawableUtils;
import com.selrito.solitaire.R;
import com.selrito.solitaire.entity.GameResultsDialogRequest;

public class GameResultsDialogFragment extends AppCompatDialogFragment {

    private final Handler handler = new Handler();
    private GameResultsDialogRequest request;
    private GameResultsListener listener;

    final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * Use this factory: onCreate reads the request back under the same "request" key.
     */
    public static GameResultsDialogFragment newInstance(GameResultsDialogRequest request) {
        GameResultsDialogFragment f = new GameResultsDialogFragment();

        // Supply the request as an argument.
        Bundle args = new Bundle();
        args.putSerializable("request", request);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, request stays null, and bindViews would fail when it reads the score.
        if (getArguments() != null) {
            request = (GameResultsDialogRequest)getArguments().getSerializable("request");
        }

        // Back presses and outside touches do not close the dialog; only the draw buttons dismiss
        // it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.alert_results_dialog_material, container, false);

        bindViews(v);

        return v;
    }

    @Override
    public void onResume() {
        // getView() is non-null here because onCreateView has already returned the layout.
        super.onResume();

        // Setup Plus One button after inflating
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS) {
            setupPlusOneButton(getView());
        }
    }

    private void setupPlusOneButton(View v) {
        // Initialize the PlusOneButton with the app's market URL
        PlusOneButton plusOneButton = (PlusOneButton) v.findViewById(R.id.plus_one_button);

        // Builds the store details address from this app's package name.
        String plusOneUrl = "https://market.android.com/details?id=" + getContext().getPackageName();
        plusOneButton.initialize(plusOneUrl, new PlusOneButton.OnPlusOneClickListener() {
            @Override
            public void onPlusOneClick(Intent intent) {
                if (intent != null) {
                    // The click intent is launched with request code 0 only when the button
                    // supplies one.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * The score and move count are converted with String.valueOf, while the time is shown as the
     * string the request already holds.
     */
    private void bindViews(View v) {
        // Sets drawables
        Drawable drawable = DrawableUtils.getTintedDrawable(
                getContext(), R.drawable.games_controller_black_24dp, R.attr.colorTintLightActiveIcon);

        ImageView imageView = (ImageView) v.findViewById(android.R.id.icon);
        imageView.setImageDrawable(drawable);

        ((TextView) v.findViewById(R.id.tv_results_score)).setText(String.valueOf(request.getScore()));
        ((TextView) v.findViewById(R.id.tv_results_moves)).setText(String.valueOf(request.getMoves()));
        ((TextView) v.findViewById(R.id.tv_results_time)).setText(request.getTime());

        v.findViewById(R.id.btn_leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leaderboard choice leaves the dialog open, so the player can still pick a
                // new game afterwards.
                listener.onLeaderboardClick();
            }
        });

        v.findViewById(R.id.btn_results_one_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the leaderboard button, the draw buttons also call dismiss() after notifying
                // the host.
                listener.onOneDrawClick();
                dismiss();
            }
        });

        v.findViewById(R.id.btn_results_three_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThreeDrawClick();
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here, at attach time, surfaces a host that does not implement the listener
        // before any button can be pressed.
        try {
            listener = (GameResultsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnGameResultsDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the host once onDetach() runs.
        listener = null;
    }

    /**
     * Implemented by the host activity; each method runs from one button in bindViews.
     */
    public interface GameResultsListener {
        void onLeaderboardClick();

        void onOneDrawClick();

        void onThreeDrawClick();
    }
}
