/*
 * Opens Messages.db and keeps its schema to the statements in MessageContract. Creation, any
 * version change and detected corruption all drop and recreate both tables, so each of these
 * discards every stored message. Serializer also calls onCreate directly to empty the store.
 */
package css.aamsystems.com.lyrixnotification.data;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import css.aamsystems.com.lyrixnotification.data.MessageContract.AdditionalFieldEntry;
import css.aamsystems.com.lyrixnotification.data.MessageContract.MessageEntry;

public class MessageDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "MessageDBHelper";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Messages.db";

    public MessageDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, new MessageDatabaseErrorHandler());
    }

    @Override
    public void onCreate(SQLiteDatabase aDatabase) {
        // Dropping before creating lets onCreate run against an existing database, which is how
        // Serializer.clearMessages erases all rows.
        aDatabase.execSQL(MessageEntry.SQL_DROP_TABLE);
        aDatabase.execSQL(MessageEntry.SQL_CREATE_TABLE);
        aDatabase.execSQL(AdditionalFieldEntry.SQL_DROP_TABLE);
        aDatabase.execSQL(AdditionalFieldEntry.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDatabase, int oldVersion, int newVersion) {
        // There is no migration: any version change rebuilds both tables empty.
        onCreate(aDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase aDatabase, int oldVersion, int newVersion) {
        // Downgrades take the same rebuild path as upgrades.
        onUpgrade(aDatabase, oldVersion, newVersion);
    }

    /**
     * Passed to the superclass constructor, it logs the corrupted database and rebuilds both
     * tables on it, leaving them empty.
     */
    private static class MessageDatabaseErrorHandler implements DatabaseErrorHandler {

        @Override
        public void onCorruption(SQLiteDatabase aDatabase) {
            Log.e(TAG, "onCorruption: " + aDatabase.toString());

            aDatabase.execSQL(MessageEntry.SQL_DROP_TABLE);
            aDatabase.execSQL(MessageEntry.SQL_CREATE_TABLE);
            aDatabase.execSQL(AdditionalFieldEntry.SQL_DROP_TABLE);
            aDatabase.execSQL(AdditionalFieldEntry.SQL_CREATE_TABLE);
        }
    }
}
