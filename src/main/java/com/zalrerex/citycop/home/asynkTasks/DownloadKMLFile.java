/*
 * Downloads the KML file at the URL given at construction on a background thread and hands the
 * bytes, or null, to Home on the main thread. doInBackground reads the whole stream into memory in
 * 64 KB chunks. onPostExecute first records in Home.lastkml whether this is the final file, then
 * always calls Home.drawKmlLayer, so the drawing side must accept null when the host is unknown or
 * the read fails.
 */
package com.zalrerex.citycop.home.asynkTasks;

import android.os.AsyncTask;

import com.zalrerex.citycop.home.Home;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Clase asynck para descargar archivos KML
 */
public class DownloadKMLFile extends AsyncTask<String,Void,byte[]> {
    private final String mUrl; // url del kml
    private final boolean mLast; // si es el último archivo kml
    public DownloadKMLFile(String url,boolean last){
        this.mUrl=url;
        this.mLast=last;
    }
    @Override
    protected  byte[] doInBackground(String... urls){
        try {
            URL url = new URL(this.mUrl);

            // is stays null when the host cannot be resolved, which leads to the null-return
            // branch instead of an exception.
            InputStream is = null;
            try {
                is = url.openStream();

            } catch (UnknownHostException e) {
                System.out.println("THIS URL IS NOT VALID");
            }
            if(is!=null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 64];
                int read;

                // read returns -1 only at end of stream; each chunk is copied with its real
                // length, so a short last read adds no padding.
                while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, read);
                }

                baos.flush();
                is.close();

                return baos.toByteArray();
            }else{
                return null;
            }

    }catch(IOException e) {
        System.err.println("An IOException was caught! - no kml file with url " + mUrl);
        return null;
    }
    }

    @Override
    protected void onPostExecute(byte[]kml){
        // Set before drawKmlLayer so that call sees whether this download is the last one.
        Home.lastkml = mLast;
        if(kml!=null){
            System.out.println("success download kml with url " + mUrl);

        }
        Home.drawKmlLayer(kml);

    }
}
