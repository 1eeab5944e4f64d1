// Stand-in for the Azure Mobile Apps client's SimpleSyncHandler: the sync context ignores it;
// a push that the server refuses fails the push future and the operation stays queued.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

public class SimpleSyncHandler {
}
