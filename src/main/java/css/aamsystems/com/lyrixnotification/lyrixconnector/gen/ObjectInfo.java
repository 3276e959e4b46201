/*
 * Pairs an ObjectID with a text label and converts the pair to and from ksoap2 SOAP objects,
 * reading and writing the id as a nested ObjectID and the label as a string.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ObjectInfo implements KvmSerializable {
    public ObjectID id;
    public String label;


    public ObjectInfo() {
    }

    /**
     * The id property is cast to SoapObject and handed to ObjectID, so an id that is present but
     * null still yields an ObjectID whose three fields are null. The label follows the same rule
     * as ObjectID's fields: only an exact SoapPrimitive or a String is copied.
     */
    public ObjectInfo(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("id")) {
            id = new ObjectID((SoapObject) soapObject.getProperty("id"));
        }
        if (soapObject.hasProperty("label")) {
            Object obj = soapObject.getProperty("label");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                label = obj.toString();
            } else if (obj != null && obj instanceof String) {
                label = (String) obj;
            }
        }
    }

    public Object getProperty(int propertyIndex) {
        Object result = null;
        switch (propertyIndex) {

            case 0:
                result = id;
                break;
            case 1:
                result = label;
                break;
        }
        return result;
    }

    public int getPropertyCount() {
        return 2;
    }

    public void setProperty(int index, Object arg1) {
    }

    /**
     * Declaring the id type as ObjectID.class lets the serializer write it as a nested object
     * through ObjectID's own property methods rather than as a string.
     */
    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {

            case 0:
                info.type = ObjectID.class;
                info.name = "id";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "label";
                break;
            default:
                break;
        }
    }

    public String getInnerText() {
        return null;
    }

    public void setInnerText(String s) {
    }
}
