// Stand-in for the JPush SDK's cn.jpush.android.service.JCommonService (not on Maven Central): a service
// the SDK binds to; here it offers no binder.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
