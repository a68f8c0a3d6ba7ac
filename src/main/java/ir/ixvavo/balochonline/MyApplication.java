package ir.ixvavo.balochonline;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MyApplication extends Application {
    public static SQLiteDatabase save_database;
    public static NotificationManager NOTIF_MGR;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        NOTIF_MGR = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        save_database = openOrCreateDatabase("save_database", Context.MODE_PRIVATE, null);
        save_database.execSQL("CREATE TABLE IF NOT EXISTS save_data (key TEXT, value TEXT, other TEXT)");
    }

    public static Context getContext() {
        return context;
    }
}
