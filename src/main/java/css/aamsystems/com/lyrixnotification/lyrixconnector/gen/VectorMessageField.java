package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Additional fields of a message: one MessageField per complex child of the additionalFields object.
 */
public class VectorMessageField extends ArrayList<MessageField> {

    public VectorMessageField(SoapObject soapObject) {
        if (soapObject == null)
            return;
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            Object obj = soapObject.getProperty(i);
            if (obj instanceof SoapObject)
                add(new MessageField((SoapObject) obj));
        }
    }
}
