package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Messages of a getMessageData reply: one Message per complex child of the reply object.
 */
public class VectorMessage extends ArrayList<Message> {

    public VectorMessage() {
    }

    public VectorMessage(SoapObject soapObject) {
        if (soapObject == null)
            return;
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            Object obj = soapObject.getProperty(i);
            if (obj instanceof SoapObject)
                add(new Message((SoapObject) obj));
        }
    }
}
