package com.zalrerex.citycop.common_classes;

/**
 * Base of the screens that keep the framework action bar set up by
 * HelperOperation.setUpActionBar.
 */
public class Activity extends android.app.Activity {

}
