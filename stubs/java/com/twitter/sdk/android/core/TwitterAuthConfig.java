// Stand-in for Twitter Kit's TwitterAuthConfig: made from the app's key and secret, which
// nothing reads.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
