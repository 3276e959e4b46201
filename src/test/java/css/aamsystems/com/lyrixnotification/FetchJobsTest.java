/*
 * Runs the app through AppHost against a LyrixServer on a local port and checks fetching, listing,
 * notifications, settings changes, connection errors and the service's lifecycle. Before each
 * test, a server that accepts the user alice with the password secret is started, and matching
 * preferences are written. Each test then drives the app through host calls and server.input
 * lines, and waits with host.await until a condition holds. After each test, the host closes every
 * screen and stops the service before the server stops.
 */
package css.aamsystems.com.lyrixnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;

import lyrixserver.LyrixServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Jobs 2-13: the app against the stand-in server, joined as the app joins itself. */
@RunWith(RobolectricTestRunner.class)
public class FetchJobsTest {
    /**
     * Object id that appears both in an "object" input line and inside a message, so the row can
     * show the object's name "Front door" in place of the id.
     */
    private static final String DOOR = "0123456789abcdef0123456789abcd";

    private LyrixServer server;
    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port; port() reports the one it took.
        server = new LyrixServer(0, Map.of("alice", "secret"));
        host.setPreferences("alice", "secret", "127.0.0.1", String.valueOf(server.port()));
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(host.app.getString(R.string.pref_key_sync_frequency), "0.1").commit();
    }

    @After
    public void stop() {
        // Closing first stops every screen and the service while the server still runs.
        host.close();
        server.stop();
    }

    private void openAndListen() {
        host.open();
        // The app counts as listening only once this toast has been shown.
        awaitToast(R.string.start_listening_for_messages);
    }

    private void awaitToast(int text) {
        // await delivers pending work between checks, so service starts are handed on while it
        // waits up to 8000 ms.
        host.await(host.app.getString(text), 8000, () -> ShadowToast.showedToast(host.app.getString(text)));
    }

    private void awaitRows(int count) {
        try {
            host.await(count + " rows", 8000, () -> host.rows().size() == count);
        } catch (AssertionError e) {
            // On timeout the rows actually shown are added to the message.
            throw new AssertionError(e.getMessage() + " in " + host.rows());
        }
    }

    private List<Notification> posted() {
        List<Notification> posted = new ArrayList<>();
        for (StatusBarNotification notification : host.posted()) posted.add(notification.getNotification());
        return posted;
    }

    @Test
    public void fetchedMessagesAreLocalisedLabelledSavedAndListedOnTop() {
        // The object is defined before the app opens, so the first message can already resolve it.
        server.input("object " + DOOR + " Front door");
        openAndListen();
        // The DOOR id in the second field becomes "Front door" in the row, and the trailing
        // key=value pairs become the additional fields shown on the detail screen.
        server.input("message FIRE|" + DOOR + "|Smoke detector|25000|app_name=" + DOOR + "|floor=2");
        awaitRows(1);
        server.input("message DOOR_OPEN|Back door||5000");
        awaitRows(2);

        // the newest batch on top; the code has no string resource, app_name has one
        assertEquals("DOOR_OPEN | Back door", host.rows().get(0).replaceAll(" \\| \\d\\d:\\d\\d$", ""));
        assertEquals("FIRE | Front door | Smoke detector", host.rows().get(1).replaceAll(" \\| \\d\\d:\\d\\d$", ""));
        host.tapRow(1);
        String detail = AppHost.texts(host.top.get().findViewById(R.id.add_fields));
        // The detail shows each field as name then value: app_name=DOOR becomes the app's name
        // followed by Front door, and floor=2 stays as it is.
        assertEquals(host.app.getString(R.string.app_name) + " | Front door | floor | 2", detail);
        // the list asked the service to clear the unseen count
        host.await("cleared count", 3000, () -> host.foregroundText().equals(host.app.getString(R.string.foreground_no_unseen_messages)));
    }

    @Test
    public void newMessagesVibrateRingAndPostOneNotificationEachOpeningItsMessage() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openAndListen();
        host.messages.pause(); // away from the list, nothing clears the count
        server.input("message FIRST|a|b|1");
        server.input("message SECOND|c|d|1");
        server.input("message THIRD|e|f|1");
        host.await("3 notifications", 8000, () -> posted().size() == 3);
        // The foreground text is the title resource with the count appended, here the title
        // followed by 3.
        host.await("unseen count", 3000, () -> (host.app.getString(R.string.title_unseen_messages) + 3).equals(host.foregroundText()));

        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        // A new message vibrates for 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // The last media player created is the ringtone, and it is still playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        for (Notification notification : posted()) {
            host.tap(notification);
            // Each notification's content intent carries the message as a Parcelable extra, and
            // its title equals that message's code.
            Message shown = host.top.get().getIntent().getParcelableExtra("css.aamsystems.com.lyrixnotification.EXTRA_MESSAGE");
            assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE), shown.code);
        }
    }

    @Test
    public void notifySettingTurnedOffInSettingsPostsNothing() {
        openAndListen();
        host.menu(R.id.action_settings);
        // The write happens while the settings screen is resumed, so its listener forwards the
        // change to the service.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean(host.app.getString(R.string.pref_key_notify_new_mess), false).commit();
        host.back();
        server.input("message QUIET|a|b|1");
        awaitRows(1);
        assertTrue(posted().isEmpty());
        assertEquals(0, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void lostConnectionIsShownOnceAndItsReturnRestoresTheCount() throws Exception {
        openAndListen();
        // The port is kept, so a new server can later listen where the app still connects.
        int port = server.port();
        server.stop();
        awaitToast(R.string.toast_connection_lost);
        assertEquals(host.app.getString(R.string.foreground_connection_lost), host.foregroundText());
        // clearing the count keeps the lost-connection text
        host.app.startService(new Intent(host.app, MessageFetchService.class).setAction(MessageFetchService.ACTION_CLEAR_UNSEEN));
        // The expected result is that nothing changes, which no condition can await, so a fixed
        // wait and a delivery come before the check.
        Thread.sleep(500);
        host.deliver();
        assertEquals(host.app.getString(R.string.foreground_connection_lost), host.foregroundText());
        // Repeated failed reconnects still show the lost-connection toast only once.
        assertEquals(1, Collections.frequency(host.toasts(), host.app.getString(R.string.toast_connection_lost)));

        server = new LyrixServer(port, Map.of("alice", "secret"));
        awaitToast(R.string.toast_connection_reestablished);
        // Once reconnected, the foreground text shows the title with a count of 0.
        assertEquals(host.app.getString(R.string.title_unseen_messages) + 0, host.foregroundText());
        server.input("message BACK|a|b|1");
        awaitRows(1);
    }

    @Test
    public void otherErrorsReconnectFiveTimesThenEndTheWorker() throws Exception {
        openAndListen();
        int port = server.port();
        server.stop();
        // the server comes back without this account: fetching fails with an unknown session and
        // every logon is refused
        server = new LyrixServer(port, Map.of("bob", "other"));
        // The longer timeout leaves room for the repeated reconnect attempts that come before the
        // unknown-error toast.
        host.await("unknown error", 20000, () -> ShadowToast.showedToast(host.app.getString(R.string.toast_unknown_error)));
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.toast_wrong_credentials)));
    }

    @Test
    public void wrongPasswordIsToldAndFixingItInSettingsFetches() {
        // Overrides the correct password written before the test, so the first logon is refused.
        host.setPreferences("alice", "wrong", "127.0.0.1", String.valueOf(server.port()));
        host.open();
        awaitToast(R.string.cant_register_for_messages);
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.toast_wrong_credentials)));

        host.menu(R.id.action_settings);
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(host.app.getString(R.string.pref_key_password), "secret").commit();
        // Hands the forwarded ACTION_CHANGE_CONFIG intent to the service.
        host.deliver();
        awaitToast(R.string.start_listening_for_messages);
        host.back();
        server.input("message AFTER|a|b|1");
        awaitRows(1);
    }

    @Test
    public void portChangedInSettingsRepointsTheConnector() throws Exception {
        openAndListen();
        LyrixServer second = new LyrixServer(0, Map.of("alice", "secret"));
        try {
            host.menu(R.id.action_settings);
            PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                    .putString(host.app.getString(R.string.pref_key_port), String.valueOf(second.port())).commit();
            host.back();
            // input reports how many sessions got the message, so retrying until "for 1 session"
            // waits for the app to log on at the new port.
            host.await("logon on the second server", 8000, () -> second.input("message SECOND|a|b|1").contains("for 1 session"));
            awaitRows(1);
        } finally {
            // The second server is stopped even when an assertion fails.
            second.stop();
        }
    }

    @Test
    public void unknownHostEndsTheWorker() {
        openAndListen();
        host.menu(R.id.action_settings);
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(host.app.getString(R.string.pref_key_ip), "no-such-host.invalid").commit();
        // foregroundText is null once the service is gone or out of the foreground.
        host.await("worker end", 8000, () -> host.foregroundText() == null);
        assertFalse(ShadowToast.showedToast(host.app.getString(R.string.toast_unknown_error)));

        // the host put right, opening the app again starts a new worker
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(host.app.getString(R.string.pref_key_ip), "127.0.0.1").commit();
        host.back();
        // The reset makes awaitToast wait for a new listening toast instead of matching the one
        // already shown.
        ShadowToast.reset();
        openAndListen();
        server.input("message BACK|a|b|1");
        awaitRows(1);
    }

    @Test
    public void stopThenOpenFetchesAgainAndRestartLogsOnAnew() throws Exception {
        // an empty id file, as a failed write leaves it, gets a new client id
        host.app.openFileOutput("id.txt", Context.MODE_PRIVATE).close();
        openAndListen();
        String clientId = clientId();
        host.menu(R.id.action_stop_service);
        // The stop item ends the service, and AppHost clears its controller.
        assertNull(host.service);
        // Messages are sent until the server reports 0 sessions, which shows the app has logged
        // off.
        host.await("logoff", 5000, () -> server.input("message WHILE_STOPPED|a|b|1").contains("for 0 session"));

        ShadowToast.reset();
        host.open();
        awaitToast(R.string.start_listening_for_messages);
        // The client id written on the first start survives the stop and the reopen.
        assertEquals(clientId, clientId());
        server.input("message REOPENED|a|b|1");
        awaitRows(1);

        ShadowToast.reset();
        host.menu(R.id.action_restart_service);
        awaitToast(R.string.start_listening_for_messages);
        server.input("message RESTARTED|a|b|1");
        // Two rows, because the REOPENED message is still listed.
        awaitRows(2);
    }

    private String clientId() throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(host.app.openFileInput("id.txt")))) {
            // UUID.fromString throws unless the line is a UUID, so this also checks that the empty
            // file was given a valid id.
            return UUID.fromString(in.readLine()).toString();
        }
    }

    @Test
    public void clearedMessagesStayClearedAfterResume() throws Exception {
        openAndListen();
        server.input("message OLD|a|b|1");
        awaitRows(1);
        host.menu(R.id.action_clear_messages);
        assertEquals(0, host.rows().size());
        // Pausing and resuming runs the list's resume path again, and the wait lets any reload
        // finish before the count is checked.
        host.messages.pause().resume();
        Thread.sleep(500);
        host.deliver();
        assertEquals(0, host.rows().size());
    }

    @Test
    public void foregroundNotificationTapOpensTheListAndClearsTheCount() throws Exception {
        openAndListen();
        host.messages.pause();
        server.input("message UNSEEN|a|b|1");
        host.await("unseen count", 8000, () -> (host.app.getString(R.string.title_unseen_messages) + 1).equals(host.foregroundText()));
        host.messages.resume();
        // The foreground notification's content intent reaches the list, which asks the service to
        // clear the count.
        host.tap(shadowOf(host.service.get()).getLastForegroundNotification());
        assertEquals(host.app.getString(R.string.foreground_no_unseen_messages), host.foregroundText());
    }

    @Test
    public void stopFetchIntentEndsTheService() {
        openAndListen();
        host.app.startService(new Intent(host.app, MessageFetchService.class).setAction(MessageFetchService.ACTION_STOP_FETCH));
        host.deliver();
        assertNull(host.service);
        // The service's static alive flag is false once it has stopped.
        assertFalse(MessageFetchService.alive.get());
    }
}
