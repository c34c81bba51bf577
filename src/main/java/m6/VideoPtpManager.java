/*
 * Declares abstract operations on the okhttp3 types and on the o6 types, plus a public static
 * mutable instance field. Callers reach these operations through whichever subclass object is
 * assigned to instance, which stays null until some code sets it. Every method is abstract, so the
 * behaviour lives entirely in that subclass.
 */
package m6;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import o6.f_2;

import okhttp3.A_2;
import okhttp3.C_2;
import okhttp3.e_2;
import okhttp3.j_2;
import okhttp3.k_2;
import okhttp3.r_2;

public abstract class VideoPtpManager {
    public static VideoPtpManager instance;

    public abstract void addHeaderLenient(r_2.a_2 builder, String line);

    public abstract void addHeader(r_2.a_2 builder, String name, String value);

    public abstract void applyConnectionSpec(k_2 connectionSpec, SSLSocket sslSocket, boolean isFallback);

    public abstract o6.c get(j_2 pool, okhttp3.a_2 address, f_2 allocation, C_2 route);

    public abstract Socket deduplicate(j_2 pool, okhttp3.a_2 address, f_2 allocation);

    public abstract void put(j_2 pool, o6.c connection);

    public abstract boolean connectionBecameIdle(j_2 pool, o6.c connection);

    public abstract o6.d_2 routeDatabase(j_2 connectionPool);

    public abstract int code(A_2.a_2 responseBuilder);

    public abstract boolean equalsNonHost(okhttp3.a_2 a, okhttp3.a_2 b);

    public abstract IOException timeoutExit(e_2 call, IOException e);
}
