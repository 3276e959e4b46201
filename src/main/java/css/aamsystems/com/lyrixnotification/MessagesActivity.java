package css.aamsystems.com.lyrixnotification;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Main Activity with a Toolbar. Resets the unseen message counter of
 * {@link MessageFetchService} whenever it is created or receives a new Intent.
 */
public class MessagesActivity extends AppCompatActivity {
    private static final String TAG = "MessagesActivity";
    public static final int MESSAGES_LIMIT = 90;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The counter is also cleared when an existing instance is brought back with a new Intent,
        // not only on creation.
        clearUnseen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This starts the service if it is not running, and the CLEAR_UNSEEN handling puts it in
        // the foreground even before fetching starts.
        clearUnseen();
        // With false, defaults are written only for keys that have never been set, so user choices
        // survive.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        setContentView(R.layout.activity_messages);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }

    private void clearUnseen() {
        // clear unseen message counter
        Intent clearUnseen = new Intent(this, MessageFetchService.class);
        clearUnseen.setAction(MessageFetchService.ACTION_CLEAR_UNSEEN);
        startService(clearUnseen);
    }
}
