/*
 * Fetches and posts comments for an item named by an id and a model string, using background
 * AsyncTasks against an HTTP server. giveCommentMethood starts a GET; its JSON array becomes
 * ObjectComment rows, which are set as the adapter of the given ListView. sendCommentMethood posts
 * the EditText text with the stored user name, profile image and device ID, then reports the
 * outcome in a toast. Both calls store the context and views in instance fields that the tasks
 * read later, so a second call on the same instance before the first task ends replaces what the
 * first will use.
 */
package ir.ixvavo.balochonline.control;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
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

import ir.ixvavo.balochonline.Adapter.ArrayAdapterComment;
import ir.ixvavo.balochonline.Item.ObjectComment;
import ir.ixvavo.balochonline.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlCenterComment {
    public Context mcontext;
    public String text_comment_vasete;
    public ListView list_comment;
    public EditText textcomment;
    /**
     * The id and model become the task's two parameters; the "" prefix turns a null into the text
     * "null".
     */
    public void giveCommentMethood(String id , String model  ,Context mcontext ,ListView ListComment){
    this.mcontext = mcontext;
        this.list_comment = ListComment;
        method_give_comment my_method = new method_give_comment();
        my_method.execute(""+id ,""+model);

    }
    public void sendCommentMethood( String id , String model  ,Context mcontext  ,EditText textcomment){
        this.mcontext=mcontext;
this.textcomment = textcomment;


        // The text is copied here on the calling thread because the background step must not touch
        // the view; later edits to the field do not change what is sent.
        this.text_comment_vasete=textcomment.getText().toString();
        method_send_comment my_method = new method_send_comment();
        my_method.execute(""+id , ""+model);

    }
    private class method_send_comment extends AsyncTask<String, Void, Void> {
        /**
         * Set only after the request completes without an exception; onPostExecute reads it to
         * pick the toast.
         */
        boolean sent = false;





        @Override
        protected Void doInBackground(String... urls) {

            // Nothing is posted when no user_name is stored or the text is empty; sent then stays
            // false and onPostExecute tells which case applied.
            if(!ControlCenterDatabase.read("user_name").equals("")  && !text_comment_vasete.equals("")){

                try
                { TelephonyManager mTelephonyMngr = (TelephonyManager)
                        mcontext.getSystemService(Context.TELEPHONY_SERVICE);
                    String serial_goshi_naghashi = mTelephonyMngr.getDeviceId();
                    HttpClient httpclient = new DefaultHttpClient();


                    HttpPost httppost = new HttpPost("http://app-server.example/android_server/send_comment.php");

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);


                    nameValuePairs.add(new BasicNameValuePair("user_serial", "" + serial_goshi_naghashi));
                    nameValuePairs.add(new BasicNameValuePair("name", "" + ControlCenterDatabase.read("user_name") ));
                    nameValuePairs.add(new BasicNameValuePair("image_profile", "" + ControlCenterDatabase.read("last_profile_image_user") ));

                    // urls[0] is the id and urls[1] the model, in the order sendCommentMethood
                    // passes them.
                    nameValuePairs.add(new BasicNameValuePair("post_id", "" + urls[0] ));
                    nameValuePairs.add(new BasicNameValuePair("comment_text", "" + text_comment_vasete ));

                    nameValuePairs.add(new BasicNameValuePair("post_model", "" + urls[1]));


                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    // The response body is not read; any response that arrives without an
                    // exception, whatever its status code, counts as sent.
                    response.getEntity();
                    sent = true;
                    Log.i("LOG", "HTTP: OK");



                } catch (Exception e) {
                    Log.i("LOG", "Error in http connection " + e.toString());
                }

            }





            return  null;




        }


        @Override
        protected void onPostExecute(Void aVoid) {



            // The user_name check comes first, so a missing name shows the sign-up toast even when
            // the text is also empty; the field is cleared only on success.
            if(!ControlCenterDatabase.read("user_name").equals("") ){


                if(text_comment_vasete.equals("")){
                    Toast.makeText(mcontext,"بخش های خالی را تکمیل کنید ",Toast.LENGTH_LONG).show();
                }else if(!sent){
                    Toast.makeText(mcontext, " ارسال نشد ",Toast.LENGTH_LONG).show();
                }else{

                    Toast.makeText(mcontext, " ارسال شد ",Toast.LENGTH_LONG).show();


                    textcomment.setText("");

                }
            }else{
                Toast.makeText(mcontext, "وارد بخش ثبت نام شوید \n و اسم نمایشی و پروفایل برای خود انتخاب کنید",Toast.LENGTH_LONG).show();
            }

        }

    }

    private class method_give_comment extends AsyncTask<String, Void, String> {





        @Override
        protected String doInBackground(String... urls) {

            Log.i("LOG" , "method_give_comment : id ="+urls[0] + "model= "+urls[1]);

            // Only the stored value "true" selects owner=true; a missing is_owner key reads as ""
            // and falls to owner=false.
            if(ControlCenterDatabase.read("is_owner").equals("true")){
                return GET("http://app-server.example/android_server/give_comment.php?id="+urls[0] + "&model="+urls[1] +"&owner=true") ;
            }else{
                return GET("http://app-server.example/android_server/give_comment.php?id="+urls[0] + "&model="+urls[1]+"&owner=false") ;
            }

        }

        protected void onPostExecute(String result) {
         Log.i("LOG" , "result  :" + result);
            ArrayAdapterComment  arrayAdapter_comment;


            try {
               // A body that is not a JSON array, such as the "" or "Did not work!" that GET can
               // return, throws here and is only logged, leaving the list untouched.
               JSONArray  vorodis = new JSONArray(result);

                if (vorodis.length() > 0) {
                    ObjectComment   all_post[] = new ObjectComment[vorodis.length()];

                    for (int i = 0; i < vorodis.length(); i++) {
                        JSONObject json_data = vorodis.getJSONObject(i);
                        String comment_id  = json_data.getString("comment_id");
                        String name = json_data.getString("name");
                        String comment_text = json_data.getString("comment_text");
                        String image_profile = json_data.getString("image_profile");
                        String state = json_data.getString("state");

                        // The array index becomes itemId, so rows are numbered 0 to n-1 in server
                        // order.
                        all_post[i] =
                                new ObjectComment(i, "" + comment_id, "" + name, "" + comment_text,
                                        "" + image_profile  ,"" +state  );



                    }
                    arrayAdapter_comment = new ArrayAdapterComment(mcontext, R.layout.item_comment, all_post);



                    list_comment.setAdapter(arrayAdapter_comment);



                }else{

                    // An empty array shows a toast and keeps whatever adapter the list already
                    // had.
                    Toast.makeText(mcontext, "هیچ نظری وجود ندارد" , Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }




        }

        /**
         * Returns the response body, "" if the request throws, or "Did not work!" if the entity
         * has no content stream.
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

            // readLine drops line endings, so a body of lines a and b comes back as "ab"; JSON
            // still parses because newlines there are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
            inputStream.close();
            return result;
        }
    }
}
