// Stand-in for the Azure Mobile Apps client's OkHttpClientFactory: makes the OkHttp 2 client the
// MobileServiceClient sends its requests with.
package com.microsoft.windowsazure.mobileservices.http;

import com.squareup.okhttp.OkHttpClient;

public interface OkHttpClientFactory {

    OkHttpClient createOkHttpClient();
}
