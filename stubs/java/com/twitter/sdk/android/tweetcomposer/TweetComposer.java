// Stand-in for Twitter Kit's TweetComposer, a Fabric kit: the Builder shares the tweet text and
// link through the system share sheet (ACTION_SEND) instead of Twitter's composer.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

    public static class Builder {

        private final Context mContext;
        private String mText;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        /**
         * Starts the share with the text followed by the link.
         */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, mText + " " + mUrl);
            mContext.startActivity(intent);
        }
    }
}
