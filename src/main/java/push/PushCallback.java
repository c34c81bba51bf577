package push;

import pushmodel.PushRegistration;

/**
 * Told when a vendor push service has handed out its token.
 */
public interface PushCallback {

    void onPushTokenReceived(PushRegistration registration);
}
