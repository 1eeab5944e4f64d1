// Stand-in for the Azure Mobile Apps client's MobileServiceSyncTable: a table kept in the local
// store, synced with the service by push() and pull().
//
// Wire form (plain JSON, UTF-8), under <client url>tables/<TableName>:
//   GET    tables/<TableName>[?col=value&...]  -> 200, JSON array of rows; the query string holds
//          the pull query's eq conditions (none when the query is null).
//   POST   tables/<TableName>                  body: the row; -> 2xx, the row as stored (JSON object)
//   PATCH  tables/<TableName>/<id>             body: the local row, whose fields the server merges
//          into its row; -> 2xx, the row as stored
// A row is a JSON object keyed by column name: the id is a UUID string made by the client,
// booleans are JSON true/false, integers are numbers and dates are UTC text
// "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". A reply outside 2xx fails the push or pull.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;

public class MobileServiceSyncTable<E> {

    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            out.value(dateFormat().format(date));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            try {
                return dateFormat().parse(in.nextString());
            } catch (ParseException e) {
                throw new IOException(e);
            }
        }
    }.nullSafe()).create();

    private final String mName;
    private final Class<E> mClass;
    private final MobileServiceClient mClient;

    public MobileServiceSyncTable(String name, Class<E> clazz, MobileServiceClient client) {
        mName = name;
        mClass = clazz;
        mClient = client;
    }

    /**
     * Stores the item, with a new UUID when its id is null, and queues its POST. The future gives
     * the stored item.
     */
    public ListenableFuture<E> insert(final E item) {
        return MobileServiceSyncContext.EXECUTOR.submit(new Callable<E>() {
            @Override
            public E call() {
                JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
                if (json.get("id") == null) {
                    json.addProperty("id", UUID.randomUUID().toString());
                }
                context().getStore().upsert(mName, json);
                context().queue("POST", mName, json.get("id").getAsString());
                return GSON.fromJson(json, mClass);
            }
        });
    }

    public ListenableFuture<Void> update(final E item) {
        return MobileServiceSyncContext.EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() {
                JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
                context().getStore().upsert(mName, json);
                context().queue("PATCH", mName, json.get("id").getAsString());
                return null;
            }
        });
    }

    /**
     * Items of the local store matching query.
     */
    public ListenableFuture<List<E>> read(final Query query) {
        return MobileServiceSyncContext.EXECUTOR.submit(new Callable<List<E>>() {
            @Override
            public List<E> call() {
                List<E> items = new ArrayList<E>();
                for (JsonObject row : context().getStore().read(mName, query)) {
                    items.add(GSON.fromJson(row, mClass));
                }
                return items;
            }
        });
    }

    /**
     * Fetches the service's rows (those matching query, or all when it is null) into the local
     * store.
     */
    public ListenableFuture<Void> pull(final Query query) {
        return MobileServiceSyncContext.EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                StringBuilder url = new StringBuilder(tableUrl(mClient, mName));
                if (query != null) {
                    for (Map.Entry<String, Object> equality : query.getEqualities().entrySet()) {
                        url.append(url.indexOf("?") < 0 ? "?" : "&").append(equality.getKey()).append('=')
                                .append(URLEncoder.encode(String.valueOf(equality.getValue()), "UTF-8"));
                    }
                }
                ServiceFilterResponse response = mClient.execute(new ServiceFilterRequest("GET", url.toString(), null)).get();
                for (JsonElement row : GSON.fromJson(response.getContent(), JsonArray.class)) {
                    context().getStore().upsert(mName, row.getAsJsonObject());
                }
                return null;
            }
        });
    }

    private MobileServiceSyncContext context() {
        return mClient.getSyncContext();
    }

    static String tableUrl(MobileServiceClient client, String table) {
        return client.getAppUrl() + "tables/" + table;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
