/*
 * Shows a notice fragment whose text can come from a "msg" argument, and removes itself when its
 * close label is tapped. On close it makes Home's GPS and Intercom buttons visible again and plays
 * a fade animation on its own view. It removes itself from the fragment manager only when that
 * animation ends.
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

public class ChatDisable extends Fragment implements View.OnClickListener
{
    View cView;
    FragmentTransaction fragmentTransaction;

    TextView tvHeading,tvDesc,tvClose;
    RelativeLayout centerLay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         cView=inflater.inflate(R.layout.chat_disable, container, false);

        // global initialization
        centerLay = (RelativeLayout)cView. findViewById(R.id.centerLay);

        tvHeading= (TextView) cView.findViewById(R.id.tvHeading);

        tvDesc= (TextView) cView.findViewById(R.id.tvDesc);

        tvClose= (TextView) cView.findViewById(R.id.tvClose);


        fragmentTransaction = getFragmentManager().beginTransaction();
        tvClose.setOnClickListener(this);
        // Without a "msg" argument, the description from the layout is kept.
        if ((getArguments() != null) && getArguments().containsKey("msg")) {
            tvDesc.setText(getArguments().getString("msg"));
        }
        return cView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvClose:
                // The two Home buttons are restored before the fade starts, so they are visible
                // while this view is still animating.
                Home.ibGPS.setVisibility(View.VISIBLE);
                Home.ibIntercomMessenger.setVisibility(View.VISIBLE);
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                break;
            default:
                break;
        }
    }


    /**
     * Removal waits for the animation's end so the fade plays before the fragment leaves. Starting
     * the animation on getView() requires the fragment's view to still exist.
     */
    private void finishFragment(Animation animOut) {
        // register AnimationListener
        animOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Errors during removal, such as committing after the host's state was saved, are
                // printed and ignored rather than thrown.
                try {
                    getFragmentManager().beginTransaction().remove(
                            ChatDisable.this).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        getView().startAnimation(animOut);
    }


}
