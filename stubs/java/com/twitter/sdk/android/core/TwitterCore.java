// Stand-in for Twitter Kit's TwitterCore, a Fabric kit: it signs nobody in.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    public TwitterCore(TwitterAuthConfig authConfig) {
    }
}
