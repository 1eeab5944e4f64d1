/*
 * Builds Tour and checks that its slider shows the first and fourth pages. It checks that the
 * video plays the app's raw clip and that the login, sign-up and map buttons start their screens,
 * with the map button also finishing the tour. The test then destroys the activity and checks that
 * the self-turning slider stops moving.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.Login;
import com.zalrerex.citycop.login.SignUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The tour's slider and video, and the three ways out of it. */
@RunWith(RobolectricTestRunner.class)
public class TourTest extends SignInTestSupport {

    @Test
    public void sliderAndVideoShowAndTheButtonsOpenTheirScreens() throws Exception {
        ActivityController<Tour> controller = Robolectric.buildActivity(Tour.class).setup();
        Tour tour = controller.get();
        assertTrue(texts(tour.getWindow().getDecorView()).contains(string(R.string.lbl1_page1)));
        ((ViewPager) tour.findViewById(R.id.view_pager)).setCurrentItem(3);
        assertTrue(texts(tour.getWindow().getDecorView()).contains(string(R.string.lbl1_page4)));
        VideoView video = tour.findViewById(R.id.videoView);
        // The video comes from the package's raw resource, addressed by its resource id.
        assertEquals("android.resource://com.zalrerex.citycop/" + R.raw.ciudadeshd, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        tour.findViewById(R.id.login).performClick();
        assertEquals(Login.class.getName(), nextStarted(tour).getComponent().getClassName());
        tour.findViewById(R.id.signUp).performClick();
        assertEquals(SignUp.class.getName(), nextStarted(tour).getComponent().getClassName());
        tour.findViewById(R.id.goToMap).performClick();
        assertEquals(Home.class.getName(), nextStarted(tour).getComponent().getClassName());
        // Only the map button closes the tour; login and sign-up leave it open, which is why all
        // three buttons can be clicked in turn.
        assertTrue(tour.isFinishing());
        // once closed, the slider, which turns every 5 s, stays where it was
        controller.destroy();
        // a tick queued before destroy runs now, not after page is read
        idleFor(0);
        ViewPager pager = tour.findViewById(R.id.view_pager);
        int page = pager.getCurrentItem();
        // The real sleep is longer than the 5 s turn, so any timer still alive would have posted a
        // turn before the looper is idled.
        Thread.sleep(5500);
        idleFor(100);
        // The page is the same as before, which shows the slider's timer did not outlive the
        // activity.
        assertEquals(page, pager.getCurrentItem());
    }
}
