/*
 * Holds three string identifiers of an object and moves them between Java fields and ksoap2 SOAP
 * objects. The SoapObject constructor reads each named property from a response. getPropertyCount,
 * getProperty and getPropertyInfo let the ksoap2 serializer write the same three fields back as
 * string elements, always in the order additionalID, primaryID, systemID.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ObjectID implements KvmSerializable {
    public String additionalID;
    public String primaryID;
    public String systemID;


    public ObjectID() {
    }

    /**
     * A null argument leaves every field null. A property is copied only when it is present and
     * its value is exactly a SoapPrimitive, read through toString, or a String. Any other value,
     * including null, leaves the field null.
     */
    public ObjectID(SoapObject soapObject) {
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("additionalID")) {
            Object obj = soapObject.getProperty("additionalID");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                additionalID = obj.toString();
            } else if (obj != null && obj instanceof String) {
                additionalID = (String) obj;
            }
        }
        if (soapObject.hasProperty("primaryID")) {
            Object obj = soapObject.getProperty("primaryID");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                primaryID = obj.toString();
            } else if (obj != null && obj instanceof String) {
                primaryID = (String) obj;
            }
        }
        if (soapObject.hasProperty("systemID")) {
            Object obj = soapObject.getProperty("systemID");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                systemID = obj.toString();
            } else if (obj != null && obj instanceof String) {
                systemID = (String) obj;
            }
        }
    }

    /**
     * Indexes 0 to 2 must match the names that getPropertyInfo gives for the same index, since the
     * serializer pairs them by index; any other index returns null.
     */
    public Object getProperty(int propertyIndex) {
        Object result = null;
        switch (propertyIndex) {

            case 0:
                result = additionalID;
                break;
            case 1:
                result = primaryID;
                break;
            case 2:
                result = systemID;
                break;
        }
        return result;
    }

    public int getPropertyCount() {
        return 3;
    }

    public void setProperty(int index, Object arg1) {
    }

    /**
     * Fills in info only for indexes 0 to 2, each typed as a string; for any other index info is
     * left as it was passed in.
     */
    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {

            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "additionalID";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "primaryID";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "systemID";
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
