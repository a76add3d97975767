/*
 * Holds a fixed set of shared integer tables and small integer constants that other code reads;
 * there are no methods apart from a private constructor. The int fields hold values from 0 to 73,
 * and the int[] fields hold lists of large integers, from empty up to 127 elements long.
 * Everything is set once, in the static initializer, when the class is first initialized: all int
 * constants first, then the arrays. Nothing here ties a given constant to a given array, so
 * callers supply that pairing and must keep each index below the length of the array they read.
 */
package com.google.android.material;

/**
 * Declared final with a private constructor, so it is neither subclassed nor instantiated, and
 * every member is static and shared by all code in the same class loader. The JVM runs the static
 * initializer once, on first access to any field. Other threads that touch the class meanwhile
 * wait until it finishes, so readers see fully assigned values.
 */
public final class R$styleable {

    /**
     * No field here has an initializer on its declaration, so the language requires the static
     * block to assign each one exactly once. Adding a field without an assignment there, or
     * assigning one twice, fails compilation. For the arrays, final fixes only the reference:
     * every reader gets the same array object, so its elements are shared data that all readers
     * see.
     */
    public static final int[] A;

    /**
     * The int constants are assigned in the static block rather than on their declarations, so
     * they are not compile-time constant expressions. Other classes read them at run time instead
     * of copying the value into their own code. A changed value therefore takes effect without
     * recompiling readers, but these constants cannot be used as case labels in a switch or as
     * annotation element values.
     */
    public static final int A0;

    public static final int A1;

    public static final int A2;

    public static final int A3;

    public static final int A4;

    public static final int[] A5;

    public static final int[] A6;

    public static final int A7;

    public static final int A8;

    public static final int A9;

    public static final int Aa;

    public static final int Ab;

    public static final int[] Ac;

    public static final int[] B;

    public static final int B0;

    public static final int B1;

    public static final int B2;

    public static final int B3;

    public static final int B4;

    public static final int B5;

    public static final int B6;

    public static final int B7;

    public static final int B8;

    public static final int B9;

    public static final int Ba;

    public static final int Bb;

    /**
     * Bc, Cc and Dc take 0, 1 and 2. The next name in that sequence, Ec, is an int[] rather than
     * an int, so an index constant and a table can differ by a single character of their names.
     */
    public static final int Bc;

    public static final int[] C;

    public static final int C0;

    public static final int C1;

    public static final int C2;

    public static final int C3;

    public static final int C4;

    public static final int C5;

    public static final int C6;

    public static final int C7;

    public static final int C8;

    public static final int C9;

    public static final int Ca;

    public static final int Cb;

    public static final int Cc;

    public static final int[] D;

    public static final int D0;

    public static final int D1;

    public static final int D2;

    public static final int D3;

    public static final int D4;

    public static final int D5;

    public static final int D6;

    public static final int D7;

    public static final int D8;

    public static final int D9;

    public static final int Da;

    public static final int Db;

    public static final int Dc;

    public static final int[] E;

    public static final int E0;

    public static final int E1;

    public static final int E2;

    public static final int E3;

    public static final int E4;

    public static final int E5;

    public static final int E6;

    public static final int E7;

    public static final int E8;

    public static final int E9;

    public static final int Ea;

    public static final int Eb;

    public static final int[] Ec;

    public static final int[] F;

    public static final int F0;

    public static final int F1;

    public static final int F2;

    public static final int F3;

    public static final int[] F4;

    public static final int F5;

    public static final int F6;

    public static final int F7;

    public static final int[] F8;

    public static final int F9;

    public static final int Fa;

    public static final int Fb;

    public static final int[] Fc;

    /**
     * Among the single-letter names, A to F, a to k, u, v and z are int[] tables, while G to Z, l
     * to t, w, x and y are int constants. The letter alone therefore does not tell the type; check
     * the declaration before using a name as an index.
     */
    public static final int G;

    public static final int G0;

    public static final int G1;

    public static final int G2;

    public static final int G3;

    public static final int G4;

    public static final int G5;

    public static final int[] G6;

    public static final int G7;

    public static final int G8;

    public static final int G9;

    public static final int Ga;

    public static final int Gb;

    public static final int Gc;

    public static final int H;

    public static final int H0;

    public static final int H1;

    public static final int H2;

    public static final int H3;

    public static final int H4;

    public static final int H5;

    public static final int[] H6;

    public static final int H7;

    public static final int H8;

    public static final int H9;

    public static final int Ha;

    public static final int Hb;

    public static final int Hc;

    public static final int I;

    /**
     * I0 sits among the 0-suffixed int constants but is an int[]. The int series skips it, going
     * from H0 = 16 straight to J0 = 0.
     */
    public static final int[] I0;

    public static final int I1;

    public static final int I2;

    public static final int I3;

    public static final int I4;

    public static final int I5;

    public static final int[] I6;

    public static final int I7;

    public static final int I8;

    public static final int I9;

    public static final int Ia;

    public static final int Ib;

    public static final int Ic;

    public static final int J;

    public static final int J0;

    public static final int J1;

    public static final int J2;

    public static final int J3;

    public static final int J4;

    public static final int J5;

    public static final int[] J6;

    public static final int J7;

    public static final int J8;

    public static final int J9;

    public static final int Ja;

    public static final int Jb;

    public static final int Jc;

    public static final int K;

    public static final int K0;

    public static final int K1;

    public static final int K2;

    public static final int[] K3;

    public static final int K4;

    public static final int K5;

    public static final int[] K6;

    public static final int K7;

    public static final int K8;

    public static final int K9;

    public static final int Ka;

    public static final int Kb;

    public static final int Kc;

    public static final int L;

    public static final int L0;

    public static final int L1;

    public static final int L2;

    public static final int L3;

    public static final int L4;

    public static final int[] L5;

    public static final int[] L6;

    public static final int L7;

    public static final int L8;

    public static final int L9;

    public static final int La;

    public static final int Lb;

    public static final int Lc;

    public static final int M;

    /**
     * M0 is another int[] inside the 0-suffixed series. L0 = 2 comes before it, and the count
     * restarts at N0 = 0 after it.
     */
    public static final int[] M0;

    public static final int M1;

    public static final int M2;

    public static final int[] M3;

    public static final int M4;

    public static final int M5;

    public static final int[] M6;

    public static final int M7;

    public static final int M8;

    public static final int M9;

    public static final int Ma;

    public static final int Mb;

    public static final int Mc;

    public static final int N;

    public static final int N0;

    public static final int N1;

    public static final int N2;

    public static final int N3;

    public static final int N4;

    public static final int N5;

    public static final int[] N6;

    public static final int N7;

    public static final int N8;

    public static final int N9;

    public static final int Na;

    public static final int Nb;

    public static final int Nc;

    public static final int O;

    public static final int O0;

    public static final int O1;

    public static final int O2;

    public static final int O3;

    public static final int O4;

    public static final int O5;

    public static final int[] O6;

    public static final int O7;

    public static final int O8;

    public static final int O9;

    public static final int Oa;

    public static final int Ob;

    public static final int[] Oc;

    public static final int P;

    public static final int P0;

    public static final int P1;

    public static final int P2;

    public static final int[] P3;

    public static final int P4;

    public static final int P5;

    public static final int[] P6;

    public static final int P7;

    public static final int P8;

    public static final int P9;

    public static final int[] Pa;

    public static final int Pb;

    public static final int[] Pc;

    public static final int Q;

    public static final int Q0;

    public static final int Q1;

    public static final int Q2;

    public static final int[] Q3;

    public static final int Q4;

    public static final int Q5;

    public static final int Q6;

    public static final int Q7;

    public static final int Q8;

    public static final int Q9;

    public static final int Qa;

    public static final int Qb;

    public static final int[] Qc;

    public static final int R;

    public static final int R0;

    public static final int R1;

    public static final int R2;

    public static final int[] R3;

    public static final int R4;

    public static final int R5;

    public static final int R6;

    public static final int R7;

    public static final int R8;

    public static final int R9;

    public static final int Ra;

    public static final int Rb;

    public static final int[] Rc;

    public static final int S;

    public static final int S0;

    public static final int S1;

    public static final int S2;

    public static final int S3;

    public static final int S4;

    public static final int S5;

    public static final int S6;

    public static final int S7;

    public static final int[] S8;

    public static final int[] S9;

    public static final int Sa;

    public static final int Sb;

    public static final int[] Sc;

    public static final int T;

    public static final int T0;

    public static final int T1;

    public static final int T2;

    public static final int T3;

    public static final int T4;

    public static final int T5;

    public static final int T6;

    public static final int T7;

    public static final int T8;

    public static final int[] T9;

    public static final int Ta;

    public static final int Tb;

    public static final int[] Tc;

    public static final int U;

    public static final int U0;

    public static final int U1;

    public static final int U2;

    public static final int U3;

    public static final int U4;

    public static final int U5;

    public static final int U6;

    public static final int U7;

    public static final int U8;

    public static final int U9;

    public static final int Ua;

    public static final int Ub;

    public static final int[] Uc;

    public static final int V;

    public static final int V0;

    public static final int V1;

    public static final int V2;

    public static final int[] V3;

    public static final int V4;

    public static final int V5;

    public static final int[] V6;

    public static final int V7;

    public static final int V8;

    public static final int V9;

    public static final int Va;

    public static final int Vb;

    public static final int W;

    public static final int W0;

    public static final int W1;

    public static final int[] W2;

    public static final int[] W3;

    public static final int W4;

    public static final int[] W5;

    public static final int W6;

    public static final int W7;

    public static final int W8;

    public static final int W9;

    public static final int Wa;

    public static final int Wb;

    public static final int X;

    public static final int X0;

    public static final int X1;

    public static final int X2;

    public static final int[] X3;

    public static final int X4;

    public static final int[] X5;

    public static final int X6;

    public static final int X7;

    public static final int X8;

    public static final int X9;

    public static final int Xa;

    public static final int Xb;

    public static final int Y;

    public static final int Y0;

    public static final int Y1;

    public static final int Y2;

    public static final int[] Y3;

    public static final int Y4;

    public static final int Y5;

    public static final int Y6;

    public static final int Y7;

    public static final int Y8;

    public static final int Y9;

    public static final int Ya;

    public static final int Yb;

    public static final int Z;

    public static final int Z0;

    public static final int Z1;

    public static final int[] Z2;

    public static final int[] Z3;

    public static final int Z4;

    public static final int Z5;

    public static final int Z6;

    public static final int Z7;

    public static final int Z8;

    public static final int Z9;

    public static final int Za;

    public static final int Zb;

    public static final int[] a;

    public static final int a0;

    public static final int a1;

    public static final int a2;

    public static final int[] a3;

    public static final int[] a4;

    public static final int[] a5;

    public static final int a6;

    public static final int a7;

    public static final int a8;

    public static final int a9;

    public static final int aa;

    public static final int ab;

    public static final int ac;

    public static final int[] b;

    public static final int b0;

    public static final int b1;

    public static final int b2;

    public static final int[] b3;

    public static final int b4;

    public static final int b5;

    public static final int b6;

    public static final int b7;

    public static final int[] b8;

    public static final int b9;

    public static final int ba;

    public static final int bb;

    public static final int bc;

    public static final int[] c;

    public static final int c0;

    public static final int c1;

    public static final int c2;

    public static final int[] c3;

    public static final int c4;

    public static final int c5;

    public static final int c6;

    public static final int c7;

    public static final int[] c8;

    public static final int c9;

    public static final int ca;

    public static final int cb;

    public static final int cc;

    public static final int[] d;

    public static final int d0;

    public static final int d1;

    public static final int d2;

    public static final int[] d3;

    public static final int d4;

    public static final int d5;

    public static final int[] d6;

    public static final int d7;

    public static final int[] d8;

    public static final int[] d9;

    public static final int da;

    public static final int[] db;

    public static final int dc;

    public static final int[] e;

    public static final int e0;

    public static final int e1;

    public static final int[] e2;

    public static final int[] e3;

    public static final int[] e4;

    public static final int e5;

    public static final int e6;

    public static final int e7;

    public static final int[] e8;

    public static final int e9;

    public static final int[] ea;

    public static final int eb;

    public static final int ec;

    public static final int[] f;

    public static final int f0;

    public static final int f1;

    public static final int f2;

    public static final int[] f3;

    public static final int[] f4;

    public static final int[] f5;

    public static final int f6;

    public static final int f7;

    public static final int[] f8;

    public static final int f9;

    public static final int[] fa;

    public static final int[] fb;

    public static final int fc;

    public static final int[] g;

    public static final int g0;

    public static final int g1;

    public static final int g2;

    public static final int[] g3;

    public static final int[] g4;

    public static final int g5;

    public static final int[] g6;

    public static final int g7;

    public static final int[] g8;

    public static final int g9;

    public static final int[] ga;

    public static final int gb;

    public static final int gc;

    public static final int[] h;

    public static final int[] h0;

    public static final int h1;

    public static final int h2;

    public static final int[] h3;

    public static final int[] h4;

    public static final int h5;

    public static final int h6;

    public static final int h7;

    public static final int h8;

    public static final int h9;

    public static final int[] ha;

    public static final int hb;

    public static final int hc;

    public static final int[] i;

    public static final int i0;

    public static final int i1;

    public static final int i2;

    public static final int[] i3;

    public static final int[] i4;

    public static final int i5;

    public static final int i6;

    public static final int i7;

    public static final int[] i8;

    public static final int i9;

    public static final int[] ia;

    public static final int ib;

    public static final int ic;

    public static final int[] j;

    public static final int j0;

    public static final int j1;

    public static final int j2;

    public static final int[] j3;

    public static final int[] j4;

    public static final int j5;

    public static final int[] j6;

    public static final int j7;

    public static final int j8;

    public static final int j9;

    public static final int[] ja;

    public static final int jb;

    public static final int jc;

    public static final int[] k;

    public static final int k0;

    /**
     * k1 is an int[] with one element, while the neighbouring k0 and k2 are int constants (3 and
     * 5).
     */
    public static final int[] k1;

    public static final int k2;

    public static final int[] k3;

    public static final int[] k4;

    public static final int k5;

    public static final int k6;

    public static final int k7;

    public static final int k8;

    public static final int k9;

    public static final int[] ka;

    public static final int kb;

    public static final int kc;

    public static final int l;

    public static final int l0;

    public static final int[] l1;

    public static final int l2;

    public static final int l3;

    public static final int[] l4;

    public static final int l5;

    public static final int l6;

    public static final int l7;

    public static final int[] l8;

    public static final int l9;

    public static final int la;

    public static final int lb;

    public static final int lc;

    public static final int m;

    public static final int m0;

    public static final int[] m1;

    public static final int[] m2;

    public static final int m3;

    public static final int[] m4;

    public static final int m5;

    public static final int m6;

    public static final int[] m7;

    public static final int[] m8;

    public static final int m9;

    public static final int[] ma;

    public static final int mb;

    public static final int mc;

    public static final int n;

    public static final int n0;

    public static final int n1;

    public static final int n2;

    public static final int n3;

    public static final int n4;

    public static final int n5;

    public static final int n6;

    public static final int n7;

    public static final int[] n8;

    public static final int[] n9;

    public static final int[] na;

    public static final int nb;

    public static final int nc;

    public static final int o;

    public static final int o0;

    public static final int[] o1;

    public static final int o2;

    public static final int o3;

    public static final int o4;

    public static final int o5;

    public static final int o6;

    public static final int o7;

    public static final int o8;

    public static final int o9;

    public static final int oa;

    public static final int ob;

    public static final int oc;

    public static final int p;

    public static final int p0;

    public static final int[] p1;

    public static final int p2;

    public static final int p3;

    public static final int[] p4;

    public static final int[] p5;

    public static final int p6;

    public static final int p7;

    public static final int[] p8;

    public static final int p9;

    public static final int pa;

    public static final int pb;

    public static final int pc;

    public static final int q;

    public static final int[] q0;

    public static final int q1;

    public static final int[] q2;

    public static final int q3;

    public static final int[] q4;

    public static final int q5;

    public static final int q6;

    public static final int q7;

    public static final int q8;

    public static final int q9;

    public static final int qa;

    public static final int qb;

    public static final int qc;

    public static final int r;

    public static final int r0;

    public static final int r1;

    public static final int r2;

    public static final int[] r3;

    public static final int r4;

    public static final int r5;

    public static final int[] r6;

    public static final int r7;

    public static final int[] r8;

    public static final int r9;

    public static final int ra;

    public static final int rb;

    public static final int rc;

    public static final int s;

    public static final int s0;

    public static final int s1;

    public static final int s2;

    public static final int s3;

    public static final int s4;

    public static final int s5;

    public static final int s6;

    public static final int s7;

    public static final int s8;

    public static final int s9;

    public static final int sa;

    public static final int sb;

    public static final int sc;

    public static final int t;

    public static final int t0;

    public static final int t1;

    public static final int[] t2;

    public static final int t3;

    public static final int t4;

    public static final int t5;

    public static final int t6;

    public static final int[] t7;

    public static final int t8;

    public static final int[] t9;

    public static final int ta;

    public static final int tb;

    public static final int tc;

    public static final int[] u;

    public static final int u0;

    public static final int u1;

    public static final int u2;

    public static final int[] u3;

    public static final int u4;

    public static final int u5;

    public static final int u6;

    public static final int u7;

    public static final int u8;

    public static final int u9;

    public static final int ua;

    public static final int ub;

    public static final int uc;

    public static final int[] v;

    public static final int v0;

    public static final int v1;

    public static final int v2;

    public static final int v3;

    public static final int v4;

    public static final int v5;

    public static final int[] v6;

    public static final int v7;

    public static final int v8;

    public static final int v9;

    public static final int va;

    public static final int vb;

    public static final int vc;

    public static final int w;

    public static final int w0;

    public static final int w1;

    public static final int w2;

    public static final int w3;

    public static final int[] w4;

    public static final int w5;

    public static final int w6;

    public static final int w7;

    public static final int w8;

    public static final int w9;

    public static final int wa;

    public static final int wb;

    public static final int wc;

    public static final int x;

    public static final int x0;

    public static final int x1;

    public static final int[] x2;

    public static final int x3;

    public static final int[] x4;

    public static final int x5;

    public static final int x6;

    public static final int x7;

    public static final int x8;

    public static final int x9;

    public static final int xa;

    public static final int xb;

    public static final int xc;

    public static final int y;

    public static final int y0;

    public static final int y1;

    public static final int y2;

    public static final int y3;

    public static final int y4;

    public static final int y5;

    public static final int y6;

    public static final int y7;

    public static final int y8;

    public static final int y9;

    public static final int ya;

    public static final int yb;

    public static final int yc;

    public static final int[] z;

    public static final int z0;

    public static final int z1;

    public static final int z2;

    public static final int z3;

    public static final int z4;

    public static final int z5;

    public static final int[] z6;

    public static final int z7;

    public static final int z8;

    public static final int z9;

    public static final int za;

    public static final int zb;

    /**
     * zc is declared last and receives 73, the largest value of any int constant. The smallest is
     * 0, so every constant is a non-negative position.
     */
    public static final int zc;
    static {
        // Assigns every int constant first, grouped by leading letter, and then builds each array.
        // No assignment reads another field; e reads only a local. Reordering statements inside
        // the block therefore changes no value, as long as each field is still assigned exactly
        // once. A0 to H0 rise by one per name, 9 through 16.
        A0 = 9;
        A1 = 11;
        A2 = 2;
        A3 = 5;
        A4 = 2;
        A7 = 7;
        A8 = 8;
        A9 = 7;
        Aa = 12;
        // Ab starts a run that rises by one per letter: Ab = 20, Bb = 21 and so on up to Zb = 45.
        // It continues with ac = 46 through pc = 61.
        Ab = 20;
        B0 = 10;
        B1 = 12;
        B2 = 3;
        B3 = 6;
        B4 = 3;
        // B5, B6 and Bc all hold 0 here, and many other names share values too. A value alone does
        // not identify which constant produced it, so logic that must tell two constants apart has
        // to use the field, not the number.
        B5 = 0;
        B6 = 0;
        B7 = 8;
        B8 = 9;
        B9 = 8;
        Ba = 13;
        Bb = 21;
        // Bc, Cc and Dc give 0, 1 and 2. Ec, the next name in that sequence, is assigned an array
        // further down, not a number.
        Bc = 0;
        C0 = 11;
        C1 = 13;
        C2 = 4;
        C3 = 7;
        C4 = 4;
        C5 = 1;
        C6 = 1;
        C7 = 9;
        C8 = 10;
        C9 = 9;
        Ca = 14;
        Cb = 22;
        Cc = 1;
        D0 = 12;
        D1 = 14;
        D2 = 5;
        D3 = 8;
        D4 = 5;
        D5 = 2;
        D6 = 2;
        D7 = 10;
        D8 = 11;
        D9 = 10;
        Da = 15;
        Db = 23;
        Dc = 2;
        E0 = 13;
        E1 = 15;
        E2 = 6;
        E3 = 9;
        E4 = 6;
        E5 = 3;
        E6 = 3;
        E7 = 11;
        E8 = 12;
        E9 = 11;
        Ea = 16;
        Eb = 24;
        F0 = 14;
        F1 = 16;
        F2 = 7;
        F3 = 10;
        F5 = 4;
        F6 = 4;
        F7 = 12;
        F9 = 12;
        Fa = 17;
        Fb = 25;
        // G through Z step from 0 to 19, one per letter, and a0 to g0 carry on at 20 through 26.
        // A0 to H0 hold 9 to 16, so ranges overlap: for example, A0 and P both equal 9.
        G = 0;
        G0 = 15;
        G1 = 17;
        G2 = 8;
        G3 = 11;
        G4 = 0;
        G5 = 5;
        G7 = 13;
        // Unlike the runs above, the 8-suffixed values have gaps. G8 = 0 is followed by H8 = 3, N8
        // = 11 by O8 = 16, and Q8 = 24 by R8 = 27, so the positions in between have no name in
        // this series.
        G8 = 0;
        G9 = 13;
        Ga = 18;
        Gb = 26;
        // Gc to Nc count 0 to 7. The following names, Oc and Pc, are int[] tables, so the run ends
        // at 7.
        Gc = 0;
        H = 1;
        H0 = 16;
        H1 = 18;
        H2 = 9;
        H3 = 12;
        H4 = 1;
        H5 = 6;
        H7 = 14;
        H8 = 3;
        H9 = 14;
        Ha = 19;
        Hb = 27;
        Hc = 1;
        I = 2;
        I1 = 19;
        I2 = 10;
        I3 = 15;
        I4 = 2;
        I5 = 7;
        I7 = 15;
        I8 = 4;
        I9 = 15;
        Ia = 20;
        Ib = 28;
        Ic = 2;
        J = 3;
        // J0, K0 and L0 take 0, 1 and 2. After the array M0 the count restarts at N0 = 0 and
        // climbs by one per letter to Z0 = 12.
        J0 = 0;
        J1 = 20;
        J2 = 11;
        J3 = 16;
        J4 = 3;
        J5 = 11;
        J7 = 16;
        J8 = 7;
        J9 = 16;
        Ja = 21;
        Jb = 29;
        Jc = 3;
        K = 4;
        K0 = 1;
        K1 = 21;
        K2 = 12;
        K4 = 4;
        K5 = 12;
        K7 = 17;
        K8 = 8;
        K9 = 17;
        Ka = 22;
        Kb = 30;
        Kc = 4;
        L = 5;
        L0 = 2;
        L1 = 22;
        L2 = 13;
        L3 = 0;
        L4 = 5;
        L7 = 18;
        L8 = 9;
        L9 = 18;
        La = 23;
        Lb = 31;
        Lc = 5;
        M = 6;
        M1 = 23;
        M2 = 14;
        M4 = 6;
        M5 = 0;
        M7 = 19;
        M8 = 10;
        M9 = 19;
        Ma = 24;
        Mb = 32;
        Mc = 6;
        N = 7;
        N0 = 0;
        N1 = 24;
        N2 = 15;
        N3 = 0;
        N4 = 7;
        N5 = 1;
        N7 = 20;
        N8 = 11;
        N9 = 20;
        Na = 25;
        Nb = 33;
        Nc = 7;
        O = 8;
        O0 = 1;
        O1 = 25;
        O2 = 16;
        O3 = 1;
        O4 = 8;
        O5 = 2;
        O7 = 21;
        O8 = 16;
        O9 = 21;
        Oa = 26;
        Ob = 34;
        P = 9;
        P0 = 2;
        P1 = 26;
        P2 = 17;
        P4 = 9;
        P5 = 3;
        P7 = 22;
        P8 = 17;
        P9 = 22;
        Pb = 35;
        Q = 10;
        Q0 = 3;
        Q1 = 27;
        Q2 = 18;
        Q4 = 10;
        Q5 = 4;
        Q6 = 0;
        Q7 = 23;
        Q8 = 24;
        Q9 = 23;
        // Qa to Za count 0 through 9, and aa to da then hold 6 to 9. So Wa and aa share 6, Xa and
        // ba share 7, Ya and ca share 8, and Za and da share 9. Each pair is two separate
        // constants that happen to have equal values.
        Qa = 0;
        Qb = 36;
        R = 11;
        R0 = 4;
        R1 = 28;
        R2 = 19;
        R4 = 11;
        R5 = 6;
        R6 = 1;
        R7 = 24;
        R8 = 27;
        R9 = 24;
        Ra = 1;
        Rb = 37;
        S = 12;
        S0 = 5;
        S1 = 29;
        S2 = 20;
        S3 = 0;
        S4 = 12;
        S5 = 7;
        S6 = 2;
        S7 = 25;
        Sa = 2;
        Sb = 38;
        T = 13;
        T0 = 6;
        T1 = 30;
        T2 = 21;
        T3 = 1;
        T4 = 13;
        T5 = 8;
        T6 = 3;
        T7 = 26;
        T8 = 0;
        Ta = 3;
        Tb = 39;
        U = 14;
        U0 = 7;
        U1 = 31;
        U2 = 22;
        U3 = 2;
        U4 = 14;
        U5 = 9;
        U6 = 4;
        U7 = 27;
        U8 = 1;
        U9 = 0;
        Ua = 4;
        Ub = 40;
        V = 15;
        V0 = 8;
        V1 = 32;
        V2 = 23;
        V4 = 15;
        V5 = 10;
        V7 = 28;
        V8 = 2;
        V9 = 1;
        Va = 5;
        Vb = 41;
        W = 16;
        W0 = 9;
        W1 = 33;
        W4 = 16;
        W6 = 0;
        W7 = 31;
        W8 = 3;
        W9 = 2;
        Wa = 6;
        Wb = 42;
        X = 17;
        X0 = 10;
        X1 = 34;
        X2 = 0;
        X4 = 19;
        X6 = 1;
        X7 = 32;
        X8 = 4;
        X9 = 3;
        Xa = 7;
        Xb = 43;
        Y = 18;
        Y0 = 11;
        Y1 = 35;
        Y2 = 1;
        Y4 = 20;
        Y5 = 0;
        Y6 = 2;
        Y7 = 33;
        Y8 = 5;
        Y9 = 4;
        Ya = 8;
        Yb = 44;
        Z = 19;
        Z0 = 12;
        Z1 = 36;
        Z4 = 21;
        Z5 = 1;
        Z6 = 3;
        Z7 = 34;
        Z8 = 6;
        Z9 = 5;
        Za = 9;
        Zb = 45;
        // The lowercase-named constants start here, again in short counting runs. For example, e9
        // = 0, f9 = 1, g9 = 2, h9 = 3, i9 = 4, j9 = 5, k9 = 6, and then l9 jumps to 9.
        a0 = 20;
        a1 = 13;
        a2 = 37;
        a6 = 2;
        a7 = 4;
        a8 = 35;
        a9 = 7;
        aa = 6;
        ab = 10;
        ac = 46;
        b0 = 21;
        b1 = 14;
        b2 = 39;
        b4 = 3;
        b5 = 0;
        b6 = 3;
        b7 = 5;
        b9 = 8;
        ba = 7;
        bb = 12;
        bc = 47;
        c0 = 22;
        c1 = 15;
        c2 = 40;
        c4 = 4;
        c5 = 1;
        c6 = 4;
        c7 = 6;
        c9 = 9;
        ca = 8;
        cb = 14;
        cc = 48;
        d0 = 23;
        d1 = 16;
        d2 = 41;
        d4 = 5;
        d5 = 2;
        d7 = 7;
        da = 9;
        dc = 49;
        e0 = 24;
        e1 = 17;
        e5 = 3;
        e6 = 0;
        e7 = 8;
        e9 = 0;
        eb = 0;
        ec = 50;
        f0 = 25;
        f1 = 18;
        f2 = 0;
        f6 = 1;
        f7 = 9;
        f9 = 1;
        fc = 51;
        g0 = 26;
        g1 = 19;
        g2 = 1;
        g5 = 1;
        g7 = 10;
        g9 = 2;
        gb = 0;
        gc = 52;
        h1 = 20;
        h2 = 2;
        h5 = 2;
        h6 = 0;
        h7 = 11;
        h8 = 0;
        h9 = 3;
        hb = 1;
        hc = 53;
        i0 = 1;
        i1 = 21;
        i2 = 3;
        i5 = 3;
        i6 = 1;
        i7 = 12;
        i9 = 4;
        ib = 2;
        ic = 54;
        j0 = 2;
        j1 = 23;
        j2 = 4;
        j5 = 4;
        j7 = 13;
        j8 = 0;
        j9 = 5;
        jb = 3;
        jc = 55;
        k0 = 3;
        k2 = 5;
        k5 = 5;
        k6 = 0;
        k7 = 14;
        k8 = 1;
        k9 = 6;
        kb = 4;
        kc = 56;
        // l through t take 0 to 8, one per letter. u and v are arrays, and the count restarts with
        // w = 0, x = 1 and y = 2.
        l = 0;
        l0 = 4;
        l2 = 6;
        l3 = 0;
        l5 = 7;
        l6 = 1;
        l7 = 15;
        l9 = 9;
        la = 0;
        lb = 5;
        lc = 57;
        m = 1;
        m0 = 5;
        m3 = 2;
        m5 = 8;
        m6 = 2;
        m9 = 10;
        mb = 6;
        mc = 58;
        n = 2;
        n0 = 6;
        n1 = 3;
        n2 = 0;
        n3 = 3;
        n4 = 0;
        n5 = 9;
        n6 = 3;
        n7 = 0;
        nb = 7;
        nc = 59;
        o = 3;
        o0 = 7;
        o2 = 1;
        o3 = 4;
        o4 = 1;
        o5 = 10;
        o6 = 4;
        o7 = 1;
        o8 = 0;
        o9 = 2;
        oa = 0;
        ob = 8;
        oc = 60;
        p = 4;
        p0 = 8;
        p2 = 2;
        p3 = 5;
        p6 = 5;
        p7 = 2;
        p9 = 3;
        pa = 1;
        pb = 9;
        pc = 61;
        q = 5;
        q1 = 0;
        q3 = 6;
        q5 = 0;
        q6 = 6;
        q7 = 3;
        q8 = 0;
        q9 = 4;
        qa = 2;
        qb = 10;
        // qc jumps to 64 after pc = 61, so 62 and 63 have no constant in this series. rc to zc
        // then continue at 65 through 73.
        qc = 64;
        r = 6;
        r0 = 0;
        r1 = 1;
        r2 = 0;
        r4 = 0;
        r5 = 1;
        r7 = 4;
        r9 = 5;
        ra = 3;
        rb = 11;
        rc = 65;
        s = 7;
        s0 = 1;
        s1 = 3;
        s2 = 1;
        s3 = 0;
        s4 = 1;
        s5 = 2;
        s6 = 0;
        s7 = 5;
        s8 = 0;
        s9 = 6;
        sa = 4;
        sb = 12;
        sc = 66;
        t = 8;
        t0 = 2;
        t1 = 4;
        t3 = 1;
        t4 = 2;
        t5 = 3;
        t6 = 1;
        t8 = 1;
        ta = 5;
        tb = 13;
        tc = 67;
        u0 = 3;
        u1 = 5;
        u2 = 0;
        u4 = 3;
        u5 = 4;
        u6 = 2;
        u7 = 1;
        u8 = 2;
        u9 = 0;
        ua = 6;
        ub = 14;
        uc = 68;
        v0 = 4;
        v1 = 6;
        v2 = 1;
        v3 = 0;
        v4 = 4;
        v5 = 5;
        v7 = 2;
        v8 = 3;
        v9 = 2;
        va = 7;
        vb = 15;
        vc = 69;
        w = 0;
        w0 = 5;
        w1 = 7;
        w2 = 2;
        w3 = 1;
        w5 = 6;
        w6 = 0;
        w7 = 3;
        w8 = 4;
        w9 = 3;
        wa = 8;
        wb = 16;
        wc = 70;
        x = 1;
        x0 = 6;
        x1 = 8;
        x3 = 2;
        x5 = 7;
        x6 = 1;
        x7 = 4;
        x8 = 5;
        x9 = 4;
        xa = 9;
        xb = 17;
        xc = 71;
        y = 2;
        y0 = 7;
        y1 = 9;
        y2 = 0;
        y3 = 3;
        y4 = 0;
        y5 = 8;
        y6 = 2;
        y7 = 5;
        y8 = 6;
        y9 = 5;
        ya = 10;
        yb = 18;
        yc = 72;
        z0 = 8;
        z1 = 10;
        z2 = 1;
        z3 = 4;
        z4 = 1;
        z5 = 9;
        z7 = 6;
        z8 = 7;
        z9 = 6;
        za = 11;
        zb = 19;
        zc = 73;

        // a has 29 elements in ascending order, so valid positions are 0 to 28. For example,
        // position 20 reads 2130969312, and any position of 29 or more throws
        // ArrayIndexOutOfBoundsException. The literal initializer creates a fresh array once, when
        // the static block runs.
        a = new int[]{
                2130968656, 2130968663, 2130968664, 2130968900, 2130968901, 2130968902, 2130968903,
                2130968904, 2130968905, 2130968946, 2130968974, 2130968975, 2130969009, 2130969134,
                2130969142, 2130969149, 2130969150, 2130969154, 2130969168, 2130969193, 2130969312,
                2130969435, 2130969491, 2130969518, 2130969519, 2130969639, 2130969643, 2130969770,
                2130969784
        };

        // b holds one element, 16842931, so 0 is its only valid position. The same value also
        // opens g3, l4 and t7, and those arrays stay separate objects even where their values
        // repeat.
        b = new int[]{
                16842931
        };

        // c also has a single element. Its value, 16843071, appears again inside m1, b3, c3, e3,
        // fb and Fc, so searching for a number finds it in several tables.
        c = new int[]{
                16843071
        };

        // d is empty. Its length is 0, a loop over it runs no iterations, and reading d[0] throws
        // ArrayIndexOutOfBoundsException, so no int constant here is a valid position in it.
        d = new int[0];

        // e is filled through a local array, one element per statement. The result is the same as
        // an array initializer: six elements at positions 0 to 5. The field is set only after all
        // six are written.
        int[] arr = new int[6];
        arr[0] = 2130968656;
        arr[1] = 2130968663;
        arr[2] = 2130968805;
        arr[3] = 2130969134;
        arr[4] = 2130969643;
        arr[5] = 2130969784;
        // Five of e's six values also appear in a: 2130968656, 2130968663, 2130969134, 2130969643
        // and 2130969784. Only 2130968805 is missing from a. The two arrays are still independent
        // objects.
        e = arr;

        f = new int[]{
                2130969040, 2130969175
        };

        // g has 8 elements, at positions 0 to 7. Its first value, 16842994, is also the second
        // element of both ma and Uc.
        g = new int[]{
                16842994, 2130968729, 2130968732, 2130969301, 2130969302, 2130969431, 2130969583,
                2130969591
        };

        // h and ga are built from identical literals of six values each, but they are two distinct
        // arrays. h == ga is false, while java.util.Arrays.equals(h, ga) is true.
        h = new int[]{
                16843036, 16843156, 16843157, 16843158, 16843532, 16843533
        };

        // i holds 16842960 and 16843161. The second value is also the first element of j and the
        // only element of ha.
        i = new int[]{
                16842960, 16843161
        };

        j = new int[]{
                16843161, 16843849, 16843850, 16843851
        };

        // k has 9 ascending elements, positions 0 to 8. The first three are below 16845000 and the
        // other six are above 2130000000.
        k = new int[]{
                16842964, 16843919, 16844096, 2130969009, 2130969041, 2130969290, 2130969291,
                2130969292, 2130969629
        };

        // u holds four values in two consecutive pairs, 2130969620–2130969621 and
        // 2130969625–2130969626. v below holds three consecutive values, 2130969287 to 2130969289.
        u = new int[]{
                2130969620, 2130969621, 2130969625, 2130969626
        };

        v = new int[]{
                2130969287, 2130969288, 2130969289
        };

        // z is a second empty table, separate from d. Both have length 0, but z == d is false
        // because each new int[0] creates its own object.
        z = new int[0];

        // A has four elements, so positions 0 to 3 are valid and an index such as 4 throws.
        A = new int[]{
                16843033, 2130969609, 2130969767, 2130969768
        };

        B = new int[]{
                16843074, 2130969761, 2130969762, 2130969763
        };

        // C and D share their first element, 16842804, and then differ. p1, r8, v6, Ac, F8 and Fc
        // also start with that value.
        C = new int[]{
                16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
        };

        // D has 22 elements, positions 0 to 21. Its last four values, 2130969111, 2130969120,
        // 2130969693 and 2130969742, also end Pa.
        D = new int[]{
                16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968987,
                2130968988, 2130968989, 2130968990, 2130968992, 2130968993, 2130968994, 2130968995,
                2130969013, 2130969075, 2130969111, 2130969120, 2130969222, 2130969294, 2130969693,
                2130969742
        };

        // E is the longest table, with 127 ascending elements at positions 0 to 126. Every int
        // constant is at most 73, so each one falls inside its bounds. The first two values are
        // 16842839 and 16842926, and all the rest are above 2130968576.
        E = new int[]{
                16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
                2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588,
                2130968589, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596,
                2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
                2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968615,
                2130968623, 2130968624, 2130968625, 2130968626, 2130968647, 2130968701, 2130968720,
                2130968721, 2130968722, 2130968723, 2130968724, 2130968735, 2130968736, 2130968757,
                2130968768, 2130968818, 2130968821, 2130968825, 2130968827, 2130968828, 2130968829,
                2130968831, 2130968857, 2130968859, 2130968882, 2130968915, 2130968965, 2130968970,
                2130968971, 2130968977, 2130968982, 2130969000, 2130969001, 2130969005, 2130969006,
                2130969008, 2130969149, 2130969166, 2130969297, 2130969298, 2130969299, 2130969300,
                2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
                2130969310, 2130969311, 2130969464, 2130969465, 2130969466, 2130969490, 2130969492,
                2130969523, 2130969525, 2130969526, 2130969527, 2130969548, 2130969553, 2130969555,
                2130969556, 2130969602, 2130969603, 2130969656, 2130969716, 2130969718, 2130969719,
                2130969720, 2130969722, 2130969723, 2130969724, 2130969725, 2130969731, 2130969732,
                2130969787, 2130969788, 2130969790, 2130969791, 2130969827, 2130969837, 2130969838,
                2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969844, 2130969845,
                2130969846
        };

        // F has 27 elements, positions 0 to 26.
        F = new int[]{
                2130968646, 2130968657, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671,
                2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679,
                2130968680, 2130968681, 2130968682, 2130968683, 2130969151, 2130969152, 2130969221,
                2130969370, 2130969374, 2130969442, 2130969444, 2130969825, 2130969826
        };

        // h0 is an int[], although its neighbours g0 = 26 and i0 = 1 are int constants. It has 9
        // elements.
        h0 = new int[]{
                16843065, 2130969139, 2130969169, 2130969383, 2130969575, 2130969577, 2130969799,
                2130969802, 2130969807
        };

        // q0 has 17 elements, positions 0 to 16.
        q0 = new int[]{
                2130968620, 2130968665, 2130969009, 2130969059, 2130969060, 2130969061, 2130969062,
                2130969063, 2130969064, 2130969065, 2130969143, 2130969379, 2130969434, 2130969456,
                2130969458, 2130969459, 2130969533
        };

        I0 = new int[]{
                16843072, 2130968892, 2130969187, 2130969561, 2130969569
        };

        // M0 has 24 elements. It ends with 2130969561, 2130969569 and 2130969574.
        M0 = new int[]{
                16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968691, 2130968692,
                2130968693, 2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969129,
                2130969317, 2130969318, 2130969319, 2130969456, 2130969458, 2130969459, 2130969463,
                2130969561, 2130969569, 2130969574
        };

        // k1 holds a single value, so 0 is its only valid position.
        k1 = new int[]{
                2130968630
        };

        l1 = new int[]{
                2130969522, 2130969572
        };

        // m1 has 13 elements. Its five values between 2130968906 and 2130968912 are a subset of
        // the seven consecutive values in d9.
        m1 = new int[]{
                16843071, 16843072, 2130968740, 2130968741, 2130968742, 2130968744, 2130968745,
                2130968746, 2130968906, 2130968907, 2130968909, 2130968910, 2130968912
        };

        o1 = new int[]{
                16843016, 2130968754, 2130968755, 2130968756
        };

        // p1 has 42 elements, positions 0 to 41. Seven values come before the 2130968760 block.
        p1 = new int[]{
                16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968760,
                2130968761, 2130968765, 2130968766, 2130968769, 2130968770, 2130968771, 2130968773,
                2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968784,
                2130968785, 2130968786, 2130968788, 2130968798, 2130968799, 2130968800, 2130968801,
                2130968802, 2130968803, 2130968804, 2130969027, 2130969140, 2130969155, 2130969160,
                2130969536, 2130969561, 2130969569, 2130969579, 2130969733, 2130969743
        };

        e2 = new int[]{
                2130968759, 2130968780, 2130968781, 2130968782, 2130969558, 2130969592, 2130969594
        };

        m2 = new int[]{
                2130969170, 2130969172, 2130969173
        };

        q2 = new int[]{
                2130968794, 2130968797
        };

        // t2 holds three values. The middle one, 2130969348, is also the only element of g8.
        t2 = new int[]{
                2130968795, 2130969348, 2130969559
        };

        // x2 has 24 elements, positions 0 to 23.
        x2 = new int[]{
                2130968809, 2130968810, 2130968811, 2130968913, 2130969043, 2130969044, 2130969045,
                2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969058, 2130969123,
                2130969373, 2130969542, 2130969544, 2130969630, 2130969770, 2130969772, 2130969773,
                2130969780, 2130969783, 2130969786
        };

        W2 = new int[]{
                2130969231, 2130969232
        };

        Z2 = new int[]{
                16843173, 16843551, 16844359, 2130968631, 2130969217
        };

        a3 = new int[]{
                16843015, 2130968726, 2130968737, 2130968738
        };

        // b3 has 109 elements, positions 0 to 108. Its last value, 2130969828, is absent from the
        // similar tables c3 and e3.
        b3 = new int[]{
                16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
                16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
                16843702, 16843770, 16843840, 2130968637, 2130968685, 2130968686, 2130968687,
                2130968752, 2130968896, 2130968986, 2130969091, 2130969092, 2130969093, 2130969094,
                2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
                2130969102, 2130969103, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
                2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
                2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246,
                2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253,
                2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
                2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267,
                2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
                2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
                2130969283, 2130969425, 2130969426, 2130969474, 2130969483, 2130969811, 2130969813,
                2130969828
        };

        // c3 has 90 elements and ends with 2130969286, which neither b3 nor e3 contains. Shared
        // values sit at different positions in these three tables, so an index valid for one does
        // not address the same value in another.
        c3 = new int[]{
                16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
                16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968685, 2130968686,
                2130968687, 2130968752, 2130968893, 2130968896, 2130969091, 2130969092, 2130969093,
                2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
                2130969101, 2130969102, 2130969103, 2130969105, 2130969106, 2130969107, 2130969108,
                2130969109, 2130969225, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
                2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
                2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
                2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258,
                2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
                2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
                2130969273, 2130969274, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
                2130969281, 2130969282, 2130969283, 2130969286
        };

        d3 = new int[]{
                2130968898, 2130969488
        };

        // e3 has 111 elements. It holds 16843189, 16843190 and 2130968964, which b3 lacks, and it
        // ends at 2130969813 without b3's final 2130969828.
        e3 = new int[]{
                16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
                16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968685, 2130968686,
                2130968687, 2130968752, 2130968896, 2130968964, 2130968986, 2130969091, 2130969092,
                2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
                2130969100, 2130969101, 2130969102, 2130969103, 2130969105, 2130969106, 2130969107,
                2130969108, 2130969109, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
                2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
                2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
                2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258,
                2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
                2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
                2130969273, 2130969274, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
                2130969281, 2130969282, 2130969283, 2130969425, 2130969426, 2130969474, 2130969483,
                2130969811, 2130969813
        };

        f3 = new int[]{
                2130969216, 2130969628
        };

        g3 = new int[]{
                16842931, 2130969228, 2130969229, 2130969230, 2130969275, 2130969284, 2130969285
        };

        h3 = new int[]{
                2130968645, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945,
                2130968947, 2130968948
        };

        i3 = new int[]{
                2130968643, 2130968644, 2130968684, 2130968817, 2130968991, 2130969128, 2130969601,
                2130969745
        };

        // j3's only value, 2130969009, also appears in a, k, q0, k3, u3, F4, V6, t7, r8 and T9.
        j3 = new int[]{
                2130969009
        };

        k3 = new int[]{
                2130968808, 2130969009, 2130969051, 2130969052, 2130969140, 2130969579, 2130969584
        };

        r3 = new int[]{
                2130968688, 2130968689
        };

        u3 = new int[]{
                16842766, 2130968665, 2130968666, 2130968700, 2130969009, 2130969027, 2130969066,
                2130969067, 2130969140, 2130969153, 2130969372, 2130969516, 2130969536, 2130969561,
                2130969569, 2130969579, 2130969820
        };

        // K3's only value, 2130968688, is also r3[0]. r3 adds 2130968689 at position 1.
        K3 = new int[]{
                2130968688
        };

        M3 = new int[]{
                2130969204, 2130969295
        };

        P3 = new int[]{
                2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118
        };

        Q3 = new int[]{
                16844082, 16844083, 16844095, 16844143, 16844144, 2130969110, 2130969119, 2130969120,
                2130969121, 2130969818
        };

        R3 = new int[]{
                16843017, 16843264, 2130969125
        };

        // W3 keeps V3's first and last values but drops the middle 16842960. So 16842961 is at
        // position 2 in V3 and position 1 in W3, and an index valid for one table does not carry
        // over to the other.
        V3 = new int[]{
                16842755, 16842960, 16842961
        };

        W3 = new int[]{
                16842755, 16842961
        };

        X3 = new int[]{
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051
        };

        Y3 = new int[]{
                16843173, 16844052
        };

        Z3 = new int[]{
                2130968633, 2130968719, 2130968914, 2130968935, 2130969454, 2130969537, 2130969538,
                2130969539, 2130969830
        };

        a4 = new int[]{
                2130969317, 2130969318, 2130969319, 2130969456, 2130969458, 2130969459, 2130969461,
                2130969463
        };

        // e4 has 18 elements. Its elements 1 to 11, from 16843552 to 16843840, are exactly the
        // contents of Oc.
        e4 = new int[]{
                16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
                16843559, 16843560, 16843770, 16843840, 2130968939, 2130969127, 2130969425,
                2130969427, 2130969811, 2130969813
        };

        // f4 and h4 each have 20 elements, and their first 16 are identical. f4 ends with
        // 2130969832 to 2130969835, while h4 ends with 2130969831 to 2130969834, so positions 16
        // to 19 differ by one value.
        f4 = new int[]{
                16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968939, 2130969127, 2130969425, 2130969427, 2130969811,
                2130969813, 2130969832, 2130969833, 2130969834, 2130969835
        };

        // g4 has 12 elements, positions 0 to 11.
        g4 = new int[]{
                2130968939, 2130968986, 2130969127, 2130969214, 2130969427, 2130969474, 2130969476,
                2130969477, 2130969478, 2130969479, 2130969595, 2130969811
        };

        h4 = new int[]{
                16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968939, 2130969127, 2130969425, 2130969427, 2130969811,
                2130969813, 2130969831, 2130969832, 2130969833, 2130969834
        };

        i4 = new int[]{
                2130969127, 2130969427, 2130969428, 2130969429, 2130969445, 2130969447, 2130969448,
                2130969815, 2130969816, 2130969817
        };

        // j4 has 67 elements, positions 0 to 66.
        j4 = new int[]{
                16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
                16843702, 2130968685, 2130968686, 2130968687, 2130968752, 2130968896, 2130969233,
                2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240,
                2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247,
                2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
                2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
                2130969262, 2130969263, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
                2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969276, 2130969277,
                2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969371,
                2130969376, 2130969382, 2130969386
        };

        // k4 has 9 elements. Its second value, 16842948, is the first element of Tc, b3, c3, e3,
        // j4 and m8.
        k4 = new int[]{
                16842927, 16842948, 16843046, 16843047, 16843048, 2130968975, 2130968980, 2130969377,
                2130969578
        };

        l4 = new int[]{
                16842931, 16842996, 16842997, 16843137
        };

        m4 = new int[]{
                2130969167, 2130969171
        };

        p4 = new int[]{
                16843436, 16843437
        };

        q4 = new int[]{
                2130968658, 2130968659, 2130968660, 2130968661, 2130968665
        };

        w4 = new int[]{
                2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325
        };

        x4 = new int[]{
                16843296, 16843916, 2130968999, 2130969587, 2130969588, 2130969589, 2130969590
        };

        F4 = new int[]{
                16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666,
                2130968923, 2130969009, 2130969154, 2130969156, 2130969157, 2130969158, 2130969161,
                2130969162, 2130969536, 2130969561, 2130969569, 2130969631, 2130969632, 2130969785
        };

        a5 = new int[]{
                16842766, 2130968758, 2130969558, 2130969594
        };

        f5 = new int[]{
                16843277, 2130968665, 2130968949, 2130968950, 2130968951, 2130968952, 2130969441,
                2130969524, 2130969847, 2130969848, 2130969849
        };

        p5 = new int[]{
                16843191, 16843192, 16843193, 16843194, 2130969185, 2130969197, 2130969198,
                2130969205, 2130969206, 2130969211
        };

        A5 = new int[]{
                16843237, 2130968743, 2130968760, 2130968762, 2130968763, 2130968764, 2130968765,
                2130969536, 2130969561, 2130969569, 2130969622, 2130969631, 2130969632
        };

        L5 = new int[]{
                16843015, 2130968726, 2130968728, 2130968730, 2130968731, 2130968737, 2130968751,
                2130968767, 2130969030, 2130969037, 2130969822
        };

        W5 = new int[]{
                2130969623, 2130969624
        };

        X5 = new int[]{
                2130968976, 2130968978, 2130968979, 2130968981, 2130969223
        };

        d6 = new int[]{
                2130968737, 2130969822
        };

        // g6 holds exactly the pair 2130969561, 2130969569. The same pair appears next to each
        // other in M0, p1, u3, F4, A5, m7, t7, d9, n9, T9 and fb.
        g6 = new int[]{
                2130969561, 2130969569
        };

        j6 = new int[]{
                2130969748, 2130969749, 2130969750, 2130969751, 2130969803, 2130969804, 2130969805
        };

        // r6 and v6 differ only in their first element (16843958 against 16842804). Positions 1
        // and 2 hold the same two values in both.
        r6 = new int[]{
                16843958, 16844159, 2130969294
        };

        v6 = new int[]{
                16842804, 16844159, 2130969294
        };

        z6 = new int[]{
                2130968665, 2130968796, 2130969215
        };

        A6 = new int[]{
                2130969313, 2130969315, 2130969434, 2130969640, 2130969771
        };

        G6 = new int[]{
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232
        };

        // H6 has 23 elements, positions 0 to 22.
        H6 = new int[]{
                16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968612,
                2130968632, 2130968899, 2130969161, 2130969162, 2130969443, 2130969576, 2130969793
        };

        I6 = new int[]{
                16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969515,
                2130969633
        };

        J6 = new int[]{
                2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392
        };

        K6 = new int[]{
                2130968637, 2130968986, 2130969424, 2130969426, 2130969474, 2130969811
        };

        L6 = new int[]{
                2130969446, 2130969449
        };

        M6 = new int[]{
                2130968641, 2130968936, 2130969225, 2130969393, 2130969425, 2130969580
        };

        N6 = new int[]{
                2130968954, 2130969226
        };

        O6 = new int[]{
                2130969690, 2130969691, 2130969692
        };

        P6 = new int[]{
                16843093, 16843097, 16843173, 2130969316, 2130969561
        };

        V6 = new int[]{
                2130968613, 2130968665, 2130969009, 2130969183, 2130969184, 2130969189, 2130969190,
                2130969194, 2130969195, 2130969196, 2130969208, 2130969209, 2130969210, 2130969211,
                2130969220, 2130969378
        };

        m7 = new int[]{
                2130969133, 2130969192, 2130969380, 2130969456, 2130969461, 2130969463, 2130969561,
                2130969569
        };

        // t7 has 36 elements, positions 0 to 35.
        t7 = new int[]{
                16842931, 16842964, 16842973, 16843039, 2130968703, 2130968978, 2130968979,
                2130968997, 2130969009, 2130969133, 2130969184, 2130969186, 2130969188, 2130969189,
                2130969190, 2130969191, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
                2130969201, 2130969202, 2130969203, 2130969207, 2130969209, 2130969211, 2130969212,
                2130969378, 2130969561, 2130969569, 2130969634, 2130969635, 2130969636, 2130969637,
                2130969794
        };

        b8 = new int[]{
                2130968793, 2130969689
        };

        c8 = new int[]{
                2130968983, 2130968984, 2130968985, 2130969293, 2130969367, 2130969375, 2130969430,
                2130969439, 2130969450, 2130969795, 2130969796, 2130969797
        };

        d8 = new int[]{
                16843126, 16843465, 2130969453
        };

        e8 = new int[]{
                2130969619
        };

        f8 = new int[]{
                16842972, 16843551, 2130969264, 2130969425, 2130969828
        };

        g8 = new int[]{
                2130969348
        };

        i8 = new int[]{
                2130969384, 2130969824
        };

        l8 = new int[]{
                2130969455, 2130969462
        };

        m8 = new int[]{
                16842948, 16842987, 16842993, 2130969068, 2130969069, 2130969070, 2130969071,
                2130969072, 2130969227, 2130969535, 2130969600, 2130969610
        };

        n8 = new int[]{
                2130969177
        };

        p8 = new int[]{
                2130968695
        };

        r8 = new int[]{
                16842804, 16843087, 16843088, 2130968665, 2130968955, 2130968957, 2130969009,
                2130969124, 2130969141, 2130969434, 2130969631, 2130969632, 2130969769
        };

        // F8 has 29 elements, positions 0 to 28.
        F8 = new int[]{
                16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635,
                2130968636, 2130968648, 2130968655, 2130968665, 2130968798, 2130968891, 2130968956,
                2130969130, 2130969133, 2130969141, 2130969163, 2130969224, 2130969520, 2130969521,
                2130969545, 2130969546, 2130969547, 2130969638, 2130969647, 2130969821, 2130969829
        };

        S8 = new int[]{
                2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968924, 2130968925,
                2130968926, 2130968927, 2130968928
        };

        // d9 has 11 elements. The first seven are the consecutive values 2130968906 to 2130968912.
        d9 = new int[]{
                2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912,
                2130969561, 2130969569, 2130969631, 2130969632
        };

        // n9's first five values equal M0's first five. After that they diverge: n9 has 2130968917
        // at position 5.
        n9 = new int[]{
                16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968917, 2130969561,
                2130969569
        };

        t9 = new int[]{
                16842766, 16842788, 16843078, 16843486, 16843487, 2130969131, 2130969132,
                2130969218, 2130969219, 2130969385, 2130969746, 2130969747, 2130969752, 2130969753,
                2130969754, 2130969758, 2130969759, 2130969760, 2130969764, 2130969765, 2130969766,
                2130969799, 2130969800, 2130969801, 2130969806
        };

        // S9 holds the three consecutive values 2130969597 to 2130969599.
        S9 = new int[]{
                2130969597, 2130969598, 2130969599
        };

        T9 = new int[]{
                16843039, 2130968611, 2130968638, 2130968662, 2130968665, 2130968666, 2130969009,
                2130969368, 2130969561, 2130969569
        };

        ea = new int[]{
                16842930, 16843126, 16843131, 16843362, 2130969491
        };

        fa = new int[]{
                16842960, 2130968897
        };

        // ga repeats h's six values exactly. Because the two are separate arrays, a write to an
        // element of one is not seen through the other.
        ga = new int[]{
                16843036, 16843156, 16843157, 16843158, 16843532, 16843533
        };

        // ha has a single element, 16843161, so only position 0 is valid.
        ha = new int[]{
                16843161
        };

        ia = new int[]{
                2130968958
        };

        ja = new int[]{
                16843044, 16843045, 16843074, 2130969582, 2130969608, 2130969652, 2130969653,
                2130969657, 2130969755, 2130969756, 2130969757, 2130969798, 2130969808, 2130969809
        };

        ka = new int[]{
                2130969822
        };

        ma = new int[]{
                16842754, 16842994, 16843087
        };

        // na has 27 ascending elements from 2130969660 to 2130969688. 2130969682 and 2130969685
        // are left out, so from position 22 onward the values no longer equal 2130969660 plus the
        // position.
        na = new int[]{
                2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666,
                2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673,
                2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680,
                2130969681, 2130969683, 2130969684, 2130969686, 2130969687, 2130969688
        };

        // Pa has 16 elements. Its first 12 values are below 16845000.
        Pa = new int[]{
                16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165, 2130969111, 2130969120, 2130969693, 2130969742
        };

        db = new int[]{
                2130969737
        };

        // fb has 74 elements, positions 0 to 73. That covers every int constant value, the largest
        // being 73.
        fb = new int[]{
                16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968708,
                2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715,
                2130968716, 2130968717, 2130968718, 2130968929, 2130968930, 2130968931, 2130968932,
                2130968933, 2130968934, 2130968937, 2130968938, 2130969017, 2130969018, 2130969019,
                2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969031, 2130969032,
                2130969033, 2130969034, 2130969035, 2130969036, 2130969038, 2130969039, 2130969042,
                2130969135, 2130969136, 2130969137, 2130969138, 2130969144, 2130969145, 2130969147,
                2130969148, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969485,
                2130969486, 2130969487, 2130969512, 2130969513, 2130969514, 2130969561, 2130969569,
                2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618,
                2130969644, 2130969645, 2130969646
        };

        Ac = new int[]{
                16842804, 2130969025, 2130969026
        };

        // Ec has 30 elements, positions 0 to 29.
        Ec = new int[]{
                16842927, 16843072, 2130968727, 2130968806, 2130968807, 2130968900, 2130968901,
                2130968902, 2130968903, 2130968904, 2130968905, 2130969312, 2130969314, 2130969369,
                2130969378, 2130969432, 2130969433, 2130969491, 2130969639, 2130969641, 2130969642,
                2130969770, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779,
                2130969781, 2130969782
        };

        Fc = new int[]{
                16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665
        };

        // Oc has 11 elements: 16843552 through 16843560 and then 16843770 and 16843840.
        Oc = new int[]{
                16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840
        };

        Pc = new int[]{
                16842960, 2130968654, 2130968894, 2130968895, 2130969003, 2130969226, 2130969422,
                2130969474, 2130969611, 2130969810, 2130969812
        };

        Qc = new int[]{
                2130968897, 2130969529, 2130969530, 2130969531, 2130969532
        };

        Rc = new int[]{
                16842752, 16842970, 2130969457, 2130969460, 2130969744
        };

        Sc = new int[]{
                16842964, 2130968665, 2130968666
        };

        // Tc holds only 16842948, so 0 is its only valid position.
        Tc = new int[]{
                16842948
        };

        // Uc is the last field assigned. Once it is set, the static block returns and the class is
        // fully initialized for every reader.
        Uc = new int[]{
                16842960, 16842994, 16842995
        };
    }

    /**
     * Private and empty, so no instance can be created outside this class, and every use goes
     * through the static fields.
     */
    private R$styleable() {
    }
}
