/*
 * Shows one image resource inside a MyLinearLayout that is scaled by a factor. Both factories pack
 * "pos", "scale" and "image" into an arguments bundle and build the fragment through
 * Fragment.instantiate, so the values survive when the fragment is recreated. onCreateView reads
 * only "image" and "scale".
 */
package com.zalrerex.citycop.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.login.SelectAvatar;

public class MyFragment extends Fragment {
	/**
	 * The two overloads are identical and differ only in the type of the calling screen.
	 */
	public static Fragment newInstance(SelectAvatar context, int pos, float scale,int image) {
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putFloat("scale", scale);
		args.putInt("image", image);
		
		return Fragment.instantiate(context, MyFragment.class.getName(), args);
	}
	public static Fragment newInstance(Change_Avatar context, int pos, float scale,int image) {
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putFloat("scale", scale);
		args.putInt("image", image);
		
		return Fragment.instantiate(context, MyFragment.class.getName(), args);
	}
	

	/**
	 * Shows the image from the arguments, scaled by the "scale" argument.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		}

		LinearLayout l = (LinearLayout) inflater.inflate(R.layout.mf,
				container, false);

		ImageView imageView = (ImageView) l.findViewById(R.id.content);
		imageView.setImageResource(getArguments().getInt("image"));
		// The root view in R.layout.mf must be a MyLinearLayout, or this cast throws
		// ClassCastException.
		MyLinearLayout root = (MyLinearLayout) l.findViewById(R.id.root);
		root.setScaleBoth(this.getArguments().getFloat("scale"));
		return l;
	}
}
