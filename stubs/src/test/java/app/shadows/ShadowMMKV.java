// Stand-in for MMKV's native storage (com.tencent:mmkv), whose native library cannot load on the
// JVM: a Robolectric shadow of com.tencent.mmkv.MMKV that keeps each MMKV id's values in the
// SharedPreferences of that name ("mmkv.default" for defaultMMKV()), with the members the app calls.
// Registered in src/test/resources/robolectric.properties (shadows=app.shadows.ShadowMMKV).
package app.shadows;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MMKV.class)
public class ShadowMMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    private String mmapID = DEFAULT_ID;

    /** No native state to build: the real static initializer only prepares native bookkeeping. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(long handle) {
    }

    @Implementation
    protected static String initialize(Context context) {
        // Only the root path is returned, whereas MMKV itself also loads its native library at
        // this point.
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        // The object wraps handle 0 instead of a native instance, so any MMKV member without an
        // @Implementation here has no native store behind it.
        MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class, ClassParameter.from(long.class, 0L));
        ShadowMMKV shadow = Shadow.extract(mmkv);
        shadow.mmapID = DEFAULT_ID;
        return mmkv;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(mmapID, Context.MODE_PRIVATE);
    }

    private Object value(String key) {
        return prefs().getAll().get(key);
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    @Implementation
    protected boolean encode(String key, float value) {
        return prefs().edit().putFloat(key, value).commit();
    }

    /** SharedPreferences has no double: the value is kept as its decimal text. */
    @Implementation
    protected boolean encode(String key, double value) {
        return prefs().edit().putString(key, Double.toString(value)).commit();
    }

    /** A null value removes the key, as MMKV does. */
    @Implementation
    protected boolean encode(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    @Implementation
    protected boolean decodeBool(String key, boolean defaultValue) {
        Object v = value(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @Implementation
    protected int decodeInt(String key, int defaultValue) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    @Implementation
    protected long decodeLong(String key, long defaultValue) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    @Implementation
    protected float decodeFloat(String key, float defaultValue) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }

    @Implementation
    protected double decodeDouble(String key, double defaultValue) {
        Object v = value(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    @Implementation
    protected String decodeString(String key, String defaultValue) {
        Object v = value(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @Implementation
    protected void removeValueForKey(String key) {
        prefs().edit().remove(key).commit();
    }

    @Implementation
    protected int getInt(String key, int defaultValue) {
        return decodeInt(key, defaultValue);
    }
}
