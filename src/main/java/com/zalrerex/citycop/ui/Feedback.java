/*
 * Fragment that shows a message card, taking its heading and text from the optional "title" and
 * "msg" arguments. Opening it clears Home.notiOpen; its close button fades the view out and, once
 * the animation ends, removes the fragment, clears Home.fragment and shows Home's view again.
 */
package com.zalrerex.citycop.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.home.Home;

public class Feedback extends Fragment implements View.OnClickListener {

    View cView;
    FragmentTransaction fragmentTransaction;
    TextView tvHeading, tvDesc, tvClose;
    RelativeLayout centerLay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        cView = inflater.inflate(R.layout.feedback, container, false);

        centerLay = (RelativeLayout) cView.findViewById(R.id.centerLay);
        tvHeading = (TextView) cView.findViewById(R.id.tvHeading);
        tvDesc = (TextView) cView.findViewById(R.id.tvDesc);
        tvClose = (TextView) cView.findViewById(R.id.tvClose);

        fragmentTransaction = getFragmentManager().beginTransaction();

        // Home.notiOpen is cleared as soon as the view is built.
        Home.notiOpen = false;

        tvClose.setOnClickListener(this);
        // Each argument is applied only if present; otherwise the layout's own text stays.
        if (getArguments() != null && getArguments().containsKey("msg")) {
            tvDesc.setText(getArguments().getString("msg"));
        }
        if (getArguments() != null && getArguments().containsKey("title")) {
            tvHeading.setText(getArguments().getString("title"));
        }

        return cView;
    }

    // onclick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvClose:
            // Only the close text is wired to this listener.
            finishFragment(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fade_out));
            break;

        default:
            break;
        }

    }

    /**
     * Removal waits for the animation end so the fade is visible; any exception from the removal
     * or the Home updates is caught and printed.
     */
    private void finishFragment(Animation anim) {

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    getFragmentManager().beginTransaction().remove(Feedback.this).commit();
                    Home.fragment = null;
                    Home.showView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The animation runs on the fragment's root view.
        getView().startAnimation(anim);

    }
}
