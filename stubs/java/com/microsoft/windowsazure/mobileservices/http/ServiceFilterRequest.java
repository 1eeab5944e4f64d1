// Stand-in for the Azure Mobile Apps client's ServiceFilterRequest: method, URL and JSON body of
// one request to the chat service.
package com.microsoft.windowsazure.mobileservices.http;

public class ServiceFilterRequest {

    private final String mMethod;
    private final String mUrl;
    private final String mContent;

    /**
     * content is null for GET.
     */
    public ServiceFilterRequest(String method, String url, String content) {
        mMethod = method;
        mUrl = url;
        mContent = content;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContent() {
        return mContent;
    }
}
