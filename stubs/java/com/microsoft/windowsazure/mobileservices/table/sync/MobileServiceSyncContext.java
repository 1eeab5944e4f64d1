// Stand-in for the Azure Mobile Apps client's MobileServiceSyncContext: holds the local store and
// the queue of local changes that push() sends to the service, oldest first.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class MobileServiceSyncContext {

    /**
     * Runs the store and HTTP work of every sync context and table; the futures complete here.
     */
    static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).build()));

    private final MobileServiceClient mClient;
    private final List<String[]> mOperations = new ArrayList<String[]>();
    private SQLiteLocalStore mStore;

    public MobileServiceSyncContext(MobileServiceClient client) {
        mClient = client;
    }

    public boolean isInitialized() {
        return mStore != null;
    }

    public ListenableFuture<Void> initialize(final SQLiteLocalStore store, final SimpleSyncHandler handler) {
        return EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() {
                store.getWritableDatabase();
                mStore = store;
                return null;
            }
        });
    }

    /**
     * Sends the queued operations one by one and stores each reply row. The first failure stops
     * the push and fails the future; that operation and the later ones stay queued.
     */
    public ListenableFuture<Void> push() {
        return EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                pushAll();
                return null;
            }
        });
    }

    private synchronized void pushAll() throws Exception {
        while (!mOperations.isEmpty()) {
            String[] operation = mOperations.get(0);
            String method = operation[0], table = operation[1], id = operation[2];
            String url = MobileServiceSyncTable.tableUrl(mClient, table) + (method.equals("PATCH") ? "/" + id : "");
            JsonObject item = mStore.lookup(table, id);

            ServiceFilterResponse response = mClient.execute(new ServiceFilterRequest(method, url, item.toString())).get();
            mStore.upsert(table, MobileServiceSyncTable.GSON.fromJson(response.getContent(), JsonObject.class));
            mOperations.remove(0);
        }
    }

    /**
     * Queues "POST" (insert) or "PATCH" (update) of the row id of table.
     */
    synchronized void queue(String method, String table, String id) {
        mOperations.add(new String[] { method, table, id });
    }

    SQLiteLocalStore getStore() {
        return mStore;
    }
}
