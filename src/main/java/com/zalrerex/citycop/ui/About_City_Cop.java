/*
 * Shows the About screen with the shared action bar and blue title bar. It swaps in a fixed
 * description text when the stored language choice is 3. It registers itself in two static fields,
 * its own and Home.act_chat, and forwards action bar taps to HelperOperation tagged "about".
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;

public class About_City_Cop extends Activity {
    public static Activity about;
    HelperOperation ho;
    TextView desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_city_cop);
        about = this;
        Home.act_chat = this;
        ho = new HelperOperation();
        ho.setUpActionBar(this, 1);
        ho.setBlueBar(this, R.string.about_citycop, R.drawable.t_about_citycop_icon, (ViewGroup) findViewById(R.id.container));

        desc = (TextView)findViewById(R.id.desc);
        SharedPreferences pref = this.getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        // When the key is unset, the default 2 is used, which keeps the layout's own text.
        int lan_check = pref.getInt("language_check", 2);


        // Only the value 3 replaces the text; any other value leaves the description from the
        // layout.
        if(lan_check == 3){
            String msg= "CityCop \ufffd \ufffd uma aplica\ufffd\ufffdo de GPS rel\ufffdgio social ou comunit\ufffdrio que lhe permitem combater o crime e proteger a si e seus vizinhos. Junte-se esfor\ufffdos com outros usu\ufffdrios para evitar roubos e outro tipo de crime para proteger o nosso modo de vida. \n\n nCom CityCop \ufffd voc\ufffd pode denunci\ufffd- ativamente crimes na sua comunidade e receber alertas de outros usu\ufffdrios que est\ufffdo fazendo o mesmo . \n\n Escolha sua zona de alerta no mapa e de receber as informa\ufffd\ufffdes do que est\ufffd acontecendo l\ufffd, em relatime ! \n\n\n's sobre dar e receber de volta , dentro de sua comunidade . Junte-se a milh\ufffdes de usu\ufffdrios do sistema operacional nesta causa e ser uma parte de CityCop \ufffd \n\n nOutsmarting crime Together.";
            desc.setText(msg);
        }
    }
    // Handles Cancel(X) click of About_City_Cop page
    public void cancelClick(View v){
        this.finish();
    }

    public void clickActionBar(View v) {
        ho.clickActionBar(this.getSharedPreferences("CityCop",
                Context.MODE_PRIVATE), this, v.getId(), "about");
    }

    /**
     * Opens the terms screen on top of this one without finishing it.
     */
    public void onClickTOS(View view) {
        Intent i = new Intent(this, TermsAndConditions.class);
        startActivity(i);
    }
}
