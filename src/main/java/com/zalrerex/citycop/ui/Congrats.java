/*
 * Shows a dialog-style fragment whose heading, description and second button depend on which key
 * its arguments carry. onCreateView tests "zone", "editzone", "editreport", "recCompartir" and
 * "recCalificar" in that order, falls back to a default, and stores the chosen mode in funcion.
 * onClick reads funcion to decide what tvShare does: share a report through HelperOperation, send
 * a plain-text share, open the store listing, or send a zone invitation. Both close controls go
 * through finishFragment, which plays an animation before removing this fragment and calling
 * Home.showView.
 */
package com.zalrerex.citycop.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;

import java.util.HashMap;

public class Congrats extends Fragment implements View.OnClickListener {

    View cView;
    RelativeLayout centerLay;

    TextView tvHeading, tvDesc, tvClose, tvShare;
    ImageView ivCross;
    FragmentTransaction fragmentTransaction;

    /**
     * Mode chosen in onCreateView and read by onClick: 0 for the default and both edit keys, 1 for
     * sharing the app, 2 for rating it, 3 for a zone invitation.
     */
    int funcion;

    /**
     * Report data passed to HelperOperation.ShareClick in mode 0; nothing in this class assigns
     * it, and while it is null a tap on tvShare in that mode does nothing.
     */
    public HashMap<String, Object> reportDataSelect;

    EditText zoneCode;
    TextView tvCrearZona;
    private boolean noShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        cView = inflater.inflate(R.layout.congrats, container, false);

        centerLay = (RelativeLayout) cView.findViewById(R.id.centerLay);
        tvHeading = (TextView) cView.findViewById(R.id.tvHeading);
        tvDesc = (TextView) cView.findViewById(R.id.tvDesc);
        tvClose = (TextView) cView.findViewById(R.id.tvClose);
        ivCross = (ImageView) cView.findViewById(R.id.ivCross);
        tvShare = (TextView) cView.findViewById(R.id.tvShare);

        Home.hideAnim();

        fragmentTransaction = getFragmentManager().beginTransaction();

        // Reset on every view creation, so a re-created view starts in mode 0 unless one of the
        // argument keys below matches.
        funcion = 0;

        noShow = false;

        tvClose.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ivCross.setOnClickListener(this);

        // Keys are tested in a fixed order and only the first match applies; a bundle holding both
        // "zone" and "recCalificar" gets the zone text and mode 3.
        if (getArguments() != null && getArguments().containsKey("zone")) {
            tvDesc.setText(getResources().getString(R.string.congrats_zone_text));
            tvShare.setText(getResources().getString(R.string.InvZone_Btn));
            tvShare.setVisibility(View.VISIBLE);

            funcion = 3;

        } else if (getArguments() != null && getArguments().containsKey("editzone")) {
            // For the two edit keys the argument's own string becomes the description, tvShare
            // keeps its layout visibility and funcion stays 0.
            tvDesc.setText(getArguments().getString("editzone"));

        } else if (getArguments() != null && getArguments().containsKey("editreport")) {
            tvDesc.setText(getArguments().getString("editreport"));

        } else if (getArguments() != null && getArguments().containsKey("recCompartir")) {
            tvHeading.setText(getResources().getString(R.string.ShareApp_Title));
            tvDesc.setText(getResources().getString(R.string.ShareApp_Description));
            tvShare.setText(getResources().getString(R.string.ShareApp_Btn));
            tvShare.setVisibility(View.VISIBLE);
            funcion = 1;

        } else if (getArguments() != null && getArguments().containsKey("recCalificar")) {
            tvHeading.setText(getResources().getString(R.string.ReviewApp_Title));
            tvDesc.setText(getResources().getString(R.string.ReviewApp_Description));
            tvShare.setVisibility(View.VISIBLE);
            tvShare.setText(getResources().getString(R.string.ReviewApp_Btn));
            // The rating mode is the only one that also relabels the close button.
            tvClose.setText(getResources().getString(R.string.ReviewApp_Btn_no));
            funcion = 2;

        } else {
            // Default case: tvShare is shown with its layout text, and funcion stays 0, so a tap
            // shares reportDataSelect.
            tvShare.setVisibility(View.VISIBLE);
        }

        return cView;
    }

    @Override
    public void onClick(View v) {

        // tvClose and ivCross both run the same fade before removal; only ivCross also clears
        // Home.isReportOpen.
        if (v.getId() == R.id.tvClose) {
            finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));

        } else if (v.getId() == R.id.ivCross) {
            Home.isReportOpen = false;
            finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            
        } else if (v.getId() == R.id.tvShare) {

            if (funcion == 0) {
                HelperOperation ho = new HelperOperation();
                SharedPreferences settings = Home.getContext().getSharedPreferences("CityCop", Context.MODE_PRIVATE);
                // A null reportDataSelect makes the tap a no-op instead of passing null into
                // ShareClick.
                if (reportDataSelect != null)
                    ho.ShareClick(Home.getContext(), getActivity(), getActivity(), reportDataSelect, settings);

            } else if (funcion == 1) {
                // Opens the system chooser with the share_download string as the text body.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_download));
                startActivity(Intent.createChooser(share, "Share"));

            } else if (funcion == 2) {
                Intent rateIntent = null;
                // First tries the store app's market URI; if starting it throws, for example
                // because no activity handles that scheme, the same intent is pointed at the web
                // listing and started again.
                try {
                    rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse("market://details?id=com.zalrerex.citycop"));
                    startActivity(rateIntent);

                } catch (Exception e) {
                    // No store app: fall back to the web listing
                    rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalrerex.citycop"));
                    startActivity(rateIntent);
                }

            }else if( funcion == 3){
                // Mode 3 hands the activity and the app's private preferences to
                // HelperOperation.invitar.
                HelperOperation ho = new HelperOperation();
                ho.invitar(getActivity(),
                        Home.getContext().getSharedPreferences("CityCop", Context.MODE_PRIVATE));
            }
        }
    }

    /**
     * Removal waits for the animation to end so the view stays on screen while it plays; the try
     * block prints any exception from the removal or Home.showView, for example when the fragment
     * is no longer attached, instead of letting it escape the callback.
     */
    private void finishFragment(Animation anim) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {
                    getFragmentManager().beginTransaction().remove(Congrats.this).commit();
                    Home.showView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // getView is non-null only between onCreateView and onDestroyView, so this method has to
        // be called while the view exists.
        getView().startAnimation(anim);
    }
}
