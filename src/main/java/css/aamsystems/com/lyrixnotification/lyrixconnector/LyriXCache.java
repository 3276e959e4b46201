/*
 * Keeps a process-wide map from object names to display labels fetched from the server through
 * LyriXConnector. A label is fetched on its first request and reused afterwards. A failed fetch is
 * not stored, so the next request for that name tries the server again. The map is a
 * ConcurrentHashMap, so threads can share the single instance.
 */
package css.aamsystems.com.lyrixnotification.lyrixconnector;

import android.util.Log;

import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.ObjectInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LyriXCache {
    private static final String TAG = "LyriXCache";
    private final Map<String, String> mLabels;

    /**
     * The whole string must be 29 to 31 hexadecimal digits in either case, so 30 digits match and
     * 32 do not.
     */
    public static boolean isName(String aValue){
        return aValue.matches("[0-9a-fA-F]{29,31}");
    }

    /**
     * The holder class builds the single cache the first time getInstance runs.
     */
    private static class Holder{
        public static final LyriXCache cache = new LyriXCache();
    }

    public static LyriXCache getInstance(){
        return Holder.cache;
    }

    private LyriXCache(){
        mLabels = new ConcurrentHashMap<>();
    }

    /**
     * An empty name returns "" without a server call. On a miss, any exception or null result from
     * the connector makes the name itself the label for this call only.
     */
    public String labelFor(String aObjName){
        String aLabel = "";
        if (!aObjName.isEmpty()) {
            if (mLabels.containsKey(aObjName)) {
                aLabel = mLabels.get(aObjName);
            } else {
                Log.d(TAG, "Getting object info for " + aObjName);
                ObjectInfo object;
                try {
                    object = LyriXConnector.getInstance().getObject(aObjName);
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                    object = null;
                }
                if (object != null) {
                    Log.d(TAG, "Object label is " + object.label);
                    aLabel = object.label;
                    this.addLabel(aObjName, aLabel);
                } else {
                    Log.d(TAG, "Failed to get object! " + aObjName);
                    aLabel = aObjName;
                }
            }
        }

        return aLabel;
    }

    public void addLabel(String aName, String aLabel){
        mLabels.put(aName, aLabel);
    }
}
