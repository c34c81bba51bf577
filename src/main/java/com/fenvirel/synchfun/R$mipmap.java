/*
 * Holds sixty-three public static int fields that receive their values once, in the static block
 * below, and are then read by other code through the class name. The class is final and has no
 * methods, so it only serves as a holder of named numbers.
 */
package com.fenvirel.synchfun;

public final class R$mipmap
{
    /**
     * These fields are static but not final, so they are not compile-time constants. Readers fetch
     * the current value at run time instead of copying it into their own class, and any code may
     * overwrite one.
     */
    public static int A;
    public static int B;
    public static int C;
    public static int D;
    public static int E;
    public static int F;
    public static int G;
    public static int H;
    public static int I;
    public static int J;
    public static int K;
    public static int L;
    public static int M;
    public static int N;
    public static int O;
    public static int P;
    public static int Q;
    public static int R;
    public static int S;
    public static int T;
    public static int U;
    public static int V;
    public static int W;
    public static int X;
    public static int Y;
    public static int Z;
    public static int a;
    public static int a0;
    public static int b;
    public static int b0;
    public static int c;
    public static int c0;
    public static int d;
    public static int d0;
    public static int e;
    public static int e0;
    public static int f;
    public static int f0;
    public static int g;
    public static int g0;
    public static int h;
    public static int h0;
    public static int i;
    public static int i0;
    public static int j;
    public static int j0;
    public static int k;
    public static int k0;
    public static int l;
    public static int m;
    public static int n;
    public static int o;
    public static int p;
    public static int q;
    public static int r;
    public static int s;
    public static int t;
    public static int u;
    public static int v;
    public static int w;
    public static int x;
    public static int y;
    public static int z;
    
    
    static {
        // The block assigns a to z, then A to Z, then a0 to k0, an order that differs from the
        // declaration order above. Each field is set exactly once, and the values strictly
        // increase along this order, from 2131558401 for a to 2131558756 for k0, so no two fields
        // share a value. Reading any field from another class first runs this block, so outside
        // readers see these values rather than the default zero.
        R$mipmap.a = 2131558401;
        R$mipmap.b = 2131558408;
        R$mipmap.c = 2131558417;
        R$mipmap.d = 2131558418;
        R$mipmap.e = 2131558452;
        R$mipmap.f = 2131558453;
        R$mipmap.g = 2131558457;
        R$mipmap.h = 2131558459;
        R$mipmap.i = 2131558478;
        R$mipmap.j = 2131558499;
        R$mipmap.k = 2131558559;
        R$mipmap.l = 2131558560;
        R$mipmap.m = 2131558562;
        R$mipmap.n = 2131558570;
        R$mipmap.o = 2131558571;
        R$mipmap.p = 2131558573;
        R$mipmap.q = 2131558574;
        R$mipmap.r = 2131558577;
        R$mipmap.s = 2131558578;
        R$mipmap.t = 2131558580;
        R$mipmap.u = 2131558587;
        R$mipmap.v = 2131558588;
        R$mipmap.w = 2131558593;
        R$mipmap.x = 2131558594;
        R$mipmap.y = 2131558595;
        R$mipmap.z = 2131558596;
        // The uppercase names continue the rising sequence from z, starting at 2131558597, one
        // above the value of z.
        R$mipmap.A = 2131558597;
        R$mipmap.B = 2131558598;
        R$mipmap.C = 2131558623;
        R$mipmap.D = 2131558624;
        R$mipmap.E = 2131558625;
        R$mipmap.F = 2131558627;
        R$mipmap.G = 2131558628;
        R$mipmap.H = 2131558631;
        R$mipmap.I = 2131558632;
        R$mipmap.J = 2131558633;
        R$mipmap.K = 2131558635;
        R$mipmap.L = 2131558636;
        R$mipmap.M = 2131558637;
        R$mipmap.N = 2131558644;
        R$mipmap.O = 2131558645;
        R$mipmap.P = 2131558650;
        R$mipmap.Q = 2131558659;
        R$mipmap.R = 2131558660;
        R$mipmap.S = 2131558669;
        R$mipmap.T = 2131558670;
        R$mipmap.U = 2131558681;
        R$mipmap.V = 2131558683;
        R$mipmap.W = 2131558684;
        R$mipmap.X = 2131558699;
        R$mipmap.Y = 2131558703;
        R$mipmap.Z = 2131558711;
        // The two-character names continue after Z, starting at 2131558714, and close the block
        // with k0.
        R$mipmap.a0 = 2131558714;
        R$mipmap.b0 = 2131558720;
        R$mipmap.c0 = 2131558725;
        R$mipmap.d0 = 2131558733;
        R$mipmap.e0 = 2131558734;
        R$mipmap.f0 = 2131558737;
        R$mipmap.g0 = 2131558738;
        R$mipmap.h0 = 2131558739;
        R$mipmap.i0 = 2131558742;
        R$mipmap.j0 = 2131558749;
        R$mipmap.k0 = 2131558756;
    }
}
