/*
 * Loads an address strategy from the security.staticAddress system property and checks the chat
 * endpoints derived from it. It then seals a relay address with the chat key and checks the TURN
 * and STUN URLs built from it, the fallback for empty input, and the forced relay. The @After step
 * clears the property and the switch, then reloads the strategy so later tests see the default
 * again.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertEquals;

import app.crypto.AesCipher;
import app.strategy.NetworkAccessManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM endpoints follow the address strategy in use, and the relay servers a call is given
 * come sealed with the chat key (or the forced relay when that switch is on).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConfigTest {

    @After
    public void restore() {
        System.clearProperty("security.staticAddress");
        ChatConfig.useForceRelay = false;
        NetworkAccessManager.initStrategyModel(RuntimeEnvironment.getApplication());
    }

    @Test
    public void endpointsFollowTheStrategyAndRelaysAreOpenedWithTheChatKey() {
        System.setProperty("security.staticAddress", "{\"force\":0,\"priority\":0,\"models\":[{\"id\":4,\"priority\":2,"
                + "\"api\":\"127.0.0.1:1\",\"www\":\"127.0.0.1:1\",\"ws\":\"ws://10.1.2.3:9001\",\"upload\":\"10.1.2.3:9002\","
                + "\"turn\":\"turn:10.1.2.3:3478\"}]}");
        NetworkAccessManager.initStrategyModel(RuntimeEnvironment.getApplication());
        assertEquals("ws://10.1.2.3:9001", ChatConfig.getChatDomain());
        assertEquals("http://10.1.2.3:9002/upload2/upload", ChatConfig.CHAT_FILE_UPLOAD_ADDR);

        String sealed = AesCipher.encrypt("10.9.8.7:3478", ChatConfig.CHAT_AES_KEY);
        // The decrypted host and port get a turn: or stun: prefix.
        assertEquals("turn:10.9.8.7:3478", ChatConfig.getTurnServerFromUrl(sealed));
        assertEquals("stun:10.9.8.7:3478", ChatConfig.getStunServerFromUrl(sealed));
        // An empty string falls back to the turn entry of the strategy loaded above.
        assertEquals("turn:10.1.2.3:3478", ChatConfig.getTurnServerFromUrl(""));
        ChatConfig.useForceRelay = true;
        // With the switch on, the forced relay IP replaces the sealed address, and port 3478 is
        // kept.
        assertEquals("turn:" + ChatConfig.forceRelayIp + ":3478", ChatConfig.getTurnServerFromUrl(sealed));
    }
}
