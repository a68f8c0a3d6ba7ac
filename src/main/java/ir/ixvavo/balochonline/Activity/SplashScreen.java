package ir.ixvavo.balochonline.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.ixvavo.balochonline.service.ServiceNotification;

public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ServiceNotification.class).putExtra("service", "start_check"));
    }
}
