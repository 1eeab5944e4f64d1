/*
 * Lists the device's phone contacts sorted by display name and lets the user toggle rows,
 * collecting the selected number-to-name pairs in the static listSelected map. onCreate reads the
 * contacts provider once into list, which backs both ListViewAdapter and the click handler, so a
 * row position indexes list directly. sendSMS passes the selection to the sendSMS activity as the
 * string forms of the map's keys and values.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;

import java.util.ArrayList;
import java.util.HashMap;

public class Contact_List extends Activity
{
	
	/**
	 * Each row map holds the keys "name", "number" (with whitespace removed) and "contactID".
	 */
	private ArrayList<HashMap<String, String>> list;
    private ListView mContactsList;
    /**
     * Static and emptied on every onCreate; keyed by number, so two rows sharing a number leave
     * only one entry.
     */
    public static HashMap<String, String> listSelected;

    HelperOperation ho;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.contact_list_view);
		
		mContactsList = (ListView) findViewById(R.id.listcontact);

		ho = new HelperOperation();
		ho.setBlueBar(this, R.string.my_contacts , R.drawable.d_my_contacts,
				(ViewGroup) findViewById(R.id.container));

    	Cursor phones = getContentResolver().query(
    			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
    			null, null, "display_name ASC");
    	


    	list = new ArrayList<HashMap<String, String>>();
    	
    	HashMap<String, String> hm;
    	// Each number is compared with the one before it, so only consecutive rows with the same
    	// number (whitespace stripped, case ignored) collapse; "555 12" followed by "55512" yields
    	// one row.
    	String lastNumber = "";

		listSelected = new HashMap<String, String>();
    	
    	while (phones.moveToNext())
    	{
    		hm = new HashMap<String, String>();

    	    String phoneNumber = phones.getString(phones
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s+", "");
    	    
    	    if(!lastNumber.equalsIgnoreCase(phoneNumber))
    	    {
		    	hm.put("name", phones.getString(phones.getColumnIndex(
		    			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
		    	hm.put("number", phoneNumber);
		    	hm.put("contactID", phones.getString(phones.getColumnIndex(
		    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
		    	
		    	list.add(hm);
		    	
		    	lastNumber = phoneNumber;
    	    }
    	}

    	ListViewAdapter objAdapter = new ListViewAdapter(this, list);
    	objAdapter.setContent(getContentResolver());
    	
    	mContactsList.setAdapter(objAdapter);

		mContactsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

					HashMap<String, String> item = list.get(position);
					ImageView selectIcon = (ImageView)view.findViewById(R.id.selectIcon);

					// The check icon's visibility serves as the row's selection state, and each
					// tap flips it and the map entry together.
					if(selectIcon.getVisibility() == View.VISIBLE){
						selectIcon.setVisibility(View.INVISIBLE);
						listSelected.remove(item.get("number"));
					}else{
						selectIcon.setVisibility(View.VISIBLE);
						listSelected.put(item.get("number"), item.get("name"));
					}
			}
		});
    	
    	// Closing the cursor here leaves the adapter intact, because it was built from the copied
    	// list rather than from the cursor.
    	phones.close();
    }

	public void sendSMS(View v){

		Intent intent = new Intent(Contact_List.this, sendSMS.class);
		// The values are sent in the string form of the collections; a single selection of 5551234
		// named Ana gives "[5551234]" and "[Ana]".
		intent.putExtra("num", listSelected.keySet().toString());
		intent.putExtra("name", listSelected.values().toString());
		startActivity(intent);
	}

	public void cancelClick(View v) {

		finish();
	}
	
}
