// Stand-in for the Azure Mobile Apps client's MobileServiceClient: holds the service URL, the
// request filter and the OkHttp 2 client, and gives out the sync context and sync tables.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.microsoft.windowsazure.mobileservices.http.NextServiceFilterCallback;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilter;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class MobileServiceClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String mAppUrl;
    private final Context mContext;
    private final MobileServiceSyncContext mSyncContext;
    private ServiceFilter mFilter;
    private OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * appUrl is the service root and ends in "/"; tables live under appUrl + "tables/".
     */
    public MobileServiceClient(String appUrl, Context context) throws MalformedURLException {
        mAppUrl = new URL(appUrl).toString();
        mContext = context;
        mSyncContext = new MobileServiceSyncContext(this);
    }

    /**
     * Every later request goes through filter.
     */
    public MobileServiceClient withFilter(ServiceFilter filter) {
        // Replaces any earlier filter on this same client; the library's withFilter instead
        // returns a new client whose filter chain wraps the new filter around the old ones.
        mFilter = filter;
        return this;
    }

    public void setAndroidHttpClientFactory(OkHttpClientFactory factory) {
        mHttpClient = factory.createOkHttpClient();
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(String name, Class<E> clazz) {
        return new MobileServiceSyncTable<E>(name, clazz, this);
    }

    public MobileServiceSyncContext getSyncContext() {
        return mSyncContext;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    /**
     * Sends request through the filter, if any, on the calling thread (the sync work runs in the
     * background already). A reply outside 2xx fails the future.
     */
    public ListenableFuture<ServiceFilterResponse> execute(ServiceFilterRequest request) {
        NextServiceFilterCallback send = new NextServiceFilterCallback() {
            @Override
            public ListenableFuture<ServiceFilterResponse> onNext(ServiceFilterRequest request) {
                try {
                    RequestBody body = request.getContent() == null ? null : RequestBody.create(JSON, request.getContent());
                    Response response = mHttpClient.newCall(new Request.Builder()
                            .url(request.getUrl())
                            .method(request.getMethod(), body)
                            .build()).execute();
                    String content = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException(request.getMethod() + " " + request.getUrl() + ": " + response.code() + " " + content);
                    }
                    return Futures.immediateFuture(new ServiceFilterResponse(content));
                } catch (IOException e) {
                    return Futures.immediateFailedFuture(e);
                }
            }
        };

        return mFilter == null ? send.onNext(request) : mFilter.handleRequest(request, send);
    }
}
