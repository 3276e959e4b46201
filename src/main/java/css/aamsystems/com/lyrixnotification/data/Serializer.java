/*
 * Writes Message objects into the MessageDBHelper database and reads them back. saveMessage stores
 * one Message row plus one AdditionalField row per field, linked by the new row's _ID. Both
 * loaders join the tables with a left outer join, so a message yields one cursor row per field, or
 * a single row with null field columns. They fold those rows back into Message objects through
 * MessageUtils. clearMessages empties both tables.
 */
package css.aamsystems.com.lyrixnotification.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import css.aamsystems.com.lyrixnotification.data.MessageContract.AdditionalFieldEntry;
import css.aamsystems.com.lyrixnotification.data.MessageContract.MessageEntry;
import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessageField;

import java.util.ArrayList;
import java.util.List;

public class Serializer {
    private static final String TAG = "Serializer";

    /**
     * Returns the row id from insert (or -1 when insert fails), and that id rather than messID
     * becomes each field's COLUMN_MESSAGE_ID. A null or empty field list stores only the message
     * row.
     */
    public static long saveMessage(Message aMsg, SQLiteDatabase aDatabase){
        ContentValues essValue = new ContentValues();
        essValue.put(MessageEntry.COLUMN_ID, aMsg.messID);
        essValue.put(MessageEntry.COLUMN_CODE, aMsg.code);
        essValue.put(MessageEntry.COLUMN_SOURCE, aMsg.sourceObject);
        essValue.put(MessageEntry.COLUMN_CAUSE, aMsg.causeObject);
        essValue.put(MessageEntry.COLUMN_PRIORITY, aMsg.alarmLevel);
        essValue.put(MessageEntry.COLUMN_TIME, MessageUtils.formatDate(aMsg.time));
        essValue.put(MessageEntry.COLUMN_REGTIME, MessageUtils.formatDate(aMsg.regTime));

        long id = aDatabase.insert(MessageEntry.TABLE_NAME, null, essValue);
        if (aMsg.additionalFields != null && !aMsg.additionalFields.isEmpty()) {
            for (MessageField field: aMsg.additionalFields) {
                ContentValues values = new ContentValues();
                values.put(AdditionalFieldEntry.COLUMN_NAME, field.name);
                values.put(AdditionalFieldEntry.COLUMN_VALUE, field.value);
                values.put(AdditionalFieldEntry.COLUMN_MESSAGE_ID, id);

                aDatabase.insert(AdditionalFieldEntry.TABLE_NAME, null, values);
            }
        }
        return id;
    }

    @Nullable
    public static Message loadMessage(@NonNull SQLiteDatabase aDatabase, long id){
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MessageEntry.TABLE_NAME + " LEFT OUTER JOIN " + AdditionalFieldEntry.TABLE_NAME +
                " ON (" + MessageEntry.TABLE_NAME + "." + MessageEntry._ID + " = " +
                AdditionalFieldEntry.TABLE_NAME + "." + AdditionalFieldEntry.COLUMN_MESSAGE_ID + ")");

        String[] projection = MessageUtils.messageProjection();
        String selection = MessageEntry.TABLE_NAME + "." + MessageEntry._ID + " = " + id;
        String query = builder.buildQuery(projection, selection, null, null, null, null);

        Cursor c = null;
        Message msg = null;

        try{
            c = aDatabase.rawQuery(query, null);
            if (c != null && c.getCount() > 0){
                while (c.moveToNext()) {
                    if (msg == null) {
                        msg = new Message();
                        MessageUtils.retrieveMessageEssFields(msg, c);
                    }
                    MessageUtils.retrieveMessageAddField(msg, c);
                }
            }

        } finally {
            if(c != null){
                c.close();
            }
        }
        return msg;
    }

    @NonNull
    public static List<Message> loadMessages(@NonNull SQLiteDatabase aDatabase, int aLimit){
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MessageEntry.TABLE_NAME + " LEFT OUTER JOIN " + AdditionalFieldEntry.TABLE_NAME +
                " ON (" + MessageEntry.TABLE_NAME + "." + MessageEntry._ID + " = " +
                AdditionalFieldEntry.TABLE_NAME + "." + AdditionalFieldEntry.COLUMN_MESSAGE_ID + ")");

        String[] projection = MessageUtils.messageProjection();
        // The outer order repeats the subquery order so that all rows of one message stay
        // adjacent, which the grouping loop below needs.
        String order = MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_TIME + " DESC, " +
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_ID;
        String limit = String.valueOf(aLimit);
        // The limit counts messages, not the joined rows of their additional fields
        String selection = MessageEntry.TABLE_NAME + "." + MessageEntry._ID + " IN (SELECT " + MessageEntry._ID +
                " FROM " + MessageEntry.TABLE_NAME + " ORDER BY " + MessageEntry.COLUMN_TIME + " DESC, " +
                MessageEntry.COLUMN_ID + " LIMIT ?)";
        String query = builder.buildQuery(projection, selection, null, null, order, null);

        Cursor c = null;
        List<Message> messages = new ArrayList<>();

        try{
            c = aDatabase.rawQuery(query, new String[]{limit});
            if (c != null){
                Message msg = null;
                while (c.moveToNext()) {
                    // Joined rows of one message are adjacent; a new ID starts a new message
                    String messID = c.getString(0);
                    if (msg == null || !msg.messID.equals(messID)) {
                        msg = new Message();
                        MessageUtils.retrieveMessageEssFields(msg, c);
                        messages.add(msg);
                    }
                    MessageUtils.retrieveMessageAddField(msg, c);
                }
            }

        } finally {
            if(c != null){
                c.close();
            }
        }
        return messages;
    }

    /**
     * Reuses onCreate, which drops and recreates both tables, to erase every stored message. It
     * opens its own helper on aContext and closes it afterwards.
     */
    public static void clearMessages(Context aContext){
        MessageDBHelper helper = new MessageDBHelper(aContext);
        helper.onCreate(helper.getWritableDatabase());
        helper.close();
    }
}
