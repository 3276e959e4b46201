/*
 * Shows stored messages in a list and keeps it current while the screen is visible. It starts the
 * fetch service when created. On each resume it reloads the list from the database in a background
 * task. While resumed it listens for local broadcasts that carry new message ids; it reads those
 * messages from the database, prepends them to the list, then asks the service to clear its unseen
 * list. One adapter, created in onCreate, is shared by the view, the loader and each receiver. The
 * menu opens settings, stops or restarts the service, and clears messages.
 */
package css.aamsystems.com.lyrixnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import css.aamsystems.com.lyrixnotification.data.MessageDBHelper;
import css.aamsystems.com.lyrixnotification.data.Serializer;
import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the list of received messages.
 */
public class MessagesFragment extends Fragment {
    private static final String TAG = "MessagesFragment";
    private MessagesListAdapter mMessagesListAdapter;
    /**
     * Replaced by a new instance on every registerReceiver call; after the first registration it
     * is never reset to null.
     */
    private FetchMessagesReceiver mMessagesReceiver;

    public MessagesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView attaches it to the list, so the list, the loader and
        // every receiver all work on this one instance.
        mMessagesListAdapter = new MessagesListAdapter(getContext());

        // Sent with ACTION_START_FETCH each time the fragment is created, not only on first
        // launch.
        Intent startServiceInt = new Intent(getContext(), MessageFetchService.class);
        startServiceInt.setAction(MessageFetchService.ACTION_START_FETCH);
        getActivity().startService(startServiceInt);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_messages, container, false);

        RecyclerView messList = mainView.findViewById(R.id.messagesList);
        // Tells RecyclerView that changes to the items do not change its own size.
        messList.setHasFixedSize(true);
        // Vertical and not reversed; since the adapter inserts broadcast batches at index 0, they
        // appear at the top.
        RecyclerView.LayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        messList.setLayoutManager(layout);
        messList.setAdapter(mMessagesListAdapter);

        return mainView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate( R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four ids handled here; any other id takes its result from the
        // superclass.
        boolean processed = true;

        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                Intent showSettings = new Intent(getActivity(), SettingsActivity.class);
                startActivity(showSettings);
                break;

            case R.id.action_stop_service:
                Intent stopService = new Intent(getActivity(), MessageFetchService.class);
                getActivity().stopService(stopService);
                break;

            case R.id.action_restart_service:
                Intent restartService = new Intent(getActivity(), MessageFetchService.class);
                restartService.setAction(MessageFetchService.ACTION_RESTART_FETCH);
                getActivity().startService(restartService);
                break;

            case R.id.action_clear_messages:
                // Stored messages are cleared before the adapter, so a later reload on resume does
                // not bring them back.
                Serializer.clearMessages(getActivity());
                mMessagesListAdapter.clear();

                break;

            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loads first and then registers; broadcasts sent while paused are never received, so this
        // reload is what shows messages that arrived meanwhile.
        loadMessages();
        registerReceiver();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no broadcast reaches the adapter while the fragment
        // is paused.
        unregisterReceiver();
        super.onPause();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(MessageFetchService.BROADCAST_ACTION);
        mMessagesReceiver = new FetchMessagesReceiver(mMessagesListAdapter);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessagesReceiver, filter);
    }

    private void unregisterReceiver() {
        // The check covers a pause before any registration; after that the old receiver reference
        // is kept.
        if (mMessagesReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessagesReceiver);
        }
    }

    private void loadMessages() {
        AsyncTask<Void, Void, List<Message>> loadTask = new AsyncTask<Void, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(Void... params) {
                // A new helper is opened for each load and closed in the finally block, even if
                // loading throws.
                MessageDBHelper helper = new MessageDBHelper(getContext());
                try {
                    return Serializer.loadMessages(helper.getReadableDatabase(), MessagesActivity.MESSAGES_LIMIT);
                } finally {
                    helper.close();
                }
            }

            @Override
            protected void onPostExecute(List<Message> aMessages) {
                super.onPostExecute(aMessages);

                // Runs on the main thread; clearing first makes the result replace the list rather
                // than being added to what the adapter already holds.
                mMessagesListAdapter.clear();
                mMessagesListAdapter.addMessages(aMessages);
            }
        };

        loadTask.execute();
    }


    private class FetchMessagesReceiver extends BroadcastReceiver {
        private MessagesListAdapter mAdapter;

        public FetchMessagesReceiver(MessagesListAdapter aAdapter) {
            mAdapter = aAdapter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager calls onReceive on the main thread, so these reads happen
            // there.
            MessageDBHelper helper = new MessageDBHelper(getContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            // Ids arrive as strings and are parsed with Long.valueOf; a non-numeric id throws
            // NumberFormatException before anything is added.
            ArrayList<String> ids = intent.getStringArrayListExtra(MessageFetchService.EXTRA_MESSAGES);
            // Sized to the id count, since exactly one message is loaded per id.
            List<Message> messages = new ArrayList<Message>(ids.size());
            for (String id : ids) {
                Message msg = Serializer.loadMessage(db, Long.valueOf(id));
                messages.add(msg);
            }
            // Closed only after the loop, because every loadMessage call uses the same database
            // handle.
            helper.close();

            mAdapter.addMessages(messages);
            //Clear out the unseen messages list
            Intent clearUnseen = new Intent(context, MessageFetchService.class);
            clearUnseen.setAction(MessageFetchService.ACTION_CLEAR_UNSEEN);
            // Sent after the messages are shown, telling the service through ACTION_CLEAR_UNSEEN
            // that they have been seen.
            context.startService(clearUnseen);
        }
    }
}
