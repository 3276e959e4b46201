/*
 * Maps database rows to Message objects for Serializer. messageProjection fixes the column order,
 * and the two retrieve methods read cursor columns by index in that order. One copies a message's
 * own fields once, and the other adds the single name/value pair that a joined row carries. Dates
 * are stored as text through one shared format, which both writing and parsing use.
 */
package css.aamsystems.com.lyrixnotification.data;

import android.database.Cursor;
import android.support.annotation.NonNull;

import css.aamsystems.com.lyrixnotification.data.MessageContract.AdditionalFieldEntry;
import css.aamsystems.com.lyrixnotification.data.MessageContract.MessageEntry;
import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessageField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

class MessageUtils {

    /**
     * The pattern gives year-month-day hour:minute:second followed by a numeric zone offset such
     * as +0100. Stored text must parse back with this same pattern.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.getDefault());

    public static String formatDate(Calendar aCalendar) {
        return dateFormat.format(aCalendar.getTime());
    }

    /**
     * Indices 7 and 8 are the AdditionalField name and value of messageProjection. Both are null
     * on the single row an outer join yields for a message without fields, and then
     * additionalFields is left as it was, possibly null.
     */
    public static void retrieveMessageAddField(@NonNull Message aMessage, @NonNull Cursor aCursor) {
        String fieldName = aCursor.getString(7);
        String fieldValue = aCursor.getString(8);
        if (fieldName != null && fieldValue != null) {
            if (aMessage.additionalFields == null) {
                aMessage.additionalFields = new ArrayList<>();
            }

            aMessage.additionalFields.add(new MessageField(fieldName, fieldValue));
        }
    }

    /**
     * Indices 0 to 6 follow messageProjection. alarmLevel is copied from the priority column
     * because Serializer.saveMessage writes alarmLevel into that column.
     */
    public static void retrieveMessageEssFields(@NonNull Message aMessage, @NonNull Cursor aCursor) {
        aMessage.messID = aCursor.getString(0);
        aMessage.code = aCursor.getString(1);
        aMessage.sourceObject = aCursor.getString(2);
        aMessage.causeObject = aCursor.getString(3);
        aMessage.priority = aCursor.getInt(4);
        aMessage.alarmLevel = aMessage.priority;

        aMessage.time = Calendar.getInstance();
        aMessage.regTime = Calendar.getInstance();

        // A stored time that does not match the pattern surfaces as an IllegalArgumentException
        // that keeps the parse error as its cause.
        try {
            aMessage.time.setTime(dateFormat.parse(aCursor.getString(5)));
            aMessage.regTime.setTime(dateFormat.parse(aCursor.getString(6)));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Can't parse date from database values!", e);
        }
    }

    /**
     * Reordering these entries requires changing the indices in both retrieve methods. Names are
     * table-qualified because message_id exists in both tables of the join.
     */
    @NonNull
    public static String[] messageProjection() {
        return new String[]{
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_ID,
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_CODE,
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_SOURCE,
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_CAUSE,
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_PRIORITY,
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_TIME,
                MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_REGTIME,

                AdditionalFieldEntry.TABLE_NAME + "." + AdditionalFieldEntry.COLUMN_NAME,
                AdditionalFieldEntry.TABLE_NAME + "." + AdditionalFieldEntry.COLUMN_VALUE
        };
    }
}
