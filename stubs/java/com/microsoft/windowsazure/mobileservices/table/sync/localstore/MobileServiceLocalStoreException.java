// Stand-in for the Azure Mobile Apps client's MobileServiceLocalStoreException: named by the chat's
// throws clause only.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

public class MobileServiceLocalStoreException extends Exception {
}
