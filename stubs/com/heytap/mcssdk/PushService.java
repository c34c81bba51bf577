// Stand-in for HeyTap (OPPO) push's com.heytap.mcssdk.PushService (not on Maven Central): a service the
// push SDK would hand messages to; here it offers no binder and no messages arrive.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import X2.a_2;
import X2.e_2;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, a_2 appMessage) {
    }

    public void processMessage(Context context, e_2 sptDataMessage) {
    }
}
