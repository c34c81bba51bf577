package videoptp;

import com.fenvirel.base.AppConfig;

/**
 * Search scope flag sent with an online user search (SearchFriSend.is_public): 0 while the app
 * logs in with its local app id (search among this app's users), 1 otherwise (public search).
 */
public class VideoPtpManager {

    public static int getPublicFlag() {
        return AppConfig.refreshLocalAppIdFlag() ? 0 : 1;
    }
}
