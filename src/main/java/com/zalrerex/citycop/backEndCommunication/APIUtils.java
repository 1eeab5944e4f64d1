package com.zalrerex.citycop.backEndCommunication;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the APIService client. The base URL comes from the citycop.backend system property, the
 * back end on this machine by default, and must end in "/" so that APIService.endPoint resolves
 * under it.
 */
public class APIUtils {
    private static final String BASE_URL = System.getProperty("citycop.backend", "http://localhost:8580/");

    private static Retrofit retrofit;

    public static APIService getAPIService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as the screens they touch expect.
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit.create(APIService.class);
    }
}
