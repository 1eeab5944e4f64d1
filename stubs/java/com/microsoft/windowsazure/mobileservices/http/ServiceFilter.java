// Stand-in for the Azure Mobile Apps client's ServiceFilter: wraps every request the
// MobileServiceClient sends; it hands the request on through the callback.
package com.microsoft.windowsazure.mobileservices.http;

import com.google.common.util.concurrent.ListenableFuture;

public interface ServiceFilter {

    ListenableFuture<ServiceFilterResponse> handleRequest(ServiceFilterRequest request, NextServiceFilterCallback nextServiceFilterCallback);
}
