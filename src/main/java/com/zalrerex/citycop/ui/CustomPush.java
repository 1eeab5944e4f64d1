/*
 * Shows a push notification inside the app as a fragment: a title, a description, the sender's
 * name and circular avatar, an optional image and an optional action button, all read from string
 * arguments. The "has_action" and "action_type" arguments decide whether the button, the image or
 * both can trigger makeAction. makeAction maps the "action" argument to a Home entry point or to
 * the login or sign-up screen. The close button and every matched action run finishFragment, which
 * fades the view out, removes the fragment, clears Home.fragment and calls Home.showView. Creating
 * the view clears Home.custom_notif and Home.direct_custom_notif.
 */
package com.zalrerex.citycop.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.Login;
import com.zalrerex.citycop.login.SignUp;

public class CustomPush extends Fragment{
    /* Custom Push notification view*/
    private String custom_push_action = "";
    /**
     * Id from "action_element_id", used only by the ShowReport and ShowTip actions.
     */
    private String action_element_id = "";

    public CustomPush() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Home.custom_notif = false;
        Home.direct_custom_notif = false;

        View rootView = inflater.inflate(R.layout.custom_push_view, container, false);
        // Converts 100dp to pixels, adding 0.5 so the int cast rounds; at density 2.0 this gives
        // 200.5, truncated to 200 px.
        int margin  = (int) (100 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout content = (RelativeLayout)rootView.findViewById(R.id.content);
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Leaves one margin above and one below the card; a 1920 px screen with a 200 px margin
        // gives a 1520 px card.
        content.getLayoutParams().height = screenHeight - (margin * 2);

        ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.scrollBody);
        // The scroll area is one margin shorter than the card, which leaves room for the rest of
        // the card; with the numbers above it is 1520 - 200 = 1320 px.
        scrollView.getLayoutParams().height = content.getLayoutParams().height - margin;

        TextView title = (TextView)rootView.findViewById(R.id.title);
        TextView dsc = (TextView)rootView.findViewById(R.id.dsc);
        TextView userText = (TextView)rootView.findViewById(R.id.userText);
        final ImageView userImg = (ImageView)rootView.findViewById(R.id.userImage);

        final ImageView img = (ImageView)rootView.findViewById(R.id.image);
        Button close = (Button)rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            }
        });
        final Button actionBtn = (Button)rootView.findViewById(R.id.actionBtn);


        Bundle bundle = getArguments();
        if(bundle != null){
            Log.e("CustomPush / bundle", bundle.toString());
            title.setText(bundle.getString("notification_text"));
            dsc.setText(bundle.getString("description"));
            userText.setText(bundle.getString("user_title"));

            // The avatar is loaded as a bitmap so that setResource can wrap it in a
            // RoundedBitmapDrawable and make it circular.
            Glide.with(getContext()).load(bundle.getString("user_image_url")).asBitmap().centerCrop().into(new BitmapImageViewTarget(userImg) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(userImg.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    userImg.setImageDrawable(circularBitmapDrawable);
                }
            });

            // When the image URL argument is not the empty string, the image is loaded and the
            // vertical scrollbar is enabled; otherwise the scrollbar is turned off.
            if(!"".equals(bundle.getString("notification_image_url"))) {
                Glide.with(getContext()).load(bundle.getString("notification_image_url")).centerCrop().into(img);
                scrollView.setVerticalScrollBarEnabled(true);
            }else{
                scrollView.setVerticalScrollBarEnabled(false);
            }

            // When "has_action" is "1", "action_type" must be present too.
            if("1".equalsIgnoreCase(bundle.getString("has_action"))){
                String actionType = bundle.getString("action_type");
                // "button" shows only the button, "image" makes only the image clickable, and any
                // other type enables both.
                if(actionType.equalsIgnoreCase("button")){
                    actionBtn.setText(bundle.getString("action_button_text"));
                    actionBtn.setVisibility(View.VISIBLE);
                    img.setEnabled(false);
                }else if(actionType.equalsIgnoreCase("image")){
                    actionBtn.setVisibility(View.GONE);
                    img.setEnabled(true);
                }else{
                    actionBtn.setText(bundle.getString("action_button_text"));
                    actionBtn.setVisibility(View.VISIBLE);
                    img.setEnabled(true);
                }
            }else{
                // With no action, the button is hidden and the image disabled, so neither listener
                // attached below can fire.
                actionBtn.setVisibility(View.GONE);
                img.setEnabled(false);
            }

            custom_push_action = bundle.getString("action");
            action_element_id = bundle.getString("action_element_id");

            // Both listeners are attached in every case; the visibility and enabled state set
            // above decide which of them can actually receive a tap.
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makeAction();
                }
            });

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makeAction();
                }
            });
        }
        return rootView;
    }

    /**
     * Removal waits for the animation to end so the fade stays visible, and the try block prints
     * failures such as a detached fragment instead of letting them escape the callback.
     */
    private void finishFragment(Animation anim) {

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {
                    Log.e("CustomPush", "finish fragment");
                    getFragmentManager().beginTransaction().remove(CustomPush.this).commit();
                    Home.fragment = null;
                    Home.showView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // getView is non-null only while the fragment's view exists, so this method has to be
        // called between onCreateView and onDestroyView.
        getView().startAnimation(anim);
    }

    private void makeAction(){
        // An action with no matching case leaves the fragment open. In each matched case the fade
        // starts first and the target runs straight away, so the new screen opens while this
        // fragment is still fading out.
        switch (custom_push_action){
            case "Login":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
                // activities above it are finished instead of a second copy being stacked.
                startActivity(new Intent(getContext(), Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case "Registration":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                startActivity(new Intent(getContext(), SignUp.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case "NewTip":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.report_tip_clic();
                break;
            case "NewReport":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.report_clic();
                break;
            case "Filters":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.filter_clic();
                break;
            case "ShowStats":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.stats_clic();
                break;
            case "ShowNotifications":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.notifications_clic();
                break;
            case "NewZone":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.add_zone();
                break;
            case "ShowReport":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.show_report(action_element_id);
                break;
            // Tips are opened through the same Home.show_report call as reports, using the same
            // element id.
            case "ShowTip":
                finishFragment(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                Home.show_report(action_element_id);
                break;
        }
    }
}
