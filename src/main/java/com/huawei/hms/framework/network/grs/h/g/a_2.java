/*
 * Holds one shared HostnameVerifier and builds an SSLSocketFactory from a keystore asset, passing
 * its stream to RoomIdFetcher2 and wrapping the result in LocationManager2.
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import k3.LocationManager2;
import k3.RoomIdFetcher2;
import l3.HostnameVerifierImpl;

public class a_2 {

    /**
     * Every call to a() returns this same instance.
     */
    private static final HostnameVerifier a = new HostnameVerifierImpl();

    public static HostnameVerifier a() {
        return a;
    }

    public static SSLSocketFactory a(Context context) {
        try {
            // The brand prefix is joined directly to the name, so a prefix of "p/" gives
            // "p/grs_sp.bks".
            final InputStream inputStream = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            final RoomIdFetcher2 roomIdFetcher2 = new RoomIdFetcher2(inputStream, "");
            return new LocationManager2(roomIdFetcher2);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Checked failures become an unchecked Error, so callers need no catch.
            throw new AssertionError(e);
        }
    }
}
