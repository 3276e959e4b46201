/*
 * Robolectric tests that drive the message list, message detail and settings screens with no
 * network, checking what the screens show and which service starts they record on the application.
 * Each test gets its own AppHost, and close() is called on it after the test. The list test reads
 * rows and taps through the host. The static message() builder makes Message objects with
 * predictable texts; StorageTest uses it too. The alarm-level icon thresholds are checked on both
 * the list and the detail screen.
 */
package css.aamsystems.com.lyrixnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import css.aamsystems.com.lyrixnotification.data.MessageDBHelper;
import css.aamsystems.com.lyrixnotification.data.Serializer;
import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessageField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Jobs 1, 4 and 8: the three screens, without a server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with a fresh AppHost
     * and no host state carries over.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        // Runs after every test, including a failing one, so the host is closed before the next
        // test begins.
        host.close();
    }

    /**
     * Sets both messID and code to the given code and derives the other texts from it; for
     * example, "OLDER" gives "source of OLDER". The level is copied into priority as well. With no
     * fields, additionalFields stays null rather than an empty list, so callers cover both the
     * null case and the filled case.
     */
    public static Message message(String code, int alarmLevel, int minutesAgo, MessageField... fields) {
        Message msg = new Message();
        msg.messID = code;
        msg.code = code;
        msg.sourceObject = "source of " + code;
        msg.causeObject = "cause of " + code;
        msg.alarmLevel = msg.priority = alarmLevel;
        // msg.time must already hold a Calendar from the Message constructor; a minutesAgo of 10
        // moves it ten minutes before creation.
        msg.time.add(Calendar.MINUTE, -minutesAgo);
        // regTime refers to the same Calendar object as time, so a later change to one shows in
        // the other.
        msg.regTime = msg.time;
        msg.additionalFields = fields.length == 0 ? null : new ArrayList<>(Arrays.asList(fields));
        return msg;
    }

    @Test
    public void openingTheAppShowsToolbarMenuAndStoredMessagesNewestFirstAndStartsTheService() {
        // The messages are written through the app's own Serializer before the activity starts, so
        // the list can only get them from the database. The levels 20000, 10000 and 9999 sit on or
        // just below the two icon thresholds.
        SQLiteDatabase db = new MessageDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Serializer.saveMessage(message("OLDER", 20000, 10), db);
        Serializer.saveMessage(message("NEWER", 10000, 5), db);
        Serializer.saveMessage(message("NEWEST", 9999, 1), db);

        host.messages = Robolectric.buildActivity(MessagesActivity.class).setup();
        MessagesActivity activity = host.messages.get();
        // getNextStartedService removes and returns the recorded starts in the order they were
        // made. Opening the screen must therefore first clear unseen messages and then start
        // fetching.
        assertEquals(MessageFetchService.ACTION_CLEAR_UNSEEN, shadowOf(host.app).getNextStartedService().getAction());
        assertEquals(MessageFetchService.ACTION_START_FETCH, shadowOf(host.app).getNextStartedService().getAction());
        // Setup must also have written the default sync frequency "2" into the default shared
        // preferences.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_sync_frequency), null));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.action_clear_messages),
                toolbar.getMenu().findItem(R.id.action_clear_messages).getTitle());

        // The rows are waited for rather than read at once; 5000 is the limit handed to
        // host.await.
        host.await("rows", 5000, () -> host.rows().size() == 3);
        assertTrue(host.rows().get(0).startsWith("NEWEST | source of NEWEST | cause of NEWEST"));
        assertTrue(host.rows().get(2).startsWith("OLDER"));
        // the level picks the icon: 20000 and up alert, 10000 and up warning, else info
        int[] icons = {R.mipmap.icon_message_info, R.mipmap.icon_message_warning, R.mipmap.icon_message_alert};
        // Row 0 is NEWEST at 9999 (info), row 1 is NEWER at 10000 (warning), and row 2 is OLDER at
        // 20000 (alert). This matches the order of the icons array.
        for (int row = 0; row < 3; row++) {
            ImageView icon = host.list().getChildAt(row).findViewById(R.id.mess_priority);
            assertEquals(icons[row], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Tapping the last row must open the detail screen with the OLDER message as a Parcelable
        // extra under the fully qualified key.
        host.tapRow(2);
        MessageDetailActivity detail = (MessageDetailActivity) host.top.get();
        assertEquals("OLDER", ((Message) detail.getIntent().getParcelableExtra("css.aamsystems.com.lyrixnotification.EXTRA_MESSAGE")).code);
    }

    @Test
    public void detailShowsTheMessageOfItsIntentWithOneRowPerField() {
        // Each level must give the detail screen one icon: 20000 gives alert, 10000 gives warning
        // and 9999 gives info.
        for (int level : new int[]{20000, 10000, 9999}) {
            Message msg = message("CODE", level, 0, new MessageField("zone", "north"), new MessageField("floor", "2"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                    .putExtra("css.aamsystems.com.lyrixnotification.EXTRA_MESSAGE", msg);
            MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();

            // The expected time is the message time formatted as HH:mm in the default zone. A
            // minutesAgo of 0 keeps it at creation time.
            String time = new java.text.SimpleDateFormat("HH:mm").format(msg.time.getTime());
            // After the time, each field must appear as its name followed by its value, in the
            // order the fields were given.
            assertEquals("CODE | source of CODE | cause of CODE | " + time + " | zone | north | floor | 2",
                    AppHost.texts(detail.findViewById(R.id.mess_code).getRootView()));
            int icon = level >= 20000 ? R.mipmap.icon_message_alert
                    : level >= 10000 ? R.mipmap.icon_message_warning : R.mipmap.icon_message_info;
            ImageView priority = detail.findViewById(R.id.mess_priority);
            assertEquals(icon, shadowOf(priority.getDrawable()).getCreatedFromResId());
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void settingsFromTheMenuSendEachSavedChangeToTheService() {
        host.messages = Robolectric.buildActivity(MessagesActivity.class).setup();
        MessagesActivity activity = host.messages.get();
        // Choosing Settings from the menu must start SettingsActivity; that same intent is then
        // used to build the settings screen.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        // After setup, the loop below drains every service start recorded so far. The next start
        // read is then the one caused by the preference change.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        while (shadowOf(host.app).getNextStartedService() != null) ;

        ((EditTextPreference) settings.findPreference(settings.getString(R.string.pref_key_sync_frequency))).setText("5");
        // Each saved change must arrive as one ACTION_CHANGE_CONFIG start. It carries the
        // preference's string resource id, not its key text, and the new value as a string.
        Intent change = shadowOf(host.app).getNextStartedService();
        assertEquals(MessageFetchService.ACTION_CHANGE_CONFIG, change.getAction());
        assertEquals(R.string.pref_key_sync_frequency, change.getIntExtra(MessageFetchService.EXTRA_KEY, -1));
        assertEquals("5", change.getStringExtra(MessageFetchService.EXTRA_VALUE));

        ((android.preference.CheckBoxPreference) settings.findPreference(settings.getString(R.string.pref_key_notify_vibrate))).setChecked(false);
        // A checkbox value also travels as text, so unchecking it gives "false".
        change = shadowOf(host.app).getNextStartedService();
        assertEquals(R.string.pref_key_notify_vibrate, change.getIntExtra(MessageFetchService.EXTRA_KEY, -1));
        assertEquals("false", change.getStringExtra(MessageFetchService.EXTRA_VALUE));
    }
}
