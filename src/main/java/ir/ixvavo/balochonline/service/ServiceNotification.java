/*
 * Runs a sticky background service that polls a notification endpoint on a repeating timer and
 * posts system notifications when the server reports newer items than the locally saved ones. A
 * start command carrying a "service" extra turns polling on or off through a single shared
 * countdown timer. Each tick launches an AsyncTask that fetches a JSON array over HTTP off the
 * main thread, then, back on the main thread, compares the server's latest ids with ids kept in
 * ControlCenterDatabase. It raises one notification for regular posts and one for VIP messages,
 * then stores the new ids so each is announced once.
 */
package ir.ixvavo.balochonline.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import ir.ixvavo.balochonline.Activity.SplashScreen;
import ir.ixvavo.balochonline.MyApplication;
import ir.ixvavo.balochonline.R;
import ir.ixvavo.balochonline.control.ControlCenterDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNotification extends Service {

    /**
     * Shared polling timer; null means polling is off, and the start and stop branches below rely
     * on that to avoid running two timers at once.
     */
    CountDownTimer waitTimer_give_notifi;

    public IBinder onBind(Intent intent) {
        // No clients can bind, since null is always returned.
        onUnbind(intent);
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When the system restarts this sticky service it may pass a null intent; the resulting
        // exception lands in the catch, which starts polling anyway.
        try {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Expected values are "start_check" or "stop_chek"; any other string changes
                // nothing.
                String receivedString = intent.getStringExtra("service");

                config_start_and_stop_notifi_service(receivedString);

            }
        } catch (Exception e) {
            e.printStackTrace();
            config_start_and_stop_notifi_service("start_check");
        }
        // START_STICKY asks the system to recreate the service after it is killed, which then goes
        // through the catch path above.
        return START_STICKY;
    }


    private void config_start_and_stop_notifi_service(String receivedString) {

        // Only one timer is built: a second "start_check" while a timer exists is ignored.
        if (waitTimer_give_notifi == null && receivedString.equals("start_check")) {
            // A two-hour countdown with 90-second ticks gives about 80 polls per run (7,200,000 /
            // 90,000 = 80).
            waitTimer_give_notifi = new CountDownTimer(7200000, 90000) {
                public void onTick(long millisUntilFinished) {
                    new method_give_notifi(ServiceNotification.this).execute();
                }

                public void onFinish() {
                    // Restarting the same timer on finish makes the two-hour countdown repeat
                    // until "stop_chek" cancels it.
                    waitTimer_give_notifi.start();
                }
            }.start();
        }


        // Clearing the field after cancel lets a later "start_check" build a fresh timer.
        if (receivedString.equals("stop_chek")) {

            if (waitTimer_give_notifi != null) {
                waitTimer_give_notifi.cancel();
                waitTimer_give_notifi = null;
            }
        }
    }


    private class method_give_notifi extends AsyncTask<String, Void, String> {
        /**
         * Context used to reach the telephony service when comparing the device id.
         */
        public Context mcontext;

        public method_give_notifi(Context c) {
            mcontext = c;
        }


        /**
         * The varargs are ignored; the endpoint is fixed, and a failed request yields an empty
         * string that the JSON parse below rejects.
         */
        protected String doInBackground(String... urls) {
            return GET("http://notify-server.example/android_server/give_notifi.php");
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            Log.i("LOG", "result  :" + result);


            String manager;
            String last_id_notifi_post_string;
            String last_id_vip_notifi_string;
            String last_title_vip_notifi;
            String last_text_vip_notifi;


            JSONObject vorodi;
            JSONArray vorodis = null;

            try {

                // An empty or non-JSON result throws here and is only logged, so a failed poll
                // posts nothing and leaves the saved ids unchanged.
                vorodis = new JSONArray(result);

                if (vorodis.length() > 0) {
                    for (int i = 0; i < vorodis.length(); i++) {

                        vorodi = vorodis.getJSONObject(i);

                        // getString throws JSONException when a key is missing, which abandons the
                        // remaining array elements too.
                        last_id_notifi_post_string = vorodi.getString("last_id_notifi_post");
                        last_id_vip_notifi_string = vorodi.getString("last_id_vip_notifi");

                        last_title_vip_notifi = vorodi.getString("last_title_vip_notifi");
                        last_text_vip_notifi = vorodi.getString("last_text_vip_notifi");

                        manager = vorodi.getString("manager");


                        TelephonyManager telephonyManager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
                        String serial_goshi_naghashi = telephonyManager.getDeviceId();
                        // The device id is used as a regex, and find() means it only has to appear
                        // somewhere inside the "manager" string to set is_owner to true.
                        Pattern pattern = Pattern.compile("" + serial_goshi_naghashi);

                        if (pattern.matcher(manager).find()) {
                            ControlCenterDatabase.updata("is_owner", "true");
                        } else {
                            ControlCenterDatabase.updata("is_owner", "false");
                        }


                        Notification.Builder notifBuilder;

                        int last_id_notifi_post = 0;
                        // The server may send the literal text "null"; that case counts as id 0,
                        // so it can never exceed a saved id.
                        if (!last_id_notifi_post_string.equals("null")) {
                            last_id_notifi_post = Integer.parseInt(last_id_notifi_post_string);
                        }

                        int last_id_vip_notifi = 0;
                        if (!last_id_vip_notifi_string.equals("null")) {
                            last_id_vip_notifi = Integer.parseInt(last_id_vip_notifi_string);
                        }


                        int last_saved_notifi_post = 0;
                        // An empty stored value means nothing has been saved yet, so the baseline
                        // is 0 and any positive server id triggers a notification.
                        if (!(ControlCenterDatabase.read("last_saved_id_notifi_post").equals(""))) {
                            last_saved_notifi_post = Integer.parseInt(ControlCenterDatabase.read("last_saved_id_notifi_post"));
                        }


                        // Example: server id 15 with saved id 12 posts a notification saying 3 new
                        // items arrived and then stores 15, so the next poll stays silent until
                        // the id grows.
                        if (last_id_notifi_post > last_saved_notifi_post) {


                            Context context = ServiceNotification.this;

                            Intent notificationIntent = new Intent(context, SplashScreen.class);
                            // Tapping the notification opens SplashScreen; FLAG_UPDATE_CURRENT
                            // reuses the existing PendingIntent with request code 0 and replaces
                            // its extras.
                            PendingIntent contentIntent =
                                    PendingIntent.getActivity(context, 0, notificationIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);


                            notifBuilder =
                                    new Notification.Builder(context)
                                            .setContentIntent(contentIntent)
                                            .setSmallIcon(R.drawable.ic_info)
                                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                            .setTicker("پست جدید")
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true)
                                            .setContentTitle("بلوچ آنلاین")
                                            .setContentText((last_id_notifi_post - last_saved_notifi_post) + " مطلب جدید دریافت شد :) ")
                                            .setLights(Color.WHITE, 300, 1000);

                            // The application-wide manager is preferred, with a fresh lookup from
                            // the application context when it is null.
                            if (MyApplication.NOTIF_MGR != null) {
                                // Id 0 is shared by all post notifications, so a newer one
                                // replaces the previous one instead of stacking.
                                MyApplication.NOTIF_MGR.notify(0, notifBuilder.getNotification());
                            } else {
                                NotificationManager NOTIF_MGR = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                NOTIF_MGR.notify(0, notifBuilder.getNotification());
                            }

                            // The id is saved only after notify, so a new post is announced
                            // exactly once per increase.
                            ControlCenterDatabase.updata("last_saved_id_notifi_post", last_id_notifi_post + "");
                        }


                        int last_saved_notifi_vip = 0;
                        if (!(ControlCenterDatabase.read("last_saved_id_vip_notifi").equals(""))) {
                            last_saved_notifi_vip = Integer.parseInt(ControlCenterDatabase.read("last_saved_id_vip_notifi"));
                        }

                        // VIP messages use their own saved id, independent of the post counter,
                        // and show the server's title and text directly.
                        if (last_id_vip_notifi > last_saved_notifi_vip) {

                            Intent notificationIntent = new Intent(ServiceNotification.this, SplashScreen.class);
                            PendingIntent contentIntent =
                                    PendingIntent.getActivity(ServiceNotification.this, 0, notificationIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);


                            notifBuilder =
                                    new Notification.Builder(ServiceNotification.this)
                                            .setContentIntent(contentIntent)
                                            .setSmallIcon(R.drawable.ic_info)
                                            .setLargeIcon(BitmapFactory.decodeResource(ServiceNotification.this.getResources(), R.mipmap.ic_launcher))
                                            .setTicker("بلوچ آنلاین")
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true)
                                            .setContentTitle(last_title_vip_notifi + "")
                                            .setContentText(last_text_vip_notifi + "")
                                            .setLights(Color.WHITE, 300, 1000);


                            if (MyApplication.NOTIF_MGR != null) {
                                // Id 1 keeps the VIP notification separate from the post
                                // notification, which uses id 0.
                                MyApplication.NOTIF_MGR.notify(1, notifBuilder.getNotification());
                            } else {
                                NotificationManager NOTIF_MGR = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                NOTIF_MGR.notify(1, notifBuilder.getNotification());
                            }

                            // Storing the VIP id stops the same message from being shown again on
                            // later ticks.
                            ControlCenterDatabase.updata("last_saved_id_vip_notifi", last_id_vip_notifi + "");


                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // this is where the data is retrieved
        public String GET(String url) {
            InputStream inputStream = null;
            // Starts empty so any exception during the request makes the method return "", which
            // the JSON parse treats as a failed poll.
            String result = "";
            try {

                // create HttpClient
                HttpClient httpclient = new DefaultHttpClient();

                // make GET request to the given URL
                HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

                // receive response as inputStream
                inputStream = httpResponse.getEntity().getContent();

                // convert inputstream to string
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

            } catch (Exception e) {
                // Network and I/O errors are only logged; the caller sees an empty string.
                Log.d("InputStream", "" + e.getLocalizedMessage());
            }

            return result;
        }


        // convert inputstream to string
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            // Lines are joined without separators, which suits the single JSON payload but drops
            // any line breaks inside it.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            // The stream is closed only on the normal path; a read error propagates to GET, which
            // logs it and returns "".
            inputStream.close();
            return result;

        }


    }
}
