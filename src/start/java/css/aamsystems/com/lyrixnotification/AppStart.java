/*
 * Runs the app interactively under Robolectric. main checks for five arguments, passes them
 * through a system property and runs the single JUnit test. The test's loop takes typed lines from
 * a background reader thread, turns them into AppHost calls, then delivers pending work and prints
 * the screen. One AppHost lives for the whole run. The list, the posted notifications and the
 * toasts are printed only when they differ from what was last printed, which three fields
 * remember. When the given seconds are up, the host is closed and the exit code reports success
 * (0) or failure (1).
 */
package css.aamsystems.com.lyrixnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone would, with Robolectric as its host: launches MessagesActivity with the
 * preferences given on the command line and prints what the screen shows as it changes. Lines typed
 * on standard input are a person's taps; see USAGE.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String USAGE = "usage: start.sh USER PASSWORD IP PORT SECONDS\n"
            + "typed: tap ROW | menu settings|stop|restart|clear | set KEY VALUE | notification N"
            + " | foreground | back | open";

    public static void main(String[] args) {
        if (args.length != 5) {
            System.err.println(USAGE);
            System.exit(2);
        }
        // JUnitCore builds the test instance itself, so the arguments travel joined by newlines in
        // a system property, and run splits them again; an argument that contained a newline would
        // shift the ones after it.
        System.setProperty("app.start.args", String.join("\n", args));
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    private final AppHost host = new AppHost();
    /**
     * Last printed screen text, so the list is printed again only when it changes.
     */
    private String shown = "";
    /**
     * Count of toasts already printed; print advances it past each new one.
     */
    private int toasts;
    /**
     * Last printed notification listing, compared the same way as the screen.
     */
    private String notifications = "";

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("app.start.args").split("\n");
        host.setPreferences(args[0], args[1], args[2], args[3]);
        // SECONDS is whole seconds: 30 runs the loop until 30000 ms after this line.
        long end = System.currentTimeMillis() + Long.parseLong(args[4]) * 1000;

        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        // Reading standard input blocks, so a separate daemon thread queues the lines, and it does
        // not keep the JVM running once main exits.
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) typed.add(line.trim());
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();

        System.out.println(USAGE);
        host.open();
        while (System.currentTimeMillis() < end) {
            // The poll waits at most 100 ms, so delivery and printing go on about ten times a
            // second even with no input.
            String line = typed.poll(100, TimeUnit.MILLISECONDS);
            if (line != null && !line.isEmpty()) {
                try {
                    // A limit of 3 keeps spaces in a set value: "set key a b" gives ["set", "key",
                    // "a b"].
                    command(line.split(" ", 3));
                } catch (Exception e) {
                    System.out.println("can't do '" + line + "': " + e);
                }
            }
            host.deliver();
            print();
        }
        host.close();
        System.out.println("closed");
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                // Rows are printed from 1, so "tap 1" taps the first child of the list.
                host.tapRow(Integer.parseInt(words[1]) - 1);
                break;
            case "menu":
                int[] items = {R.id.action_settings, R.id.action_stop_service, R.id.action_restart_service,
                        R.id.action_clear_messages};
                // The word's position in this list picks the menu id at the same position in
                // items.
                host.menu(items[List.of("settings", "stop", "restart", "clear").indexOf(words[1])]);
                break;
            case "set":
                if (!(host.top != null && host.top.get() instanceof SettingsActivity)) {
                    System.out.println("open the settings first: menu settings");
                    return;
                }
                // as the settings screen saves an entered value
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
                String value = words.length > 2 ? words[2] : "";
                // The stored value's type chooses the write. A key that now holds a Boolean is
                // written with parseBoolean, so anything but "true" (in any case) stores false.
                // Any other key, including one not stored yet, is written as a string, and a
                // missing VALUE stores "".
                if (prefs.getAll().get(words[1]) instanceof Boolean) {
                    prefs.edit().putBoolean(words[1], Boolean.parseBoolean(value)).commit();
                } else {
                    prefs.edit().putString(words[1], value).commit();
                }
                break;
            case "notification":
                // N counts from 1 in the id order that AppHost.posted sorts by.
                host.tap(host.posted().get(Integer.parseInt(words[1]) - 1).getNotification());
                break;
            case "foreground":
                // With no running service, host.service is null, and the exception is reported by
                // the loop's catch.
                host.tap(shadowOf(host.service.get()).getLastForegroundNotification());
                break;
            case "back":
                host.back();
                break;
            case "open":
                host.open();
                break;
            default:
                System.out.println(USAGE);
        }
        host.deliver();
        // After a command, a detail screen on top is shown as all texts of its view tree, reached
        // from the root view of its mess_code view; any other top screen is settings, shown as the
        // whole preferences map.
        if (host.top != null && host.top.get() instanceof MessageDetailActivity) {
            System.out.println("detail: " + AppHost.texts(host.top.get().findViewById(R.id.mess_code).getRootView()));
        } else if (host.top != null) {
            System.out.println("settings: " + PreferenceManager.getDefaultSharedPreferences(host.app).getAll());
        }
    }

    private void print() {
        String screen = host.messages == null ? "(closed)" : "list:";
        if (host.messages != null) {
            List<String> rows = host.rows();
            for (int i = 0; i < rows.size(); i++) screen += "\n  " + (i + 1) + ". " + rows.get(i);
        }
        screen += "\nforeground notification: " + host.foregroundText();
        // The assignment inside println records what was printed.
        if (!screen.equals(shown)) System.out.println(shown = screen);

        String posted = "";
        List<StatusBarNotification> all = host.posted();
        for (int i = 0; i < all.size(); i++) {
            Bundle extras = all.get(i).getNotification().extras;
            // Each line shows title, text and subtext of one posted notification, numbered as the
            // notification command expects.
            posted += "\n  " + (i + 1) + ". " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " | " + extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        }
        if (!posted.equals(notifications)) System.out.println("notifications:" + (notifications = posted));

        List<String> texts = host.toasts();
        // Only toasts past the already-printed count are printed, so each appears once.
        for (; toasts < texts.size(); toasts++) System.out.println("toast: " + texts.get(toasts));
    }
}
