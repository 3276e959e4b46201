package css.aamsystems.com.lyrixnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import css.aamsystems.com.lyrixnotification.data.MessageDBHelper;
import css.aamsystems.com.lyrixnotification.data.Serializer;
import css.aamsystems.com.lyrixnotification.lyrixconnector.LyriXConnector;
import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;
import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.IncorrectLogonException;
import css.aamsystems.com.lyrixnotification.lyrixconnector.exceptions.SoapException;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessageField;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This Service polls the Lyrix server at the interval set in preferences.
 * While fetching it shows a foreground notification.
 *
 * In this service:
 * <ul>
 * <li> Register for messages
 * <li> Fetch messages every N seconds (read these N seconds from preferences)
 * <li> Save incoming messages to DB and notify about them
 * </ul>
 */
public class MessageFetchService extends Service {

    public static final String ACTION_STOP_FETCH = "css.aamsystems.com.lyrixnotification.action.STOP_FETCH";
    public static final String ACTION_START_FETCH = "css.aamsystems.com.lyrixnotification.action.START_FETCH";
    public static final String ACTION_RESTART_FETCH = "css.aamsystems.com.lyrixnotification.action.RESTART_FETCH";
    public static final String ACTION_CHANGE_CONFIG = "css.aamsystems.com.lyrixnotification.action.CHANGE_CONFIG";
    public static final String ACTION_CLEAR_UNSEEN = "css.aamsystems.com.lyrixnotification.action.CLEAR_UNSEEN";
    public static final String ACTION_VIEW_MESSAGE = "css.aamsystems.com.lyrixnotification.action.VIEW_MESSAGE";
    public static final String ACTION_TEST_CONNECTION = "css.aamsystems.com.lyrixnotification.action.TEST_CONNECTION";

    private static final String TAG = "MessageFetchService";
    public static final String BROADCAST_ACTION = "css.aamsystems.com.lyrixnotification.broadcast.BROADCAST_FETCH_RESULT";

    private MessagesFetchTask mWorkerThread;
    // The most recently created worker of any instance of this service
    private static Thread sLastWorker;

    // extra params to pass into broadcasted result Intent
    public static final String EXTRA_MESSAGES = "css.aamsystems.com.lyrixnotification.extra.EXTRA_MESSAGES";
    public static final String EXTRA_KEY = "css.aamsystems.com.lyrixnotification.extra.EXTRA_KEY";
    public static final String EXTRA_VALUE = "css.aamsystems.com.lyrixnotification.extra.EXTRA_VALUE";

    // If this Service works now
    public static AtomicBoolean alive = new AtomicBoolean(false);

    /**
     * Stored as a string because the preference is a string, and it is in seconds. For example,
     * "2" becomes 2000 ms in setSyncFrequency.
     */
    public static final String DEFAULT_SYNC_FREQUENCY = "2";

    // LyriX connector
    private LyriXConnector mConnector;
    private UUID id;

    // If we should show notification for incoming message
    private volatile boolean mShowNotifications;
    // Ringtone played on incoming messages
    private volatile Uri mRingtoneUri = Uri.EMPTY;
    // If we should play sound or vibrate
    private volatile NotifyKind mNotifyKind;
    // Message counters
    private final AtomicInteger mUnseenMessagesCount = new AtomicInteger();

    private Notifier mNotifier;

    /**
     * Per-message notification IDs start at 10000 and grow by one. Each incoming message gets its
     * own notification, apart from the foreground one (Notifier.FOREGROUND_ID).
     */
    private AtomicInteger mCurrentNotificationID = new AtomicInteger(10000);

    @Override
    public void onCreate() {
        // set connector and pref settings
        mNotifier = new Notifier(this);
        initConnector();
        updateNotifySettings();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String actionName;
        // A null Intent arrives when the system recreates this sticky service. Nothing is started
        // then; fetching resumes only on an explicit action.
        if (intent == null || (actionName = intent.getAction()) == null) {
            return START_STICKY;
        }
        switch (actionName) {
            case ACTION_START_FETCH:
                // worker already running
                if (mWorkerThread != null && mWorkerThread.isAlive()) break;
                // A worker that ended by itself is cleared first, so that a new one starts
                stopFetch();
                startFetch();
                break;

            case ACTION_STOP_FETCH:
                stopFetch();
                // The worker is stopped before the service ends itself, so onDestroy finds no
                // running worker to interrupt.
                stopSelf();
                break;

            case ACTION_RESTART_FETCH:
                // stopFetch clears mWorkerThread, so startFetch builds a new thread. A finished
                // Thread object cannot be started again.
                stopFetch();
                startFetch();
                break;

            case ACTION_CHANGE_CONFIG:
                // A missing key gives -1, which matches no case, so the request does nothing.
                int key = intent.getIntExtra(EXTRA_KEY, -1);
                String value = intent.getStringExtra(EXTRA_VALUE);

                changeConfig(key, value);
                break;

            case ACTION_CLEAR_UNSEEN:
                mUnseenMessagesCount.set(0);
                // While the connection is lost, the "connection lost" foreground text is kept. The
                // reconnect branch in the worker shows the unseen count later.
                if (mWorkerThread == null || !mWorkerThread.lostConnection) {
                    startForeground(Notifier.FOREGROUND_ID, mNotifier.foreground(getString(R.string.foreground_no_unseen_messages)));
                }
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // stopFetch also clears the static alive flag, so the next service instance can fetch again
        stopFetch();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Applies a changed preference.
     *
     * @param key   prefs key <code>R.string.pref_key_XXX</code>
     * @param value new preference value
     */
    @SuppressWarnings("WeakerAccess")
    private void changeConfig(final int key, String value) {
        //noinspection ResourceType
        switch (key) {
            case R.string.pref_key_password:
                // Credential changes restart the worker so that it logs on again with the new
                // values. IP and port changes below are only stored in the connector and do not
                // restart the worker.
                stopFetch();
                mConnector.setUserPassword(value);
                startFetch();
                break;

            case R.string.pref_key_user:
                stopFetch();
                mConnector.setUserName(value);
                startFetch();
                break;

            case R.string.pref_key_ip:
                mConnector.setServerIP(value);
                break;

            case R.string.pref_key_port:
                mConnector.setServerPort(value);
                break;

            case R.string.pref_key_sync_frequency:
                if (mWorkerThread != null) {
                    // The value is in seconds and must parse as a float. Without a running worker,
                    // startFetch reads the preference anyway. A running worker uses the new
                    // interval after its current sleep.
                    mWorkerThread.setSyncFrequency(Float.parseFloat(value));
                }
                break;

            case R.string.pref_key_notify_new_mess:
            case R.string.pref_key_notify_vibrate:
            case R.string.pref_key_notification_ringtone:
                updateNotifySettings();
                break;
        }

    }

    /**
     * Called to update all preferences related to Notification params during configuration change
     */
    private void updateNotifySettings() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read info about level of notifications after message income
        boolean notify = prefs.getBoolean(getString(R.string.pref_key_notify_new_mess), false);
        // Mapping: notifications off gives NONE; vibrate with a ringtone gives ALL; vibrate alone
        // gives VIBRATE; otherwise RINGTONE. mRingtoneUri keeps its previous value in the VIBRATE
        // case.
        if (notify) {
            boolean vibrate = prefs.getBoolean(getString(R.string.pref_key_notify_vibrate), false);
            String soundUriStr = prefs.getString(getString(R.string.pref_key_notification_ringtone), null);
            // This is only read while notifications are on. Otherwise the old value stays, but
            // NONE suppresses all output anyway.
            mShowNotifications = prefs.getBoolean(getString(R.string.pref_key_show_notification), false);

            if (soundUriStr != null && vibrate) {
                mNotifyKind = NotifyKind.ALL;
                mRingtoneUri = Uri.parse(soundUriStr);
            } else if (vibrate) {
                mNotifyKind = NotifyKind.VIBRATE;
            } else {
                mNotifyKind = NotifyKind.RINGTONE;
                // No stored ringtone plays nothing
                mRingtoneUri = soundUriStr == null ? Uri.EMPTY : Uri.parse(soundUriStr);
            }

        } else {
            mNotifyKind = NotifyKind.NONE;
        }
    }

    private void startFetch() {
        // called from onStartCommand() on the main thread
        if (alive.compareAndSet(false, true)) {
            if (mWorkerThread == null) {
                mWorkerThread = new MessagesFetchTask();
                sLastWorker = mWorkerThread;
                String key = getString(R.string.pref_key_sync_frequency);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // The preference is in seconds. For example, "0.5" gives a 500 ms poll interval.
                float syncFreq = Float.parseFloat(prefs.getString(key, DEFAULT_SYNC_FREQUENCY));
                mWorkerThread.setSyncFrequency(syncFreq);
                mWorkerThread.setConnector(mConnector);
            }
            mWorkerThread.start();
            // Every foreground call uses FOREGROUND_ID, so each one replaces the same ongoing
            // notification.
            startForeground(Notifier.FOREGROUND_ID,
                    mNotifier.foreground(getString(R.string.foreground_no_unseen_messages)));
        }
    }

    private void stopFetch() {
        // called from onStartCommand() on the main thread
        if (alive.compareAndSet(true, false)) {
            stopForeground(true);
            if (mWorkerThread != null) {
                // The flag is set as well as interrupting. The interrupt only cuts a sleep short,
                // and a thread busy fetching sees the flag at the next loop check. The old thread
                // is not joined here and still runs its logoff on exit; the next worker waits for it.
                mWorkerThread.alive = false;
                mWorkerThread.interrupt();
                mWorkerThread = null;
            }

        }
    }

    private void initConnector() {
        // get all preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String user = prefs.getString(getString(R.string.pref_key_user), "");
        String pass = prefs.getString(getString(R.string.pref_key_password), "");
        String ip = prefs.getString(getString(R.string.pref_key_ip), "");
        String port = prefs.getString(getString(R.string.pref_key_port), "");

        // read the stored client ID or generate and store a new one
        try {
            // The client ID lives in the private file id.txt, so the same UUID survives restarts.
            // The first run generates and stores one. If storing fails, the new ID holds for this
            // process only.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(
                            openFileInput("id.txt")
                    )
            );
            String line;
            try {
                line = br.readLine();
            } finally {
                br.close();
            }
            // An empty file, left by a failed write, is handled like a missing one
            if (line == null) throw new FileNotFoundException("id.txt is empty");
            id = UUID.fromString(line);
        } catch (FileNotFoundException e) {
            id = UUID.randomUUID();
            try {
                BufferedWriter bw = new BufferedWriter(
                        new OutputStreamWriter(
                                openFileOutput("id.txt", MODE_PRIVATE)
                        )
                );
                bw.write(id.toString());
                bw.close();
            } catch (FileNotFoundException e1) {
                Log.e(TAG, "", e1);
            } catch (IOException e1) {
                Log.e(TAG, "", e1);
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }

        // This is the shared connector instance. The worker is handed the same object in
        // startFetch.
        mConnector = LyriXConnector.getInstance();
        mConnector.setID(id);
        mConnector.setConnectionParams(user, pass, ip, port);
    }


    /**
     * Separately get localization for each incoming message
     *
     * @param name Message code to localize
     * @return Message code, localized with current system localization or name of message code itself,
     * if appropriate localization wasn't found.
     */
    private String labelFor(String name) {
        try {
            // getIdentifier returns 0 when no such string exists, and getString(0) then throws.
            // The catch returns the input unchanged, so an untranslated code stays as received.
            int id = getResources().getIdentifier(name, "string", getPackageName());
            name = getString(id);
        } catch (Exception e) {
            Log.e(TAG, "Can't get localization for given message code " + name);
        }
        return name;
    }

    /**
     * Notify about incoming message by playing sound, vibration or other
     */
    private void notifyIncomingMessages(ArrayList<Message> messages) {
        if (mNotifyKind != NotifyKind.NONE) {
            if (mNotifyKind == NotifyKind.VIBRATE || mNotifyKind == NotifyKind.ALL) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vibrator.hasVibrator()) {
                    // The phone vibrates once for 300 ms per batch, not per message.
                    vibrator.vibrate(300);
                }
            }
            // Comparing ordinals ties this check to the declaration order of NotifyKind.
            // Reordering its constants changes which kinds play a sound.
            if (mNotifyKind.ordinal() >= NotifyKind.RINGTONE.ordinal() && !Uri.EMPTY.equals(mRingtoneUri)) {
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), mRingtoneUri);
                r.play();
            }
            if (mShowNotifications) {
                // One notification is posted per message, each with a fresh ID, so none replaces
                // another.
                for (Message msg : messages) {
                    Notification notification = mNotifier.incomingMessage(msg);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // publish notification
                    notificationManager.notify(mCurrentNotificationID.getAndIncrement(), notification);
                }
            }
        }
    }

    /**
     * Worker thread that polls the server for messages.
     */
    private class MessagesFetchTask extends Thread {

        /**
         * This is volatile because stopFetch clears it from the main thread while the worker reads
         * it.
         */
        private volatile boolean alive;
        /**
         * The poll interval in milliseconds.
         */
        private volatile int mSyncIntervalMillis;
        // set while the connection to the server is lost
        private boolean lostConnection = false;
        private final Thread mPreviousWorker = sLastWorker;

        @Override
        public void run() {
            // The connector's session is shared: log on only after the previous worker logged off.
            try {
                if (mPreviousWorker != null) mPreviousWorker.join();
            } catch (InterruptedException e) {
                return;
            }
            alive = true;

            // Logon and registration happen once before polling. If they fail, the loop never runs
            // and the thread goes straight to logoff.
            boolean success = connectService();

            MessageDBHelper dbHelper = new MessageDBHelper(MessageFetchService.this);

            if (success) {
                new ShowToast(MessageFetchService.this,
                        getString(R.string.start_listening_for_messages),
                        Toast.LENGTH_SHORT).execute();
                while (alive) {

                    ArrayList<Message> messages = null;
                    try {
                        messages = mConnector.fetchMessages();
                        // The notification and toast change only on a state transition, so
                        // repeated failed polls do not repeat them.
                        if (lostConnection) {
                            // connection re-established
                            lostConnection = false;
                            Notification notif =
                                    mNotifier.unseenMessages(
                                            getString(R.string.title_unseen_messages),
                                            mUnseenMessagesCount.get()
                                    );
                            // The unseen count is restored rather than the "no unseen messages"
                            // text, because messages may have arrived before the loss.
                            startForeground(Notifier.FOREGROUND_ID, notif);
                            // show Toast message about re-established connection
                            new ShowToast(MessageFetchService.this,
                                    getString(R.string.toast_connection_reestablished),
                                    Toast.LENGTH_SHORT).execute();
                        }
                    } catch (SocketTimeoutException | SocketException e) {
                        Log.e(TAG,
                                "Can't connect to service on " +
                                        mConnector.getServerIP() + ":" +
                                        mConnector.getServerPort());
                        if (!lostConnection) {
                            // connection lost now
                            lostConnection = true;
                            Notification notif = mNotifier.foreground(getString(R.string.foreground_connection_lost));
                            startForeground(Notifier.FOREGROUND_ID, notif);
                            // show Toast message about lost connection
                            new ShowToast(MessageFetchService.this,
                                    getString(R.string.toast_connection_lost),
                                    Toast.LENGTH_LONG).execute();
                        }
                        // if lostConnection was already true, the "connection lost" notification
                        // is shown already, so don't show it again
                    } catch (UnknownHostException e) {
                        // server host can't be resolved, stop fetching
                        Log.e(TAG, e.toString());
                        // An unresolvable host is not retried; the worker ends. This catch must
                        // stay before the generic Exception catch.
                        break;
                    } catch (Exception ex) {
                        Log.e(TAG, "", ex);
                        // reinitialization of connection, up to 5 attempts
                        boolean connected = false;
                        // Up to 5 reconnect attempts are made, 1 s apart, so about 5 s plus
                        // connect time. Catching the interrupt clears it, so a stop arriving here
                        // is seen only through the alive flag.
                        int count = 5;
                        while (!connected && count-- > 0) {
                            connected = connectService();
                            if (!connected) {
                                try {
                                    TimeUnit.MILLISECONDS.sleep(1000);
                                } catch (InterruptedException e) {
                                    Log.e(TAG, "", e);
                                }
                            }
                        }
                        if (!connected) {

                            Log.e(TAG, "Can't deal with exception: " + ex);
                            // show a Toast about the unknown problem and exit from this loop
                            new ShowToast(MessageFetchService.this,
                                    getString(R.string.toast_unknown_error),
                                    Toast.LENGTH_LONG).execute();
                            break;
                        }
                    }
                    // messages is null when the fetch threw, and nothing is saved for an empty
                    // batch.
                    if (messages != null && !messages.isEmpty()) {
                        // save messages to DB
                        ArrayList<String> messIds = new ArrayList<>(messages.size());

                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            for (Message msg : messages) {
                                // Separately get localization for each incoming message
                                msg.code = labelFor(msg.code);
                                // do the same for additional fields
                                if (msg.additionalFields != null && !msg.additionalFields.isEmpty()) {
                                    for (MessageField addField : msg.additionalFields) {
                                        addField.name = labelFor(addField.name);
                                    }
                                }
                                // Inserting at index 0 reverses the order. For example, saved IDs
                                // 5, 6, 7 are broadcast as [7, 6, 5].
                                messIds.add(0, String.valueOf(Serializer.saveMessage(msg, db)));
                            }
                        } finally {
                            // The database is opened and closed per batch, even if a save throws.
                            if (db != null) db.close();
                        }

                        // inform receivers in this app via Intent about fetched messages
                        Intent localIntent = new Intent(BROADCAST_ACTION);
                        // Puts Message IDs in Intent
                        localIntent.putStringArrayListExtra(EXTRA_MESSAGES, messIds);
                        // Broadcasts the Intent to receivers in this app.
                        LocalBroadcastManager.getInstance(MessageFetchService.this)
                                .sendBroadcast(localIntent);

                        // notify user about incoming message
                        notifyIncomingMessages(messages);

                        // update and show unseen message count
                        mUnseenMessagesCount.addAndGet(messages.size());
                        // The count accumulates across batches until ACTION_CLEAR_UNSEEN resets
                        // it.
                        Notification notif =
                                mNotifier.unseenMessages(
                                        getString(R.string.title_unseen_messages),
                                        mUnseenMessagesCount.get()
                                );
                        startForeground(Notifier.FOREGROUND_ID, notif);

                    }

                    try {
                        // An interrupt during this sleep ends the loop after the current
                        // iteration.
                        TimeUnit.MILLISECONDS.sleep(mSyncIntervalMillis);
                    } catch (InterruptedException e) {
                        alive = false;
                    }
                }
            } else {
                // We can't connect or register on the server: show the problem via Toast and log it
                new ShowToast(MessageFetchService.this,
                        getString(R.string.cant_register_for_messages),
                        Toast.LENGTH_LONG).execute();
                Log.e(TAG, "Can't register for Lyrix messages");
            }

            // This is reached when the loop ends or the first connect fails. A logoff failure is
            // only logged. A worker replaced by a restart leaves the foreground notification to the
            // new worker.
            if (mWorkerThread == null || mWorkerThread == this) stopForeground(true);
            // log off from the server
            try {
                mConnector.logoff();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }


        /**
         * @return true if connection is OK, false otherwise
         */
        private boolean connectService() {
            boolean success;
            try {
                // Logon must come before registration. Any listed failure returns false instead of
                // throwing.
                mConnector.logon();
                mConnector.registerForMessages();
                success = true;
            } catch (SocketTimeoutException e) {
                Log.e(TAG,
                        "Can't connect to service on " +
                                mConnector.getServerIP() + ":" +
                                mConnector.getServerPort());
                success = false;
            } catch (ConnectException e) {
                Log.e(TAG, "No network connection!");
                success = false;
            } catch (IncorrectLogonException ex) {
                Log.e(TAG, ex.getMessage());
                // The actor "License" selects the license toast; every other actor gets the
                // credentials toast.
                if (ex.getActor().equals("License")) {
                    new ShowToast(MessageFetchService.this,
                            getString(R.string.toast_wrong_license),
                            Toast.LENGTH_LONG).execute();
                } else {
                    new ShowToast(MessageFetchService.this,
                            getString(R.string.toast_wrong_credentials),
                            Toast.LENGTH_LONG).execute();
                }
                success = false;
            } catch (SoapException e) {
                Log.e(TAG, e.getMessage());
                success = false;
            } catch (IOException ex) {
                Log.e(TAG, "", ex);
                success = false;
            }
            return success;
        }

        public void setConnector(LyriXConnector connector) {
            // The task has no connector field of its own, so this writes the service's mConnector.
            mConnector = connector;
        }

        /**
         * set time interval between two successive polling Lyrix for messages
         *
         * @param syncFrequency in seconds
         */
        public void setSyncFrequency(float syncFrequency) {
            // Seconds are converted to milliseconds and truncated. For example, 1.5 gives 1500 and
            // 0.0004 gives 0, which means no pause between polls.
            mSyncIntervalMillis = (int) (syncFrequency * 1000);
        }
    }
}
