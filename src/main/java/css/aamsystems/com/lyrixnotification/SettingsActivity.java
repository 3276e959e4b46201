/*
 * Loads the preference screen from an XML resource and, while the screen is resumed, listens for
 * saved preference changes. Each change to one of the listed keys is forwarded to
 * MessageFetchService as an ACTION_CHANGE_CONFIG start intent that carries the key's resource id
 * and the new value as a string. The listener is added in onResume and removed in onPause, so
 * changes saved while this screen is paused are not forwarded.
 */
package css.aamsystems.com.lyrixnotification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences of res/xml/prefs.xml and hands every saved change to
 * {@link MessageFetchService} as ACTION_CHANGE_CONFIG.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Resource ids of the forwarded keys. A changed key whose string matches none of these sends
     * nothing, and the intent carries this id rather than the key string.
     */
    private static final int[] PREF_KEYS = {
            R.string.pref_key_user,
            R.string.pref_key_password,
            R.string.pref_key_ip,
            R.string.pref_key_port,
            R.string.pref_key_sync_frequency,
            R.string.pref_key_notify_new_mess,
            R.string.pref_key_notify_vibrate,
            R.string.pref_key_notification_ringtone,
            R.string.pref_key_show_notification
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        for (int prefKey : PREF_KEYS) {
            // Keys are compared as strings, so one change sends one intent unless two resources
            // hold the same string.
            if (getString(prefKey).equals(key)) {
                Intent changeConfig = new Intent(this, MessageFetchService.class);
                changeConfig.setAction(MessageFetchService.ACTION_CHANGE_CONFIG);
                changeConfig.putExtra(MessageFetchService.EXTRA_KEY, prefKey);
                // String.valueOf turns a Boolean into "true" or "false" and a removed key (null)
                // into "null".
                changeConfig.putExtra(MessageFetchService.EXTRA_VALUE, String.valueOf(prefs.getAll().get(key)));
                startService(changeConfig);
            }
        }
    }
}
