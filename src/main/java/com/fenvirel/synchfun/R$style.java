/*
 * Nine public static, non-final int fields, assigned in the static block in declaration order,
 * with strictly rising values from 2131820798 for a to 2131821416 for i.
 */
package com.fenvirel.synchfun;

public final class R$style
{
    public static int a;
    public static int b;
    public static int c;
    public static int d;
    public static int e;
    public static int f;
    public static int g;
    public static int h;
    public static int i;
    
    
    static {
        R$style.a = 2131820798;
        R$style.b = 2131820799;
        R$style.c = 2131820804;
        R$style.d = 2131820829;
        R$style.e = 2131820831;
        R$style.f = 2131820887;
        R$style.g = 2131821366;
        R$style.h = 2131821383;
        R$style.i = 2131821416;
    }
}
