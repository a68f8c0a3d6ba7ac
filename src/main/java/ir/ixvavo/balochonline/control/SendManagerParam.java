/*
 * Sends one management request to the server. Constructing the object stores model, action, three
 * values and the context, then at once starts method_send_manager, so no further call is needed.
 * The task posts these with the device ID as user_serial and shows one toast saying whether the
 * request went through.
 */
package ir.ixvavo.balochonline.control;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class SendManagerParam {
    public Context mcontext;
    /**
     * The task reads the values from its execute parameters, not from these fields; only mcontext
     * is read later.
     */
    public String value_1,value_2,value_3,model,action;




    public SendManagerParam(String model, String action, String value_1, String value_2, String value_3,Context mcontext) {

        this.model = model;
        this.action = action;
        this.value_1 = value_1;
        this.value_2 = value_2;
        this.value_3 = value_3;
        this.mcontext = mcontext;
        method_send_manager my_method = new method_send_manager();
        // Order matters: doInBackground reads urls[0] as model, urls[1] as action and urls[2] to
        // urls[4] as the three values; a null value is sent as the text "null".
        my_method.execute(""+model, "" + action,""+value_1,""+value_2,""+value_3);


    }

    private class method_send_manager extends AsyncTask<String, Void, Void> {
        /**
         * True only if the POST completes without an exception; the HTTP status is not checked.
         */
        boolean sent = false;
        @Override
        protected Void doInBackground(String... urls) {
            try
            { TelephonyManager mTelephonyMngr = (TelephonyManager)
                    mcontext.getSystemService(Context.TELEPHONY_SERVICE);
                String serial_goshi_naghashi = mTelephonyMngr.getDeviceId();
                HttpClient httpclient = new DefaultHttpClient();


                HttpPost httppost = new HttpPost("http://app-server.example/android_server/manage.php");

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);


                nameValuePairs.add(new BasicNameValuePair("user_serial", "" + serial_goshi_naghashi));
                nameValuePairs.add(new BasicNameValuePair("model", "" + urls[0] ));
                nameValuePairs.add(new BasicNameValuePair("action", "" + urls[1] ));

                nameValuePairs.add(new BasicNameValuePair("value_1", "" + urls[2] ));
                nameValuePairs.add(new BasicNameValuePair("value_2", "" + urls[3] ));
                nameValuePairs.add(new BasicNameValuePair("value_3", "" + urls[4] ));


                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                response.getEntity();
                sent = true;
                Log.i("LOG", "HTTP: OK");


            } catch (Exception e) {
                Log.i("LOG", "Error in http connection " + e.toString());
            }

            return  null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            // A single toast reports the outcome: one text when sent is true, another when an
            // exception stopped the request.
            Toast.makeText(mcontext,sent ? "انجام شد :)" : "انجام نشد",Toast.LENGTH_LONG).show();
        }

    }

}
