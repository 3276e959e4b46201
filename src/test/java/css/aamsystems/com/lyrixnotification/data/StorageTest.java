/*
 * Robolectric tests of Serializer. They save and load messages in the app's SQLite database, both
 * by row id and as a newest-first list bounded by a limit, and they clear the stored messages.
 * They also write a Message into an Android Parcel and read it back. Each test instance opens its
 * own writable database through MessageDBHelper and builds its messages with
 * ScreensTest.message().
 */
package css.aamsystems.com.lyrixnotification.data;

import static css.aamsystems.com.lyrixnotification.ScreensTest.message;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessageField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 15: messages in SQLite and in a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final SQLiteDatabase db = new MessageDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

    @Test
    public void savedMessageLoadsByRowIdWithItsFields() {
        Message saved = message("FIRE", 25000, 3, new MessageField("zone", "north"), new MessageField("floor", "2"));
        long id = Serializer.saveMessage(saved, db);
        // A second row after the first means that loading by id must pick the right row, not just
        // the only one.
        Serializer.saveMessage(message("OTHER", 1, 1), db);

        Message loaded = Serializer.loadMessage(db, id);
        assertEquals(saved, loaded);
        assertEquals(saved.additionalFields, loaded.additionalFields);
        // An id with no row must give null rather than throw.
        assertNull(Serializer.loadMessage(db, id + 100));
    }

    @Test
    public void latestMessagesAreBoundedByTheLimitWithAllTheirFields() {
        for (int i = 1; i <= 4; i++) {
            // A minutesAgo of 10 - i makes M4 the newest (6 minutes ago) and M1 the oldest (9
            // minutes ago).
            Serializer.saveMessage(message("M" + i, 1, 10 - i, new MessageField("a", "1"), new MessageField("b", "2")), db);
        }
        // With four rows and a limit of 3, M4, M3 and M2 must come back and M1 must be left out.
        // Each message must still bring both of its fields.
        List<Message> latest = Serializer.loadMessages(db, 3);
        assertEquals(3, latest.size());
        assertEquals("M4", latest.get(0).code);
        assertEquals("M2", latest.get(2).code);
        for (Message msg : latest) assertEquals(2, msg.additionalFields.size());

        // clearMessages takes a Context rather than the database, so the emptiness check opens a
        // new helper.
        Serializer.clearMessages(RuntimeEnvironment.getApplication());
        assertTrue(Serializer.loadMessages(new MessageDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), 3).isEmpty());
    }

    @Test
    public void messageTravelsInAParcelWithAllItsFields() {
        for (Message sent : new Message[]{message("WITH", 15000, 2, new MessageField("zone", "north")), message("WITHOUT", 1, 2)}) {
            // online and priority are set to values message() would not give, so the Parcel must
            // carry them independently; priority 7 differs from the alarm level.
            sent.online = true;
            sent.priority = 7;
            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            // Rewinds the parcel so that reading starts at the first value written.
            parcel.setDataPosition(0);
            Message received = Message.CREATOR.createFromParcel(parcel);
            assertEquals(sent, received);
            assertEquals(sent.additionalFields, received.additionalFields);
            assertEquals(sent.time.getTimeInMillis(), received.time.getTimeInMillis());
        }
    }
}
