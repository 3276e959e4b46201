/*
 * Defines the table names, column names and SQL statements for the local message store. There are
 * two tables: Message holds one row per message, and AdditionalField holds its name/value pairs,
 * which point back at the message. MessageDBHelper runs these statements, and Serializer and
 * MessageUtils use the names to build queries. Each nested class takes _ID from BaseColumns as its
 * autoincrement row id.
 */
package css.aamsystems.com.lyrixnotification.data;

import android.provider.BaseColumns;

public final class MessageContract {

    /**
     * Only constants live here, so the class is never instantiated.
     */
    private MessageContract() {
    }

    /**
     * _ID is the local row id, while COLUMN_ID holds the message's own messID. Serializer links
     * fields and looks messages up by _ID, and it groups loaded rows by COLUMN_ID.
     */
    public static abstract class MessageEntry implements BaseColumns {
        public static final String TABLE_NAME = "Message";
        public static final String COLUMN_ID = "message_id";
        public static final String COLUMN_CODE = "code";
        public static final String COLUMN_SOURCE = "source";
        public static final String COLUMN_CAUSE = "cause";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_REGTIME = "reg_time";
        public static final String COLUMN_PRIORITY = "priority";

        /**
         * IF NOT EXISTS means running this against a database that already has the table leaves it
         * unchanged.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_ID + " INT NOT NULL," +
                        COLUMN_CODE + " VARCHAR(60) NOT NULL," +
                        COLUMN_SOURCE + " VARCHAR(30) NOT NULL," +
                        COLUMN_CAUSE + " VARCHAR(30) NOT NULL," +
                        COLUMN_TIME + " TIMESTAMP NOT NULL," +
                        COLUMN_REGTIME + " TIMESTAMP NOT NULL," +
                        COLUMN_PRIORITY + " INT(11) NOT NULL)";

        public static final String SQL_DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Each row holds one name/value pair of a message. Serializer fills COLUMN_MESSAGE_ID with the
     * Message row's _ID and joins on that column.
     */
    public static abstract class AdditionalFieldEntry implements BaseColumns {

        public static final String TABLE_NAME = "AdditionalField";
        public static final String COLUMN_MESSAGE_ID = "message_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_VALUE = "value";

        /**
         * The cascade rule acts only while SQLite foreign key enforcement is on for the
         * connection.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_NAME + " VARCHAR(60) NOT NULL," +
                        COLUMN_VALUE + " VARCHAR(30) NOT NULL," +
                        COLUMN_MESSAGE_ID + " INTEGER NOT NULL, " +
                        "FOREIGN KEY (" + COLUMN_MESSAGE_ID + ") REFERENCES " + MessageEntry.TABLE_NAME + " (" + MessageEntry.COLUMN_ID + ")" +
                        " ON DELETE CASCADE " +
                        " ON UPDATE NO ACTION" +
                        ")";

        public static final String SQL_DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

    }
}
