/*
 * Binds a list of contact maps (keys "name", "number", "contactID") to rows of the
 * contact_list_item layout. Each row shows the name and number, the contact's stored photo read
 * through the content resolver, and a selection icon. The icon is visible only when the number is
 * a key in Contact_List.listSelected. setContent must be called before any row is drawn, because
 * getView queries photos through that resolver.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts.Photo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerex.citycop.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {
	/**
	 * Static and reassigned on every getView call, so it only ever points at the icon of the row
	 * bound most recently.
	 */
	public static ImageView selected;

	Activity activity;
	TextView txtName;
	TextView txtNumber;
	ImageView photo;
	TextView txtThird;
	TextView txtFourth;
	public ContentResolver content;
	public ArrayList<HashMap<String, String>> list;

	public ListViewAdapter(Activity activity,
			ArrayList<HashMap<String, String>> list) {
		super();
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		if (convertView == null)
			convertView = inflater.inflate(R.layout.contact_list_item, null);
		selected  =  (ImageView)convertView.findViewById(R.id.selectIcon);
		txtName = (TextView) convertView.findViewById(R.id.name);
		txtNumber = (TextView) convertView.findViewById(R.id.number);
		photo = (ImageView) convertView.findViewById(R.id.photo_contact);

		HashMap<String, String> map = list.get(position);
		txtName.setText(map.get("name"));
		txtNumber.setText(map.get("number"));
		// contactID must parse as a long; a missing or non-numeric value throws
		// NumberFormatException while the row is being drawn.
		Long id = new Long(map.get("contactID"));
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		uri = Uri.withAppendedPath(uri, Photo.CONTENT_DIRECTORY);
		// Reads the PHOTO blob from the contact's photo subdirectory; a null content resolver here
		// throws NullPointerException.
		Cursor cursor = content.query(uri, new String[] { Photo.PHOTO },
				null, null, null);
		 // Tracks whether a photo was set, so that a recycled convertView never keeps the previous
		 // contact's picture when this contact has no cursor, no row or a null blob.
		 boolean hasImg = false;
		if (cursor != null && cursor.moveToFirst()) {
			byte[] data = cursor.getBlob(0);
			if (data != null) {
				hasImg = true;
				InputStream inputStream = new ByteArrayInputStream(data);// need to pass byte[] as parameter to get Stream
				Bitmap b = BitmapFactory.decodeStream(inputStream);
				photo.setImageBitmap(b);
			}
		}

		if(!hasImg)
		{
			photo.setImageResource(R.drawable.office_icon);
		}
		
		// Visibility is set in both branches because reused row views still carry the state of the
		// row they last showed.
		if(Contact_List.listSelected.containsKey(map.get("number")))
				selected.setVisibility(View.VISIBLE);
			else
				selected.setVisibility(View.GONE);
		

		// The cursor is closed only after its blob has been copied out and decoded.
		if (cursor != null)
			cursor.close();
		return convertView;
	}

	public ContentResolver getContent() {
		return content;
	}

	public void setContent(ContentResolver content) {
		this.content = content;
	}
}
