package com.zalrerex.citycop.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;

/**
 * Sends the invitation SMS to the contacts picked in Contact_List. The "num" and "name" extras are
 * the selection's toString, e.g. "[5551234, 5559876]" and "[Ann, Bob]".
 */
public class sendSMS extends Activity {

	String[] numbers = new String[0];
	EditText etMessage;
	HelperOperation ho;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.send_sms);

		ho = new HelperOperation();
		ho.setBlueBar(this, R.string.my_contacts, R.drawable.d_my_contacts,
				(ViewGroup) findViewById(R.id.container));

		String num = getIntent().getStringExtra("num");
		String name = getIntent().getStringExtra("name");

		// The brackets go and ", " separates the numbers. "[]" means nothing was picked.
		if (num.length() > 2) {
			numbers = num.substring(1, num.length() - 1).split(", ");
		}
		((TextView) findViewById(R.id.tvNames)).setText(name.substring(1, name.length() - 1));

		etMessage = (EditText) findViewById(R.id.etMessage);
		etMessage.setText(getResources().getString(R.string.share_download));
	}

	public void sendClick(View v) {

		// Code 1 is answered in onRequestPermissionsResult, which sends once granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1);
		} else {
			enviar();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			enviar();
		}
	}

	// One SMS per number, then back to the contact list.
	void enviar() {
		SmsManager sms = SmsManager.getDefault();
		String text = etMessage.getText().toString();

		for (String number : numbers) {
			sms.sendTextMessage(number, null, text, null, null);
		}
		finish();
	}

	public void cancelClick(View v) {

		finish();
	}
}
