package ir.ixvavo.balochonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.ixvavo.balochonline.Activity.SplashScreen;
import ir.ixvavo.balochonline.Adapter.ArrayAdapterComment;
import ir.ixvavo.balochonline.control.ControlCenterComment;
import ir.ixvavo.balochonline.control.ControlCenterDatabase;
import ir.ixvavo.balochonline.control.ControlCenterLike;
import ir.ixvavo.balochonline.control.SendManagerParam;
import ir.ixvavo.balochonline.service.ServiceNotification;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Runs with the stand-in in stubs/ started by the README's test command, which reads
// give_notifi.php's answers from target/give_notifi.properties and prints to target/stand-in.log.
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    static final String SERIAL = "serial-" + System.nanoTime();
    Application app;
    String post = "" + System.nanoTime();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(SERIAL);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensDatabaseAndStartsNewsService() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(0, MyApplication.save_database.rawQuery("SELECT key, value, other FROM save_data", null).getCount());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceNotification.class.getName(), started.getComponent().getClassName());
        assertEquals("start_check", started.getStringExtra("service"));
    }

    @Test
    public void settingKeepsLatestValueByKey() {
        ControlCenterDatabase.updata("user_name", "first");
        ControlCenterDatabase.updata("user_name", "second");
        assertEquals("second", ControlCenterDatabase.read("user_name"));
        assertEquals("", ControlCenterDatabase.read("unknown"));
        ControlCenterDatabase.delet("user_name");
        assertEquals("", ControlCenterDatabase.read("user_name"));
    }

    @Test
    public void sentCommentIsListed() {
        ControlCenterDatabase.updata("user_name", "Dad");
        EditText field = new EditText(app);
        field.setText("سلام");
        assertEquals(" ارسال شد ", sendComment(field));
        assertEquals("", field.getText().toString());

        ListView list = listComments();
        ArrayAdapterComment adapter = (ArrayAdapterComment) list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Dad", ((TextView) row.findViewById(R.id.auther)).getText().toString());
        assertEquals("سلام", ((TextView) row.findViewById(R.id.text_comment)).getText().toString());
    }

    @Test
    public void commentWithoutNameTextOrDeviceIdIsNotSent() {
        EditText field = new EditText(app);
        field.setText("text");
        assertTrue(sendComment(field).startsWith("وارد بخش ثبت نام شوید"));

        ControlCenterDatabase.updata("user_name", "Dad");
        field.setText("");
        assertEquals("بخش های خالی را تکمیل کنید ", sendComment(field));

        field.setText("text");
        denyDeviceId();
        assertEquals(" ارسال نشد ", sendComment(field));
        assertEquals("text", field.getText().toString());

        ListView list = listComments();
        assertNull(list.getAdapter());
        assertEquals("هیچ نظری وجود ندارد", ShadowToast.getTextOfLatestToast());
    }

    String sendComment(EditText field) {
        new ControlCenterComment().sendCommentMethood(post, "news", app, field);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    ListView listComments() {
        ListView list = new ListView(app);
        new ControlCenterComment().giveCommentMethood(post, "news", app, list);
        idle();
        return list;
    }

    @Test
    public void likeIsSentOnceAndCounted() {
        giveLikeAndClick("0", R.drawable.dont_other_like, "1", "ممنون بابت ابراز علاقمندی :) ");
        giveLikeAndClick("1", R.drawable.other_like, "1", "شما قبلن این نوشته را پسندیده اید :)");
    }

    void giveLikeAndClick(String hearts, int image, String heartsAfterClick, String toast) {
        ImageView imageView = new ImageView(app);
        TextView count = new TextView(app);
        new ControlCenterLike().giveLike(post, "news", app, imageView, count);
        idle();
        assertEquals(hearts, count.getText().toString());
        assertEquals(image, shadowOf(imageView.getDrawable()).getCreatedFromResId());
        imageView.performClick();
        imageView.performClick();
        idle();
        assertEquals(heartsAfterClick, count.getText().toString());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void managerCommandReachesServer() throws Exception {
        new SendManagerParam("news", "delete", post, "b", "c", app);
        idle();
        assertEquals("انجام شد :)", ShadowToast.getTextOfLatestToast());
        String sent = "{user_serial=" + SERIAL + ", model=news, action=delete, value_1=" + post + ", value_2=b, value_3=c}";
        assertTrue(Files.readString(Path.of("target/stand-in.log")).contains("POST manage.php " + sent));

        denyDeviceId();
        new SendManagerParam("news", "delete", post, "b", "c", app);
        idle();
        assertEquals("انجام نشد", ShadowToast.getTextOfLatestToast());
    }

    // the device id can't be read, so a send fails before it reaches the server
    void denyDeviceId() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
    }

    static void serve(String notifi) throws Exception {
        Files.writeString(Path.of("target/give_notifi.properties"), notifi, StandardCharsets.UTF_8);
    }

    @Test
    public void newsPollsPostNotificationsUntilStopped() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        ServiceController<ServiceNotification> controller =
                Robolectric.buildService(ServiceNotification.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setDeviceId(SERIAL);
        serve("manager=a," + SERIAL);
        controller.startCommand(0, 1);
        idle();
        assertEquals("true", ControlCenterDatabase.read("is_owner"));
        assertEquals(0, shown().size());

        serve("last_id_notifi_post=3\nmanager=a");
        nextPoll();
        assertEquals("false", ControlCenterDatabase.read("is_owner"));
        assertEquals("3 مطلب جدید دریافت شد :) ", text(Notification.EXTRA_TEXT));
        assertEquals("3", ControlCenterDatabase.read("last_saved_id_notifi_post"));

        app.getSystemService(NotificationManager.class).cancelAll();
        serve("last_id_notifi_post=3\nlast_id_vip_notifi=2\nlast_title_vip_notifi=VIP\nlast_text_vip_notifi=note\nmanager=");
        nextPoll();
        assertEquals("VIP", text(Notification.EXTRA_TITLE));
        assertEquals("note", text(Notification.EXTRA_TEXT));
        assertEquals("2", ControlCenterDatabase.read("last_saved_id_vip_notifi"));

        app.getSystemService(NotificationManager.class).cancelAll();
        nextPoll();
        assertEquals(0, shown().size());

        serve("last_id_notifi_post=5\nlast_id_vip_notifi=2\nmanager=");
        nextPoll();
        assertEquals("2 مطلب جدید دریافت شد :) ", text(Notification.EXTRA_TEXT));

        app.getSystemService(NotificationManager.class).cancelAll();
        controller.get().onStartCommand(new Intent().putExtra("service", "stop_chek"), 0, 2);
        serve("last_id_notifi_post=9\nmanager=");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(0, shown().size());
        assertEquals("5", ControlCenterDatabase.read("last_saved_id_notifi_post"));
    }

    static void nextPoll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
    }

    List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    String text(String key) {
        assertEquals(1, shown().size());
        return shown().get(0).extras.getCharSequence(key).toString();
    }
}
