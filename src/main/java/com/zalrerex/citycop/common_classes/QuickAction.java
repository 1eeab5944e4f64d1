package com.zalrerex.citycop.common_classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.ReportDetail;

/**
 * Popup listing the action items below its anchor. A click on an item passes its position and its
 * id to the listener, then closes the popup.
 */
public class QuickAction {

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private OnActionItemClickListener mItemClickListener;
	private int mChildPos = 0;

	public boolean isDismissed = true;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * orientation takes LinearLayout's values: 0 puts the items in a row, 1 in a column.
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;

		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);

		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				isDismissed = true;
				// The screens show their shadow with the popup and leave hiding it to here.
				if (Comments.shadowView != null)
					Comments.shadowView.setVisibility(View.GONE);
				if (ReportDetail.shadowView != null)
					ReportDetail.shadowView.setVisibility(View.GONE);
			}
		});
	}

	public void addActionItem(ActionItem action) {
		final int pos = mChildPos++;
		final int actionId = action.getActionId();

		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);

		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				dismiss();
			}
		});

		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void show(View anchor) {
		isDismissed = false;
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
