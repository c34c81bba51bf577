/*
 * Two public static int fields, set once during class initialization.
 */
package com.fenvirel.synchfun;

public final class R$raw
{
    public static int a;
    public static int b;
    
    
    static {
        R$raw.a = 2131689489;
        R$raw.b = 2131689497;
    }
}
