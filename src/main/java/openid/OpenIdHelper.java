/*
 * Static entry points to OpenIdProvider. checkSupport finds the process Application by reflection
 * and asks the provider whether it is supported, and getOpenId reads an id for the provider's own
 * key.
 */
package openid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class OpenIdHelper {
    private static Method currentApplicationMethod;

    public static final boolean checkSupport() {
        Context app = null;
        try {
            // The reflected method is cached in a static field after the first lookup.
            if (currentApplicationMethod == null) {
                Class<?> atClass = Class.forName("android.app.ActivityThread");
                currentApplicationMethod = atClass.getMethod("currentApplication");
                currentApplicationMethod.setAccessible(true);
            }
            app = (Context) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
        }
        // Any reflection failure is logged and reported as unsupported.
        if (app == null) {
            return false;
        }
        return OpenIdProvider.getInstance().isSupported(app, false);
    }
    public static String getOpenId(Context context) {
        OpenIdProvider provider = OpenIdProvider.getInstance();
        String key = provider.openIdKey;
        return provider.getId(context.getApplicationContext(), key);
    }
}
