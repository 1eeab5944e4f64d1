// Stand-in for the Azure Mobile Apps client's NextServiceFilterCallback: the next step after a
// ServiceFilter, which sends the request over HTTP.
package com.microsoft.windowsazure.mobileservices.http;

import com.google.common.util.concurrent.ListenableFuture;

public interface NextServiceFilterCallback {

    ListenableFuture<ServiceFilterResponse> onNext(ServiceFilterRequest request);
}
