/*
 * Exposes two string fields to ksoap2 serialization by index. getPropertyCount reports 2, and
 * getProperty and getPropertyInfo both map index 0 to beginTime and index 1 to endTime, typed as
 * strings. setProperty ignores writes, so values are set only through the public fields.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector.gen;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Time interval sent with getMessages. Index 0 is beginTime and 1 is endTime.
 */
public class IntegrationTimeInterval implements KvmSerializable {
    public String beginTime;
    public String endTime;

    public Object getProperty(int propertyIndex) {
        Object result = null;
        // Any index other than 0 or 1 yields null.
        switch (propertyIndex) {

            case 0:
                result = beginTime;
                break;
            case 1:
                result = endTime;
                break;
        }
        return result;
    }

    public int getPropertyCount() {
        return 2;
    }

    public void setProperty(int index, Object arg1) {
    }

    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        switch (index) {

            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "beginTime";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "endTime";
                break;
            // Indexes outside 0 and 1 leave info unchanged.
            default:
                break;
        }
    }
}
