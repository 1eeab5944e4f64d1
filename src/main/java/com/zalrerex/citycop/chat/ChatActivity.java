package com.zalrerex.citycop.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.zalrerex.citycop.zonas.Home_zones;
import com.zalrerex.citycop.zonas.Info_Zone;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.http.NextServiceFilterCallback;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilter;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.okhttp.OkHttpClient;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of its state is shared with Home through static fields: it writes Home.act_chat and Home's
 * open flags, and reads Home.zona for the zone id, name, type and map position.
 */
public class ChatActivity extends Activity {

    /**
     * Mobile Service Client reference
     */
    private MobileServiceClient mClient;

    public static ImageView icon_tab_z;
    private ListView listView;
    private View btnSend;
    private EditText editText;
    public static int myCount = 0;
    private TextView zone_Name;
    private SwipeRefreshLayout swipeContainer;
    private Button btn_invite;
    SharedPreferences pref;

    // Returning back to Home
    View map_View;
    View recentAct_View;
    RelativeLayout recentRel_lay;
    View zones_View;
    RelativeLayout map_View_lay, zones_lay;

    /**
     * Static handle to the most recently created instance, set in onCreate; nothing in this class
     * resets it.
     */
    public static Activity chat;

    HelperOperation ho;
    /**
     * Set elsewhere; onResume consumes it once by resetting it to false, closing Home's zone menu
     * and finishing this screen.
     */
    public static Boolean InfoZonePressEditBtn = false;
    private TextView tv_cd;
    /**
     * Chat state from the intent extra "state": 1 enables the chat, 2, 3 and 4 each pick their own
     * overlay message, and any other value picks the generic one. It stays 0 when the intent has
     * no extras.
     */
    int state;
    private RelativeLayout rell_cd;
    private ImageView zone_icon;
    /**
     * Mobile Service Table used to access data
     */
    private MobileServiceSyncTable<ChatMessage> mToDoTable;
    /**
     * Adapter to sync the items list with the view
     */
    private ArrayAdapter<ChatMessage> adapter;

    private UserAPICalls userAPICalls;

    JSONObject achObj = null;
    /**
     * True when launched from a notification; it forces state 1 and makes the first navigation
     * back to Home call openFromNotification() to rebuild Home's zone view.
     */
    public boolean openFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_chat);

        chat = this;

        ho = new HelperOperation();
        ho.setUpActionBar(this, 1);

        map_View = findViewById(R.id.map_View);

        recentAct_View = findViewById(R.id.recent_View);
        zones_View = findViewById(R.id.zones_View);
        recentRel_lay = (RelativeLayout) findViewById(R.id.recentRel_lay);
        map_View_lay = (RelativeLayout) findViewById(R.id.mapRel_lay);
        zones_lay = (RelativeLayout) findViewById(R.id.zones_lay);
        zone_Name = (TextView) findViewById(R.id.zone_name_txtView);
        zone_icon = (ImageView) findViewById(R.id.zone_icon);
        zone_Name.setText(Home.zona.getZone_name());

        zone_icon.setImageResource((HelperOperation.setZoneCategoryIcon(Home.zona.getZone_type())));
        icon_tab_z = (ImageView) findViewById(R.id.icon_tab_z);
        btnSend = findViewById(R.id.btn_chat_send);
        editText = (EditText) findViewById(R.id.msg_type);


        // With no extras, state stays 0, so no overlay is set up here and the chat client below is
        // not created either.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.state = extras.getInt("state");
            if (extras.containsKey("openFromNotification")) {
                openFromNotification = extras.getBoolean("openFromNotification");
                // A notification launch overrides whatever state was passed, so the chat is
                // enabled in that case.
                if (openFromNotification)
                    state = 1;
            }

            // Any state but 1 covers the chat with the overlay and disables both the input and the
            // send button; the invite button is hidden unless state is 2.
            if (state != 1) {
                tv_cd = (TextView) findViewById(R.id.tv_chat_disable);
                rell_cd = (RelativeLayout) findViewById(R.id.relv_chat_disable);
                rell_cd.setVisibility(View.VISIBLE);
                rell_cd.bringToFront();
                btnSend.setEnabled(false);
                editText.setEnabled(false);
                btn_invite = (Button) findViewById(R.id.btn_invite);
                btn_invite.setVisibility(View.GONE);

                if (this.state == 2) {
                    tv_cd.setText(getResources().getString(R.string.text_usuario_unico));
                    btn_invite.setVisibility(View.VISIBLE);
                } else if (this.state == 3) {
                    tv_cd.setText(getResources().getString(R.string.text_zona_publica));
                } else if (this.state == 4) {
                    tv_cd.setText(getResources().getString(R.string.text_block_chat));
                } else {
                    tv_cd.setText(getResources().getString(R.string.text_disable_chat));
                }
            } else {
                btnSend.setEnabled(true);
                editText.setEnabled(true);
            }
        }

        // These preferences supply the username, userId, avatar_id and token written into every
        // sent message.
        pref = getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        // Both flags are set on every open; closeChat, onBackPressed and infoZone set
        // chatActivityOpen back to false.
        Home.zonesActivityOpen = true;
        Home.chatActivityOpen = true;
        Home.act_chat = this;

        // The client, table, adapter, list and swipe listener exist only when state is 1. In every
        // other case mClient and adapter stay null, which is why checkItem, addMessage, onResume
        // and the new-message receiver test for null first.
        if (state == 1) {
            // The initLocalStore().get() call inside blocks the UI thread until the local store is
            // ready, so the first refresh cannot pull before the sync context exists; errors
            // inside that task are shown by its own dialog instead of being thrown here.
            try {
                // Create the Mobile Service Client instance, using the chat
                // service URL
                mClient = new MobileServiceClient(Constants.chatURL, this).withFilter(new ProgressFilter());
                // OkHttp client with 20-second read and write timeouts, used for every request
                // this client makes.
                mClient.setAndroidHttpClientFactory(new OkHttpClientFactory() {
                    @Override
                    public OkHttpClient createOkHttpClient() {
                        OkHttpClient client = new OkHttpClient();
                        client.setReadTimeout(20, TimeUnit.SECONDS);
                        client.setWriteTimeout(20, TimeUnit.SECONDS);
                        return client;
                    }
                });

                // Get the Mobile Service Table instance to use
                mToDoTable = mClient.getSyncTable("ToDoItem", ChatMessage.class);
                // Init local storage
                initLocalStore().get();

                // Create an adapter to bind the items with the view
                adapter = new MessageAdapter(this, R.layout.item_chat_left);

                // The list is bound to the adapter before the first refresh so results land
                // directly in the view.
                listView = (ListView) findViewById(R.id.list_msg);

                listView.setAdapter(adapter);

                // Load the items from the Mobile Service
                refreshItemsFromTable();

            } catch (MalformedURLException e) {
                // Both catches turn the failure into a dialog; the screen stays open with whatever
                // was set up before the error.
                createAndShowDialog(new Exception("There was an error creating the Mobile Service. Verify the URL"), "Error");
            } catch (Exception e) {
                createAndShowDialog(e, "Error");
            }

            // verificando Swipe para refrescar los chat recientes.
            swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            // swipeContainer is assigned after the first refresh was started; this still works
            // because that refresh's UI updates are posted from background threads and only run
            // once onCreate has returned.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // A manual pull-to-refresh runs the same push, pull and query as the initial
                    // load.
                    refreshItemsFromTable();
                }
            });
        }

        // The shared UserAPICalls instance is rebound to this screen's preferences and activity on
        // each open. The "mensaje_recibido" receiver registered next is removed again in
        // onDestroy.
        userAPICalls = UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);

        //  Recibiendo la notificacion para informar al usuario.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("mensaje_recibido"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the action bar's notification count each time the screen comes back to the
        // foreground.
        userAPICalls.getCountNotifications((TextView) findViewById(R.id.tvNotificationsCount));

        Home.act_chat = this;
        // adapter is only non-null in state 1; notifying it redraws the list with whatever the
        // adapter holds now.
        if (adapter != null) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Checked last so that an edit started from the zone info screen closes this chat as soon
        // as it resumes.
        if (InfoZonePressEditBtn) {
            InfoZonePressEditBtn = false;
            Home.cerrarMenuZona();
            this.finish();
        }

    }

    /**
     * Action bar clicks are delegated with the tag "chat" so the helper knows which screen sent
     * them.
     */
    public void clickActionBar(View v) {
        ho.clickActionBar(pref, this, v.getId(), "chat");
    }

    //Return de mapa
    public void mapClick(View v) {
        // A notification launch skipped Home's zone selection, so it is rebuilt before Home is
        // shown again.
        if (openFromNotification) {
            openFromNotification();
        }
        // Home's views are static fields, so this switches Home back to its map tab and then
        // finishes this screen without a transition animation.
        Home.map_View.setVisibility(View.VISIBLE);

        Home.recentAct_View.setVisibility(View.GONE);
        Home.zones_View.setVisibility(View.GONE);
        Home.icon_tab_z.setImageResource(R.drawable.icon_chat);
        Home.showAnim();
        overridePendingTransition(0, 0);
        this.finish();
    }

    /**
     * Centers Home's map on Home.zona's latitude and longitude at the zone's zoom, shows the
     * floating zone view with its name and category icon, sets the zone's chat state to 1 and
     * clears the flag, so this runs at most once per launch.
     */
    public void openFromNotification() {
        Home.clic_zone = true;
        Home.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Home.zona.getLatitude().doubleValue(), Home.zona.getLongitude().doubleValue()), Home.zona.getZoom().floatValue()));
        Home.viewFlotanteZona.setVisibility(View.VISIBLE);
        Home.tvZoneName.setText(Home.zona.getZone_name());

        Home.tvZoneIcon.setImageResource((HelperOperation.setZoneCategoryIcon(Home.zona.getZone_type())));
        Home.zona.setChat_state(1);
        openFromNotification = false;
    }


    // abrir recent activity
    public void onRecentClick(View v) {
        // Same zone rebuild as mapClick, then Home is switched to its recent-activity tab.
        if (openFromNotification) {
            openFromNotification();
        }
        Home.recentAct_View.setVisibility(View.VISIBLE);

        Home.map_View.setVisibility(View.GONE);
        Home.zones_View.setVisibility(View.GONE);
        Home.icon_tab_z.setImageResource(R.drawable.icon_chat);
        // With CLEAR_TOP, if Home_Recent_Activity is already in the task, the activities above it
        // are cleared instead of a second copy being stacked.
        Intent intent = new Intent(this, Home_Recent_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        this.finish();
    }

    /**
     * Mark an item as completed
     *
     * @param item
     *            The item to mark
     */
    public void checkItem(final ChatMessage item) {
        // Does nothing when the chat was opened in a disabled state, since no table exists then.
        if (mClient == null) {
            return;
        }

        // Set the item as completed and update it in the table
        item.setComplete(true);

        // The update runs off the UI thread; the item leaves the adapter only after the table
        // update returned, and as completed items are excluded by the query, later refreshes keep
        // it out too.
        runAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    checkItemInTable(item);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (item.isComplete()) {

                                adapter.remove(item);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any failure is shown as a dialog and the item stays in the list.
                    createAndShowDialogFromTask(e, "Error");
                }

                return null;
            }
        });
    }

    /**
     * Mark an item as completed in the Mobile Service Table
     *
     * @param item
     *            The item to mark
     */
    public void checkItemInTable(ChatMessage item) throws ExecutionException, InterruptedException {
        // Blocks the calling background thread until the local sync table has stored the update;
        // the server receives it on the next push in sync().
        mToDoTable.update(item).get();
    }

    //abre en el imput para enviar el mensaje
    public void addMessage(View v) {
        // No table exists in disabled states, so sending is ignored.
        if (mClient == null) {
            return;
        }
        // The keyboard is hidden even when the input is empty.
        InputMethodManager input = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // Create a new item
        if (!editText.getText().toString().equals("")) {
            // Reached only for non-empty input. Missing preferences fall back to defaults: with no
            // stored userId and avatar_id the message is sent as user 0 with avatar 1.
            final ChatMessage item = new ChatMessage();
            String currentMsg = editText.getText().toString();

            item.setText(currentMsg);
            item.setmUsername(pref.getString("username", ""));
            item.setmUserId(Integer.parseInt(pref.getString("userId", "0")));
            // The zone id is kept as a string on Home.zona and parsed into the message's integer
            // column.
            item.setmZoneId(Integer.parseInt(Home.zona.zone_id));
            item.setmAvatarId(Integer.parseInt(pref.getString("avatar_id", "1")));
            item.setComplete(false);
            item.setmDateMsg(new Date());
            // The stored token travels with the message as its authentication_token column.
            item.setToken(pref.getString("token", ""));
            runAsyncTask(new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {

                        // Runs on a pool thread because addItemInTable blocks until the insert
                        // finishes.
                        final ChatMessage entity = addItemInTable(item);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The inserted entity is shown at once; the refresh that follows
                                // replaces the whole list with the query result, which also brings
                                // in messages from other users.
                                if (!entity.isComplete()) {
                                    adapter.add(entity);
                                }
                            }
                        });
                        // Starts a separate refresh task that pushes the new row to the server and
                        // reloads the list.
                        refreshItemsFromTable();

                    } catch (final Exception e) {
                        createAndShowDialogFromTask(e, "Error");
                    }

                    return null;
                }
            });

            // The input is cleared and the events are logged right after the insert is scheduled,
            // without waiting for it to succeed.
            editText.setText("");
            // Facebook and Firebase both record the chatSendMsg event name.
            AppEventsLogger logger = AppEventsLogger.newLogger(ChatActivity.this);
            logger.logEvent(getResources().getString(R.string.chatSendMsg));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChatActivity.this);
            mFirebaseAnalytics.logEvent(getResources().getString(R.string.chatSendMsg), null);
            // Mixpanel receives the sender's user id and the zone id as event properties.
            JSONObject mixpanelParam = new JSONObject();
            try {
                mixpanelParam.put("user_id", pref.getString("userId", "0"));
                mixpanelParam.put("zone_id", Home.zona.zone_id);
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(ChatActivity.this, getResources().getString(R.string.mixpanel_token));
                mixpanel.track(getResources().getString(R.string.loginFacebook), mixpanelParam);
            } catch (JSONException e) {
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getResources().getString(R.string.mixpanel_token));
                mixpanel.track(getResources().getString(R.string.loginFacebook));
                e.printStackTrace();
            }
        }
    }

    /**
     * Add a new item
     *
     * @param item
     *            The item to add
     */
    public ChatMessage addItemInTable(ChatMessage item) throws ExecutionException, InterruptedException {

        // Blocks until the local sync table has inserted the item and returns the stored entity;
        // the server receives it on the next push.
        return mToDoTable.insert(item).get();

    }

    /**
     * Refresh the list with the items in the Table
     */
    public void refreshItemsFromTable() {

        // Get the items that weren't marked as completed and add them in the
        // adapter
        runAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // On a pool thread: waits for push and pull, reads the zone's messages, then swaps
                // the adapter contents on the UI thread and stops the spinner.
                try {
                    final List<ChatMessage> results = refreshItemsFromMobileServiceTableSyncTable();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Clearing before adding makes the list mirror the query result
                            // exactly, with no duplicates from the optimistic add in addMessage.
                            adapter.clear();

                            for (ChatMessage item : results) {

                                adapter.add(item);
                            }
                            swipeContainer.setRefreshing(false);
                        }
                    });
                } catch (final Exception e) {
                    // On failure a dialog is shown and the list keeps its previous contents.
                    createAndShowDialogFromTask(e, "Error");
                }

                return null;
            }
        });
    }

    /**
     * Refresh the list with the items in the Mobile Service Table
     */
    private List<ChatMessage> refreshItemsFromMobileServiceTableSyncTable() throws ExecutionException, InterruptedException {
        //sync the data
        sync().get();
        // The zone id is compared as a string. For zone "12" the final query is zone_id eq "12"
        // and complete eq false, ordered by date_msg ascending, so the oldest message comes first
        // and the newest ends up at the bottom of the list.
        Query query = QueryOperations.field("zone_id").eq(Home.zona.zone_id + "");
        Query notComplete = QueryOperations.field("complete").eq(QueryOperations.val(false));
        Query query2 = QueryOperations.add(query).and(notComplete);
        query2.orderBy("date_msg", QueryOrder.Ascending);
        // This read is served from the local store, which the sync above has just refreshed.
        return mToDoTable.read(query2).get();
    }

    //offline storage
    private AsyncTask<Void, Void, Void> initLocalStore() throws MobileServiceLocalStoreException, ExecutionException, InterruptedException {

        // Returns the started task so onCreate can wait on it with get().
        return runAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MobileServiceSyncContext syncContext = mClient.getSyncContext();

                    // An already initialized sync context is left untouched, so the table is not
                    // defined twice on the same client.
                    if (syncContext.isInitialized())
                        return null;

                    // Local SQLite database "OfflineStore" at schema version 1.
                    SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "OfflineStore", null, 1);

                    // Column names must match ChatMessage's serialized names, for example
                    // authentication_token for its token field, or those values are not stored
                    // locally.
                    Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
                    tableDefinition.put("id", ColumnDataType.String);
                    tableDefinition.put("text", ColumnDataType.String);
                    tableDefinition.put("username", ColumnDataType.String);
                    tableDefinition.put("user_id", ColumnDataType.Integer);
                    tableDefinition.put("zone_id", ColumnDataType.Integer);
                    tableDefinition.put("avatar_id", ColumnDataType.Integer);
                    tableDefinition.put("complete", ColumnDataType.Boolean);
                    tableDefinition.put("createdAt", ColumnDataType.Date);
                    tableDefinition.put("date_msg", ColumnDataType.Date);
                    tableDefinition.put("authentication_token", ColumnDataType.String);

                    localStore.defineTable("ToDoItem", tableDefinition);

                    // SimpleSyncHandler is passed as the handler the sync context uses during
                    // push.
                    SimpleSyncHandler handler = new SimpleSyncHandler();

                    syncContext.initialize(localStore, handler).get();

                } catch (final Exception e) {
                    // Errors are caught inside the task, so the get() in onCreate returns normally
                    // even when initialization failed.
                    createAndShowDialogFromTask(e, "Error");
                }

                return null;
            }
        });
    }

    //you must call sync() to synchronize any local TodoItem changes that may have occurred
    private AsyncTask<Void, Void, Void> sync() {
        return runAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mClient.getSyncContext().push().get();
                    mToDoTable.pull(null).get();
                } catch (final Exception e) {
                    createAndShowDialogFromTask(e, "Error");
                }
                return null;
            }
        });
    }

    //excepcion con texto de error
    private void createAndShowDialogFromTask(final Exception exception, String title) {
        // Dialogs can only be shown from the UI thread, so this posts there. The title argument is
        // not passed on; these dialogs are titled "Error".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAndShowDialog(exception, "Error");
            }
        });
    }

    private AsyncTask<Void, Void, Void> runAsyncTask(AsyncTask<Void, Void, Void> task) {
        // From Honeycomb on, tasks go to the thread pool so several can run at once, which lets a
        // refresh block on sync() while the sync task itself runs; older versions use plain
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            return task.execute(new Void[0]);
        }
    }

    private void createAndShowDialog(Exception exception, String title) {
        Throwable ex = exception;
        // Futures wrap failures, so an ExecutionException caused by a network error shows the
        // network error's message instead of the wrapper's.
        if (exception.getCause() != null) {
            ex = exception.getCause();
        }

        createAndShowDialog(ex.getMessage(), title);
    }

    /**
     * Creates a dialog and shows it
     *
     * @param message
     *            The dialog message
     * @param title
     *            The dialog title
     */
    private void createAndShowDialog(String message, String title) {
        // Simple message dialog with no buttons; the user dismisses it by tapping outside or
        // pressing back.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setTitle(title);
        builder.create().show();
    }

    /**
     * Runs around every HTTP request the chat client makes, turning the swipe spinner on before
     * the request and off after a successful response.
     */
    private class ProgressFilter implements ServiceFilter {
        @Override
        public ListenableFuture<ServiceFilterResponse> handleRequest(ServiceFilterRequest request, final NextServiceFilterCallback nextServiceFilterCallback) {

            // A separate future is returned so the spinner can be stopped before callers see the
            // response.
            final SettableFuture<ServiceFilterResponse> resultFuture = SettableFuture.create();


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped once the new-message receiver has set showProgress to false.
                    if (showProgress) {
                        swipeContainer.setRefreshing(true);
                    }
                }
            });

            Futures.addCallback(nextServiceFilterCallback.onNext(request), new FutureCallback<ServiceFilterResponse>() {
                @Override
                public void onFailure(Throwable e) {
                    // The failure is passed to the caller unchanged; only a successful response
                    // turns the spinner off here.
                    resultFuture.setException(e);
                }

                @Override
                public void onSuccess(ServiceFilterResponse response) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                        }
                    });

                    // Completing the future after posting the spinner stop lets callers continue
                    // at once; the UI change runs when the UI thread next gets to it.
                    resultFuture.set(response);
                }
            });

            return resultFuture;
        }
    }


    /**
     * Read by ProgressFilter; the receiver sets it to false and nothing in this class sets it back
     * to true.
     */
    private Boolean showProgress = true;

    /**
     * Registered in onCreate for the local broadcast "mensaje_recibido" and removed in onDestroy.
     */
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            System.out.println("Nuevo mensaje recibido");
            // In disabled states there is no table to refresh, so broadcasts are ignored.
            if (mClient == null) {
                return;
            }

            // Background refreshes triggered by incoming messages should not flash the spinner;
            // this holds for all later requests of this screen too.
            showProgress = false;

            // Same push, pull and query as refreshItemsFromTable, but errors are only printed, no
            // dialog is shown and the spinner is not touched.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        final List<ChatMessage> results = refreshItemsFromMobileServiceTableSyncTable();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                adapter.clear();

                                for (ChatMessage item : results) {

                                    adapter.add(item);
                                }
                            }
                        });

                    } catch (Exception exception) {

                        System.out.println("Ocurrio un error al sincronizar el mensaje");
                    }

                    return null;
                }
            };

            runAsyncTask(task);
        }
    };


    /**
     * Finishes this screen, closes Home's zone menu and returns to Home_zones, clearing any
     * activities above it.
     */
    public void closeChat(View v) {
        this.finish();
        Home.cerrarMenuZona();
        Intent intent = new Intent(this, Home_zones.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        Home.chatActivityOpen = false;
    }

    /**
     * Opens the zone info screen while leaving this chat in the back stack; on return, onResume
     * may finish the chat if an edit was started there.
     */
    public void infoZone(View v) {
        Intent intent = new Intent(this, Info_Zone.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        Home.chatActivityOpen = false;
    }

    /**
     * Delegates the invite to the helper, used when state is 2 and the invite button is visible.
     */
    public void invite(View v) {
        ho.invitar(ChatActivity.this, pref);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like closeChat, returning to Home_zones instead of the previous screen.
        this.finish();
        Home.cerrarMenuZona();
        Intent intent = new Intent(this, Home_zones.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        Home.chatActivityOpen = false;
    }


}
