/*
 * Shows the notification list in a pane and forwards taps to the hosting activity through
 * IShowNotification, so that activity must implement it. onCreateView wires the list to a static
 * adapter over the static notifications list, configures the shared UserAPICalls instance and asks
 * it for notifications. showNotifications is static and works on fields set in onCreateView, so it
 * may only run after the view exists. It refreshes the list, shows the empty label when there are
 * no items and marks the notifications as read.
 */
package com.zalrerex.citycop.home.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;

import java.util.ArrayList;

public class NotificationPaneFragment extends Fragment {
    private static UserAPICalls userAPICalls;
    private TextView cancel;
    public ListView listViewNotifications;
    /**
     * Static so showNotifications can reach the adapter without a fragment instance; replaced each
     * time the view is created.
     */
    public static NotificationListAdapter adapter;

    /**
     * Backing list of the adapter; changes made to it appear only after notifyDataSetChanged.
     */
    public static ArrayList<Notification> notifications = new ArrayList<>();

    public static TextView empty;

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notifications_pane, container, false);
        cancel=(TextView) rootView.findViewById(R.id.tvCancel);
        empty = (TextView) rootView.findViewById(R.id.empty);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IShowNotification)getActivity()).panelNotificaciones();
            }
        });

        listViewNotifications =(ListView) rootView.findViewById(R.id.listView);
        listViewNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notification n = (Notification) parent.getItemAtPosition(position);
                ((IShowNotification)getActivity()).showNotification(n);
            }
        });

        userAPICalls = UserAPICalls.getUserAPICalls();
        // Preferences and activity are set before getNotifications because the shared UserAPICalls
        // instance works with whatever was set last.
        userAPICalls.setPref(getActivity().getSharedPreferences("CityCop", Context.MODE_PRIVATE));
        userAPICalls.setParentActivity(getActivity());

        adapter = new NotificationListAdapter(getActivity(), R.layout.notifications_pane_item, notifications);
        listViewNotifications.setAdapter(adapter);

        userAPICalls.getNotifications();

        return rootView;
    }

    public static void showNotifications() {

        if(notifications.size()==0) empty.setVisibility(View.VISIBLE);

        // Needed because the adapter wraps the same list object that is filled outside this
        // method.
        adapter.notifyDataSetChanged();

        //Marcar como visualizadas las notificaciones
        userAPICalls.markNotificationsAsRead();

    }

}
