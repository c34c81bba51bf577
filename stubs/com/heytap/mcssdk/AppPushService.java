// Stand-in for HeyTap (OPPO) push's com.heytap.mcssdk.AppPushService (not on Maven Central).
package com.heytap.mcssdk;

public class AppPushService extends PushService {
}
