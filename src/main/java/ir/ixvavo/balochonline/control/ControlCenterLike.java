/*
 * Loads an item's like count from the server and wires a like button. giveLike stores the views,
 * context, id and model in fields. method_give_like then fetches a JSON array, counts the hearts
 * in its like_num text, and checks whether this device's ID appears there to choose a liked or
 * not-liked look. In the not-liked case, a click updates the views at once and starts
 * method_send_like, which posts the like and, on failure, rolls back the count, colors, image and
 * listener. The id and model are read from the fields at click time, so a later giveLike on the
 * same instance changes what a click sends.
 */
package ir.ixvavo.balochonline.control;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import ir.ixvavo.balochonline.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlCenterLike {
    public Context mcontext;
    public ImageView image_like;
    public TextView text_like;
    public String id;
    public String model;

public void giveLike(String id , String model  ,Context mcontext , ImageView image_like, TextView text_like){
    this.image_like = image_like ;
    this.text_like = text_like;
    this.mcontext = mcontext;
    this.id = id;
    this.model = model;


    // A new task is made per call, since an AsyncTask instance can be executed only once.
    method_give_like my_method = new method_give_like();
    my_method.execute(""+id, "" + model);

}
    private class method_send_like extends AsyncTask<String, Void, Void> {
        /**
         * True only when the POST finishes without throwing; onPostExecute uses it to keep or undo
         * the update the click already made.
         */
        boolean sent = false;
        /**
         * Set by the click handler to itself before execute, so a failed send can reattach the
         * same handler and let the user retry.
         */
        View.OnClickListener like_click;





        @Override
        protected Void doInBackground(String... urls) {


            try
            { TelephonyManager mTelephonyMngr = (TelephonyManager)
                    mcontext.getSystemService(Context.TELEPHONY_SERVICE);
                // The device ID is sent as user_serial, the same value method_give_like searches
                // for in like_num to decide whether this device has liked.
                String serial_goshi_naghashi = mTelephonyMngr.getDeviceId();
                HttpClient httpclient = new DefaultHttpClient();


                HttpPost httppost = new HttpPost("http://app-server.example/android_server/send_like.php");

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);


                nameValuePairs.add(new BasicNameValuePair("user_serial", "" + serial_goshi_naghashi));
                nameValuePairs.add(new BasicNameValuePair("id", "" + urls[0] ));

                nameValuePairs.add(new BasicNameValuePair("model", "" + urls[1] ));


                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                // The body is ignored; any response received without an exception counts as sent.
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
            if (!sent) {
                // Undoes the click's +1, e.g. a shown 5 goes back to 4, then restores the red
                // text, the not-liked image and the saved listener.
                text_like.setText("" + (Integer.parseInt(text_like.getText().toString()) - 1));
                text_like.setTextColor(Color.parseColor("#d12929"));
                image_like.setImageResource(R.drawable.dont_other_like);
                image_like.setOnClickListener(like_click);
                Toast.makeText(mcontext, "ارسال نشد", Toast.LENGTH_LONG).show();
                return;
            }
            // The click already set the liked image and removed the listener, so only the color is
            // set again and further clicks do nothing.
            text_like.setTextColor(Color.parseColor("#ffffff"));

            Toast.makeText(mcontext, "ممنون بابت ابراز علاقمندی :) ",Toast.LENGTH_LONG).show();

        }

    }
    private class method_give_like extends AsyncTask<String, Void, String> {





        @Override
        protected String doInBackground(String... urls) {

            Log.i("LOG" , "method_give_like : id ="+urls[0] + "model= "+urls[1]);


                return GET("http://app-server.example/android_server/give_like.php?id="+urls[0] + "&model="+urls[1]) ;



        }

        protected void onPostExecute(String result) {
            Log.i("LOG" , "result  :" + result);


            try {
                JSONArray  vorodis = new JSONArray(result);

                // An empty array, or a body that fails to parse, leaves the views as they were.
                if (vorodis.length() > 0) {


                    // Every element writes to the same views, so with several elements the last
                    // one decides what is shown.
                    for (int i = 0; i < vorodis.length(); i++) {



                        JSONObject json_data = vorodis.getJSONObject(i);
                        String like_num  = json_data.getString("like_num");



                        // each heart in like_num stands for one like
                        int num_like=0;
                        Pattern p = Pattern.compile("♥");
                        Matcher m = p.matcher(like_num);

                        // For like_num "♥a♥b" the loop finds two matches, so the text shows 2;
                        // other characters are ignored.
                        while (m.find()) {
                            num_like++;
                        }
                        text_like.setText(""+num_like);

                        TelephonyManager mTelephonyMngr = (TelephonyManager)
                                mcontext.getSystemService(Context.TELEPHONY_SERVICE);
                        String serial_goshi_naghashi = mTelephonyMngr.getDeviceId();





                        // The device ID is compiled as a regular expression and searched anywhere
                        // in like_num; a match means this device already liked. A null ID becomes
                        // the pattern "null".
                        p = Pattern.compile(""+serial_goshi_naghashi);
                        m = p.matcher(like_num);

                        if(m.find()){

                            text_like.setTextColor(Color.parseColor("#ffffff"));

                            image_like.setImageResource(R.drawable.other_like);
                            // Already liked: clicks only show a toast and send nothing.
                            image_like.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {



                                            Toast.makeText(mcontext, "شما قبلن این نوشته را پسندیده اید :)",Toast.LENGTH_LONG).show();


                                        }
                                    }
                            );

                        }else{

                            image_like.setImageResource(R.drawable.dont_other_like);
text_like.setTextColor(Color.parseColor("#d12929"));



                            image_like.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // If the shown text is not a number, parsing fails and
                                            // the count is set to 0 rather than incremented.
                                            int num=0;
                                            try{
                                            num =Integer.parseInt( text_like.getText().toString())+1;
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            text_like.setText(""+num);
                                            text_like.setTextColor(Color.parseColor("#ffffff"));
                                            image_like.setImageResource(R.drawable.other_like);
                                            // Removing the listener blocks repeated clicks while
                                            // the request runs; method_send_like puts it back only
                                            // on failure.
                                            image_like.setOnClickListener(null);

                                            method_send_like my_method = new method_send_like();
                                            my_method.like_click = this;
                                            my_method.execute(""+id,""+model);


                                        }
                                    }
                            );


                        }






                    }


                }











            } catch (JSONException e) {
                e.printStackTrace();
            }




        }

        /**
         * Same as the comment fetch: it returns the body with line endings removed, "" on
         * exception, or "Did not work!" when there is no content stream.
         */
        public String GET(String	url){
            String result = "";

            try {

                HttpClient httpclient = new DefaultHttpClient();


                HttpResponse response = httpclient.execute(new HttpGet(url));
                HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();


                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else {
                    result = "Did not work!";
                }

            } catch (Exception e) {
                Log.d("InputStream", "" + e.getLocalizedMessage());
            }

            return result;
        }

        private String convertInputStreamToString(InputStream inputStream) throws IOException {


            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));

            String result = "";
            String line = "";

            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
            inputStream.close();
            return result;
        }
    }
}
