package com.zalrerex.citycop.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;

/**
 * Rows of the zone chat. Messages sent by the signed-in user use the right bubble; every other
 * message uses the layout given to the constructor, the left bubble.
 */
public class MessageAdapter extends ArrayAdapter<ChatMessage> {

    Context mContext;
    int mLayoutResourceId;
    SharedPreferences pref;

    public MessageAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);

        mContext = context;
        mLayoutResourceId = layoutResourceId;
        pref = context.getSharedPreferences("CityCop", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChatMessage currentItem = getItem(position);

        // The pref "userId" is a string, the message keeps it as an int.
        int layout = mLayoutResourceId;
        if (String.valueOf(currentItem.getmUserId()).equals(pref.getString("userId", "0"))) {
            layout = R.layout.item_chat_right;
        }

        // A fresh row is inflated on every call, since the side of the bubble changes per message.
        View row = LayoutInflater.from(mContext).inflate(layout, parent, false);

        ImageView avatar = (ImageView) row.findViewById(R.id.chatAvatar);
        TextView userName = (TextView) row.findViewById(R.id.chatUser);
        TextView text = (TextView) row.findViewById(R.id.chatText);

        avatar.setImageResource(HelperOperation.getAvatar(String.valueOf(currentItem.getmAvatarId())));
        userName.setText(currentItem.getmUsername());
        text.setText(currentItem.getText());

        return row;
    }
}
