package css.aamsystems.com.lyrixnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;

/**
 * Utility (and state) object to contain common notification objects.
 */
public class Notifier {

    final static private String TAG = "Notifier";

    /**
     * startForeground rejects an id of 0, so this must stay nonzero.
     */
    public final static int FOREGROUND_ID = 37;

    /**
     * Each builder is reused across calls. A field not set again in a call keeps the value from
     * the previous one.
     */
    private NotificationCompat.Builder mForeground;
    private NotificationCompat.Builder mUnseenMessages;
    private NotificationCompat.Builder mIncomingMessage;
    private int mIncomingRequestCode;


    public Notifier(Context aContext) {
        initForeground(aContext);
        initUnseenMessages(aContext);
        initIncomingMessage(aContext);
    }

    private void initForeground(Context aContext) {
        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(aContext, MessagesActivity.class);
        // Brings an existing instance of the Activity to the top
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Creates the PendingIntent
        PendingIntent foregroundPendingIntent = PendingIntent.getActivity(aContext, 0, notifyIntent, 0);
        mForeground = new NotificationCompat.Builder(aContext)
                .setContentTitle(aContext.getString(R.string.foregound_notification_title))
                .setSmallIcon(R.drawable.icon_service_listening)
                .setContentIntent(foregroundPendingIntent);
    }

    private void initUnseenMessages(Context aContext) {
        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(aContext, MessagesActivity.class);
        // Brings an existing instance of the Activity to the top
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Creates the PendingIntent
        PendingIntent unseenPendingIntent = PendingIntent.getActivity(aContext, 0, notifyIntent, 0);
        mUnseenMessages = new NotificationCompat.Builder(aContext)
                .setContentTitle(aContext.getString(R.string.title_unseen_messages))
                .setSmallIcon(R.drawable.icon_service_listening)
                .setContentIntent(unseenPendingIntent);
    }

    private void initIncomingMessage(Context aContext) {
        mIncomingMessage = new NotificationCompat.Builder(aContext);
        //dismiss on tap
        mIncomingMessage.setAutoCancel(true);
    }

    public Notification foreground(String aContentText) {
        return mForeground.setContentText(aContentText).build();
    }

    public Notification unseenMessages(String text, int aCount) {
        // The count is appended directly, so the caller supplies any separator. For example,
        // "Unseen: " and 3 give "Unseen: 3".
        return mUnseenMessages.setContentText(text + aCount).build();
    }

    public Notification incomingMessage(Message aMessage) {
        // This is the context the builder was created with in initIncomingMessage.
        Intent notifyIntent = new Intent(mIncomingMessage.mContext, MessageDetailActivity.class);
        // Sets the Activity to start in a new, empty task
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("css.aamsystems.com.lyrixnotification.EXTRA_MESSAGE", aMessage);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Creates the PendingIntent
        // Intents that differ only in extras are one PendingIntent, so each message gets its own
        // request code
        PendingIntent messagePendingIntent = PendingIntent.getActivity(mIncomingMessage.mContext,
                mIncomingRequestCode++, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The code is the title, the cause object is the text, and the source object is the
        // subtext.
        return mIncomingMessage.setContentTitle(aMessage.code)
                .setContentText(aMessage.causeObject)
                .setSubText(aMessage.sourceObject)
                .setContentIntent(messagePendingIntent)
                .setSmallIcon(R.drawable.icon_incoming_message)
                .build();
    }

}
