/*
 * Builds one row of the notifications list from a Notification: its text, a background that marks
 * unread items, a date label and an icon. getView inflates a new row on every call. It parses the
 * stored date as a GMT timestamp and shows only a local time if the date is today, or
 * day/month/year otherwise. The icon depends on the type: two types use fixed drawables, custom
 * types load the sender image through Glide and crop it to a circle, and all others take a
 * drawable chosen by report type id.
 */
package com.zalrerex.citycop.home.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Adaptador para la lista de notificaciones
 */
public class NotificationListAdapter extends ArrayAdapter<Notification> {

    public NotificationListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public NotificationListAdapter(Context context, int resource, List<Notification> notifications) {
        super(context, resource, notifications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.notifications_pane_item, parent, false);

        Notification n = getItem(position);
        Date dtResult = null;

        if (n != null) {
            TextView tvText = (TextView) v.findViewById(R.id.tvNotificationText);
            TextView tvDate = (TextView) v.findViewById(R.id.tvNotificationDate);
            ImageView ivNotificationIcon = (ImageView) v.findViewById(R.id.ivNotificationIcon);

            RelativeLayout itemLabelLayout = (RelativeLayout) v.findViewById(R.id.notificationItemBackground);
            // A read flag of "0" marks the item as unread and gives it the highlighted background;
            // any other value keeps the layout's default.
            if(itemLabelLayout != null && n.isRead().equalsIgnoreCase("0"))
                itemLabelLayout.setBackgroundResource(R.drawable.notification_box_new);

            if (tvText != null) {
                tvText.setText(n.getText());
            }

            String date = n.getDate();


            try {
                // The stored date string must match this pattern exactly; on a ParseException
                // dtResult stays null and the date label is left untouched.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Parsing in GMT, then reading fields through Calendar.getInstance, which uses the
                // device time zone, converts the server time to local time before display.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                dtResult = formatter.parse(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (tvDate != null && dtResult != null) {
                Calendar cDate = Calendar.getInstance();
                cDate.setTime(dtResult);

                Calendar cToday = Calendar.getInstance();
                cToday.setTime(new Date());

                // Same day means year, month and day of month all match the current local date;
                // only then is the time alone shown.
                if (cDate.get(Calendar.YEAR) == cToday.get(Calendar.YEAR) && cDate.get(Calendar.MONTH) == cToday.get(Calendar.MONTH) && cDate.get(Calendar.DATE) == cToday.get(Calendar.DATE)) {
                    // Pads minutes but not hours: hour 9 and minute 7 give "9:07".
                    String minutes = (cDate.get(Calendar.MINUTE) < 10) ? "0" + cDate.get(Calendar.MINUTE) : "" + cDate.get(Calendar.MINUTE);

                    tvDate.setText("" + cDate.get(Calendar.HOUR_OF_DAY) + ":" + minutes);
                } else {

                    // Calendar months count from 0, so day 5 of month index 2 shows as "5/3/"
                    // followed by the year.
                    int month = cDate.get(Calendar.MONTH) + 1;

                    tvDate.setText("" + cDate.get(Calendar.DATE) + "/" + month + "/" + cDate.get(Calendar.YEAR));
                }

            }

            if (ivNotificationIcon != null) {
                if (n.getType().equalsIgnoreCase("NOTIFICATION_FEEDBACK"))
                    ivNotificationIcon.setImageResource(R.drawable.icon_feedback);
                else if (n.getType().equalsIgnoreCase("NOTIFICATION_ZONE_STATS"))
                    ivNotificationIcon.setImageResource(R.drawable.icon_notif_stats);
                else if (n.getType().equalsIgnoreCase("NOTIFICATION_CUSTOM") || n.getType().equalsIgnoreCase("NOTIFICATION_CUSTOM_DIRECT")) {
                    // The sender image is center-cropped, then wrapped in a circular drawable in
                    // setResource before it reaches the ImageView.
                    Glide.with(getContext()).load(n.getUserImageUrl()).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivNotificationIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(NotificationListAdapter.this.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivNotificationIcon.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                } else
                    ivNotificationIcon.setImageResource(HelperOperation.reportNameDrawable(n.getReportTypeId()));
            }
        }

        return v;
    }
}
