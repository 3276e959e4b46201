package css.aamsystems.com.lyrixnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The part of a phone that Robolectric leaves out, and no more: it launches the app's activities,
 * hands each started or stopped service intent to one real {@link MessageFetchService} and runs
 * what other threads posted to the main thread.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MessagesActivity> messages;
    /** The screen opened over the message list (detail or settings), if any. */
    public ActivityController<? extends Activity> top;
    public ServiceController<MessageFetchService> service;
    private int startId;

    public AppHost() {
        // a phone has a sound behind every ringtone that the settings offer, and its volume up
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, 0);
    }

    /** The preferences a user enters in Settings before the first start. */
    public void setPreferences(String user, String password, String ip, String port) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_user), user)
                .putString(app.getString(R.string.pref_key_password), password)
                .putString(app.getString(R.string.pref_key_ip), ip)
                .putString(app.getString(R.string.pref_key_port), port)
                .commit();
    }

    /** Launches the launcher activity anew, as tapping the app's icon does after it was closed. */
    public MessagesActivity open() {
        if (messages != null) messages.pause().stop().destroy();
        messages = Robolectric.buildActivity(MessagesActivity.class).setup();
        deliver();
        return messages.get();
    }

    /** Runs posted work and hands on recorded service and activity starts until none is left. */
    public void deliver() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean handed = true;
        while (handed) {
            shadowOf(Looper.getMainLooper()).idle();
            handed = false;
            while (shadowApp.getNextStoppedService() != null) {
                handed = true;
                destroyService();
            }
            for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
                handed = true;
                if (service == null) service = Robolectric.buildService(MessageFetchService.class).create();
                service.withIntent(intent).startCommand(0, ++startId);
                if (shadowOf(service.get()).isStoppedBySelf()) destroyService();
            }
            for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
                handed = true;
                launch(intent);
            }
        }
    }

    private void launch(Intent intent) {
        String name = intent.getComponent().getClassName();
        back();
        if (name.equals(MessagesActivity.class.getName())) {
            if (messages == null) messages = Robolectric.buildActivity(MessagesActivity.class, intent).setup();
            else messages.newIntent(intent);
            return;
        }
        if (messages != null) messages.pause();
        top = name.equals(SettingsActivity.class.getName())
                ? Robolectric.buildActivity(SettingsActivity.class, intent).setup()
                : Robolectric.buildActivity(MessageDetailActivity.class, intent).setup();
    }

    /** Leaves the screen opened over the message list. */
    public void back() {
        if (top == null) return;
        top.pause().stop().destroy();
        top = null;
        if (messages != null) messages.resume();
    }

    private void destroyService() {
        if (service != null) service.destroy();
        service = null;
    }

    /** Closes every screen and stops the service, as the system does when the app is removed. */
    public void close() {
        back();
        if (messages != null) messages.pause().stop().destroy();
        messages = null;
        app.stopService(new Intent(app, MessageFetchService.class));
        deliver();
    }

    /** Delivers until the condition holds; fails after the timeout. */
    public void await(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            deliver();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public RecyclerView list() {
        RecyclerView list = (RecyclerView) messages.get().findViewById(R.id.messagesList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    /** What each row of the message list shows: its visible texts joined by " | ". */
    public List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    public void tapRow(int index) {
        list().getChildAt(index).performClick();
        deliver();
    }

    public void menu(int itemId) {
        shadowOf(messages.get()).clickMenuItem(itemId);
        deliver();
    }

    /** Taps a notification: sends its content intent and launches what it starts. */
    public void tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        deliver();
    }

    /** Text of the service's foreground notification, or null while it is not in the foreground. */
    public String foregroundText() {
        if (service == null || shadowOf(service.get()).isForegroundStopped()) return null;
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The notifications the app posted besides the foreground one, in the order of their ids. */
    public List<StatusBarNotification> posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> posted = new ArrayList<>();
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() != Notifier.FOREGROUND_ID) posted.add(notification);
        }
        posted.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
        return posted;
    }

    /** The texts of all toasts shown so far, in order. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    /** The visible texts of a view and its children, joined by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
