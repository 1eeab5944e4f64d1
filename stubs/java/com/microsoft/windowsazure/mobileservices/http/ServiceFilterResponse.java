// Stand-in for the Azure Mobile Apps client's ServiceFilterResponse: the body of a successful
// reply from the chat service.
package com.microsoft.windowsazure.mobileservices.http;

public class ServiceFilterResponse {

    private final String mContent;

    public ServiceFilterResponse(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
