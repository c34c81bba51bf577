// Stand-in for HeyTap (OPPO) push's push manager, under the obfuscated name the app uses (T2.a_2):
// l(context) is "is push supported", c() the instance, m(...) register. There is no HeyTap push
// service here, so push is not supported and register does nothing.
package T2;

import android.content.Context;

import W2.b_2;

public class a_2 {

    private static final a_2 instance = new a_2();

    public static boolean l(Context context) {
        return false;
    }

    public static a_2 c() {
        return instance;
    }

    public void m(Context context, String appKey, String appSecret, b_2 callback) {
    }
}
