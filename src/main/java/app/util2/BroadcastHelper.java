/*
 * Sends an intent as a broadcast limited to this app's own package, using the application
 * singleton as the context; a null intent is ignored.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;

import com.fenvirel.base.VideoHomeApplication;

public abstract class BroadcastHelper {

    public static void sendPackageBroadcast(Intent intent){
        if(intent==null)
            return;
        Context context=VideoHomeApplication.getInstance();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
