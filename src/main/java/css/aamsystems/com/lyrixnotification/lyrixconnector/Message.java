/*
 * Extends the generated MessData with Parcelable so that messages can pass between Android
 * components. writeToParcel and the Parcel constructor must handle fields in the same order: two
 * ints, four strings, two Calendars as Serializable, two booleans, then the typed list of
 * additional fields. Changing one side without the other misreads every later value.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector;

import android.os.Parcel;
import android.os.Parcelable;

import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessData;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessageField;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class Message extends MessData implements Parcelable {

    /**
     * Builds a message from a SOAP reply through MessData. The no-argument constructor serves
     * Serializer when rebuilding messages from database rows.
     */
    public Message(SoapObject aObject){
        super(aObject);
    }

    public Message() {
    }

    protected Message(Parcel in) {
        // Each array is sized to exactly the count writeToParcel writes, since the Parcel array
        // readers reject a length mismatch.
        int[] integers = new int[2];
        in.readIntArray(integers);
        this.alarmLevel = integers[0];
        this.priority = integers[1];

        String[] strings = new String[4];
        in.readStringArray(strings);
        this.causeObject = strings[0];
        this.code = strings[1];
        this.messID = strings[2];
        this.sourceObject = strings[3];

        this.time = (Calendar) in.readSerializable();
        this.regTime = (Calendar) in.readSerializable();

        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        this.online = booleans[0];
        this.service = booleans[1];

        // An empty or absent list reads back as null, matching how MessageUtils leaves a message
        // that has no field rows.
        ArrayList<MessageField> addFields = in.createTypedArrayList(MessageField.CREATOR);
        if (addFields != null && !addFields.isEmpty()) {
            if (this.additionalFields == null) {
                this.additionalFields = addFields;
            } else {
                this.additionalFields.clear();
                this.additionalFields.addAll(addFields);
            }
        } else {
            this.additionalFields = null;
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int[] integers = new int[]{
                this.alarmLevel,
                this.priority
        };
        dest.writeIntArray(integers);

        String[] strings = new String[]{
                this.causeObject,
                this.code,
                this.messID,
                this.sourceObject
        };
        dest.writeStringArray(strings);
        dest.writeSerializable(this.time);
        dest.writeSerializable(this.regTime);

        boolean[] booleans = new boolean[]{
                this.online,
                this.service
        };
        dest.writeBooleanArray(booleans);

        // Always written (null as -1) so the reading constructor stays in step
        dest.writeTypedList(additionalFields);
    }
}
