/*
 * Holds fixed int values: scalar INDEX_ constants and int arrays named ARRAY_, all declared blank
 * final and filled by the static initializer when the class is first initialized. The class
 * computes nothing, so callers read the fields directly. Because the values are assigned in the
 * static block instead of at declaration, they are not compile-time constants: callers read them
 * at run time, and they cannot serve as switch case labels. Every non-empty array is in strictly
 * ascending order, and every array object is shared by all readers.
 */
package resources;

/**
 * Every member is static, so an instance would carry no state, and final keeps a subclass from
 * adding to it.
 */
@SuppressWarnings("all")
public final class ResourceIds {

    /**
     * Each INDEX_ field is a blank final, so the compiler requires exactly one assignment in the
     * static block. Adding a field without its assignment below, or assigning one twice, fails to
     * compile.
     */
    public static final int INDEX_A;
    /**
     * Values repeat across names: INDEX_A and INDEX_A2 are both 2, and INDEX_A0 and INDEX_A3 are
     * both 1, so a value cannot be mapped back to a single name.
     */
    public static final int INDEX_A0;
    public static final int INDEX_A1;
    public static final int INDEX_A2;
    public static final int INDEX_A3;
    public static final int INDEX_B;
    public static final int INDEX_B0;
    public static final int INDEX_B1;
    public static final int INDEX_B2;
    public static final int INDEX_B3;
    public static final int INDEX_C;
    public static final int INDEX_C0;
    public static final int INDEX_C1;
    public static final int INDEX_C2;
    public static final int INDEX_D;
    public static final int INDEX_D0;
    public static final int INDEX_D1;
    public static final int INDEX_D3;
    public static final int INDEX_E0;
    public static final int INDEX_E1;
    public static final int INDEX_E3;
    public static final int INDEX_F0;
    public static final int INDEX_F1;
    public static final int INDEX_F2;
    public static final int INDEX_F3;
    public static final int INDEX_G;
    public static final int INDEX_G0;
    public static final int INDEX_G1;
    public static final int INDEX_G2;
    public static final int INDEX_H;
    public static final int INDEX_H0;
    public static final int INDEX_H1;
    public static final int INDEX_H2;
    public static final int INDEX_I;
    public static final int INDEX_I0;
    public static final int INDEX_I1;
    public static final int INDEX_I2;
    public static final int INDEX_J;
    public static final int INDEX_J0;
    public static final int INDEX_J1;
    public static final int INDEX_J2;
    public static final int INDEX_K;
    public static final int INDEX_K0;
    public static final int INDEX_K1;
    public static final int INDEX_K2;
    public static final int INDEX_L;
    public static final int INDEX_L0;
    public static final int INDEX_L1;
    public static final int INDEX_L2;
    public static final int INDEX_M;
    public static final int INDEX_M0;
    public static final int INDEX_M1;
    public static final int INDEX_M2;
    public static final int INDEX_N;
    public static final int INDEX_N1;
    public static final int INDEX_N2;
    public static final int INDEX_O0;
    public static final int INDEX_O1;
    public static final int INDEX_O2;
    public static final int INDEX_P1;
    public static final int INDEX_P2;
    public static final int INDEX_Q;
    public static final int INDEX_Q0;
    public static final int INDEX_Q1;
    public static final int INDEX_Q2;
    public static final int INDEX_R;
    public static final int INDEX_R0;
    public static final int INDEX_R1;
    public static final int INDEX_S;
    public static final int INDEX_S0;
    public static final int INDEX_S1;
    public static final int INDEX_S2;
    public static final int INDEX_T0;
    public static final int INDEX_T2;
    public static final int INDEX_U;
    public static final int INDEX_U1;
    public static final int INDEX_U2;
    public static final int INDEX_V;
    public static final int INDEX_V0;
    public static final int INDEX_V1;
    public static final int INDEX_V2;
    public static final int INDEX_W;
    public static final int INDEX_W0;
    public static final int INDEX_W1;
    public static final int INDEX_W2;
    public static final int INDEX_X;
    public static final int INDEX_X0;
    public static final int INDEX_X1;
    public static final int INDEX_X2;
    public static final int INDEX_Y0;
    public static final int INDEX_Y2;
    public static final int INDEX_Z;
    public static final int INDEX_Z1;
    public static final int INDEX_Z2;
    public static final int INDEX_a0;
    public static final int INDEX_a2;
    public static final int INDEX_a3;
    public static final int INDEX_b;
    public static final int INDEX_b0;
    public static final int INDEX_b1;
    public static final int INDEX_b3;
    public static final int INDEX_c;
    public static final int INDEX_c0;
    public static final int INDEX_c1;
    public static final int INDEX_c3;
    public static final int INDEX_d;
    public static final int INDEX_d0;
    public static final int INDEX_d1;
    public static final int INDEX_d2;
    public static final int INDEX_d3;
    public static final int INDEX_e;
    public static final int INDEX_e0;
    public static final int INDEX_e1;
    public static final int INDEX_e2;
    public static final int INDEX_e3;
    public static final int INDEX_f;
    public static final int INDEX_f0;
    public static final int INDEX_f1;
    public static final int INDEX_f3;
    public static final int INDEX_g;
    public static final int INDEX_g1;
    public static final int INDEX_g2;
    public static final int INDEX_g3;
    public static final int INDEX_h;
    public static final int INDEX_h0;
    public static final int INDEX_h1;
    public static final int INDEX_h2;
    public static final int INDEX_h3;
    public static final int INDEX_i;
    public static final int INDEX_i0;
    public static final int INDEX_i1;
    public static final int INDEX_i2;
    public static final int INDEX_i3;
    public static final int INDEX_j;
    public static final int INDEX_j0;
    public static final int INDEX_j1;
    public static final int INDEX_j2;
    public static final int INDEX_j3;
    public static final int INDEX_k;
    public static final int INDEX_k0;
    public static final int INDEX_k2;
    public static final int INDEX_k3;
    public static final int INDEX_l;
    public static final int INDEX_l0;
    public static final int INDEX_l2;
    public static final int INDEX_l3;
    public static final int INDEX_m;
    public static final int INDEX_m0;
    public static final int INDEX_m1;
    public static final int INDEX_m2;
    public static final int INDEX_m3;
    public static final int INDEX_n;
    public static final int INDEX_n0;
    public static final int INDEX_n1;
    public static final int INDEX_n2;
    public static final int INDEX_n3;
    public static final int INDEX_o;
    public static final int INDEX_o0;
    public static final int INDEX_o2;
    public static final int INDEX_o3;
    public static final int INDEX_p;
    public static final int INDEX_p0;
    public static final int INDEX_p1;
    public static final int INDEX_p2;
    public static final int INDEX_p3;
    public static final int INDEX_q;
    public static final int INDEX_q0;
    public static final int INDEX_q1;
    public static final int INDEX_q2;
    public static final int INDEX_q3;
    public static final int INDEX_r;
    public static final int INDEX_r0;
    public static final int INDEX_r1;
    public static final int INDEX_r2;
    public static final int INDEX_r3;
    public static final int INDEX_s;
    public static final int INDEX_s0;
    public static final int INDEX_s1;
    public static final int INDEX_s2;
    public static final int INDEX_s3;
    public static final int INDEX_t0;
    public static final int INDEX_t1;
    public static final int INDEX_t2;
    public static final int INDEX_t3;
    public static final int INDEX_u;
    public static final int INDEX_u0;
    public static final int INDEX_u1;
    public static final int INDEX_u2;
    public static final int INDEX_u3;
    public static final int INDEX_v0;
    public static final int INDEX_v2;
    public static final int INDEX_w;
    public static final int INDEX_w0;
    public static final int INDEX_w1;
    public static final int INDEX_w2;
    public static final int INDEX_w3;
    public static final int INDEX_x0;
    public static final int INDEX_x1;
    public static final int INDEX_x3;
    public static final int INDEX_y1;
    public static final int INDEX_y2;
    public static final int INDEX_z;
    public static final int INDEX_z0;
    public static final int INDEX_z1;
    public static final int INDEX_z2;
    public static final int INDEX_z3;

    /**
     * final fixes only each array reference, and the int elements stay writable. Since every
     * reader gets the same array object, a write by one caller is seen by all, so callers must
     * treat the contents as read-only.
     */
    public static final int[] ARRAY_a;
    public static final int[] ARRAY_t;
    public static final int[] ARRAY_v;
    public static final int[] ARRAY_x;
    public static final int[] ARRAY_y;
    public static final int[] ARRAY_E;
    public static final int[] ARRAY_F;
    public static final int[] ARRAY_O;
    public static final int[] ARRAY_P;
    public static final int[] ARRAY_T;
    public static final int[] ARRAY_Y;
    public static final int[] ARRAY_g0;
    public static final int[] ARRAY_y0;
    public static final int[] ARRAY_N0;
    public static final int[] ARRAY_P0;
    public static final int[] ARRAY_U0;
    public static final int[] ARRAY_Z0;
    public static final int[] ARRAY_a1;
    public static final int[] ARRAY_k1;
    public static final int[] ARRAY_l1;
    public static final int[] ARRAY_o1;
    public static final int[] ARRAY_v1;
    public static final int[] ARRAY_T1;
    public static final int[] ARRAY_Y1;
    public static final int[] ARRAY_b2;
    public static final int[] ARRAY_c2;
    public static final int[] ARRAY_f2;
    public static final int[] ARRAY_x2;
    public static final int[] ARRAY_D2;
    public static final int[] ARRAY_E2;
    public static final int[] ARRAY_R2;
    public static final int[] ARRAY_v3;
    public static final int[] ARRAY_y3;
    public static final int[] ARRAY_C3;

    static {
        // Runs once, when the JVM initializes the class. The JVM's class-initialization lock means
        // other threads see these fields only after the block finishes. No assignment reads
        // another field, so their order does not affect the results.
        INDEX_A = 2;
        INDEX_A0 = 1;
        // The capital letter-1 names form one unbroken run, one step per letter, from A1 = 4 up to
        // S1 = 22.
        INDEX_A1 = 4;
        INDEX_A2 = 2;
        INDEX_A3 = 1;
        INDEX_B = 3;
        // INDEX_B0 = 86 stands apart: the other capital letter-0 names from C0 to M0 run 116 to
        // 126 in steps of one.
        INDEX_B0 = 86;
        INDEX_B1 = 5;
        INDEX_B2 = 3;
        INDEX_B3 = 2;
        INDEX_C = 4;
        INDEX_C0 = 116;
        INDEX_C1 = 6;
        INDEX_C2 = 4;
        INDEX_D = 5;
        INDEX_D0 = 117;
        INDEX_D1 = 7;
        // INDEX_D3 = 0 starts the capital letter-3 names, which count 0, 1, 2 through F3. INDEX_F2
        // = 0 then restarts the letter-2 count after A2 to C2 reached 4.
        INDEX_D3 = 0;
        INDEX_E0 = 118;
        INDEX_E1 = 8;
        INDEX_E3 = 1;
        INDEX_F0 = 119;
        INDEX_F1 = 9;
        INDEX_F2 = 0;
        INDEX_F3 = 2;
        // INDEX_G = 0 restarts the plain capital names after D = 5, and G through N then count 0
        // to 7 without gaps.
        INDEX_G = 0;
        INDEX_G0 = 120;
        INDEX_G1 = 10;
        INDEX_G2 = 1;
        INDEX_H = 1;
        INDEX_H0 = 121;
        INDEX_H1 = 11;
        INDEX_H2 = 2;
        INDEX_I = 2;
        INDEX_I0 = 122;
        INDEX_I1 = 12;
        INDEX_I2 = 3;
        INDEX_J = 3;
        INDEX_J0 = 123;
        INDEX_J1 = 13;
        INDEX_J2 = 4;
        INDEX_K = 4;
        INDEX_K0 = 124;
        INDEX_K1 = 14;
        INDEX_K2 = 5;
        INDEX_L = 5;
        INDEX_L0 = 125;
        INDEX_L1 = 15;
        // INDEX_L2 jumps from K2 = 5 to 10, so no letter-2 name takes 6 to 9, and M2 to Q2
        // continue 11 to 15.
        INDEX_L2 = 10;
        INDEX_M = 6;
        // 126 is the largest INDEX value in the class, and ARRAY_y0, the longest array, has
        // positions 0 to 126.
        INDEX_M0 = 126;
        INDEX_M1 = 16;
        INDEX_M2 = 11;
        INDEX_N = 7;
        INDEX_N1 = 17;
        INDEX_N2 = 12;
        INDEX_O0 = 0;
        INDEX_O1 = 18;
        INDEX_O2 = 13;
        INDEX_P1 = 19;
        INDEX_P2 = 14;
        INDEX_Q = 1;
        INDEX_Q0 = 0;
        INDEX_Q1 = 20;
        INDEX_Q2 = 15;
        INDEX_R = 2;
        INDEX_R0 = 1;
        INDEX_R1 = 21;
        INDEX_S = 3;
        INDEX_S0 = 2;
        INDEX_S1 = 22;
        INDEX_S2 = 0;
        INDEX_T0 = 3;
        INDEX_T2 = 2;
        INDEX_U = 0;
        // After the A1 to S1 run, the letter-1 values restart at U1 = 1 and skip numbers (V1 = 5,
        // W1 = 7), so a value cannot be worked out from the letter.
        INDEX_U1 = 1;
        INDEX_U2 = 3;
        INDEX_V = 1;
        INDEX_V0 = 0;
        INDEX_V1 = 5;
        INDEX_V2 = 4;
        INDEX_W = 2;
        INDEX_W0 = 1;
        INDEX_W1 = 7;
        INDEX_W2 = 5;
        INDEX_X = 3;
        INDEX_X0 = 2;
        INDEX_X1 = 8;
        INDEX_X2 = 6;
        INDEX_Y0 = 3;
        INDEX_Y2 = 7;
        INDEX_Z = 0;
        INDEX_Z1 = 0;
        INDEX_Z2 = 8;
        INDEX_a0 = 1;
        INDEX_a2 = 2;
        // INDEX_a3 = 9 opens the lowercase letter-3 run, which climbs by one per letter to
        // INDEX_u3 = 29; w3, x3 and z3 then drop back to 0, 4 and 0.
        INDEX_a3 = 9;
        INDEX_b = 0;
        INDEX_b0 = 2;
        INDEX_b1 = 0;
        INDEX_b3 = 10;
        INDEX_c = 1;
        INDEX_c0 = 3;
        INDEX_c1 = 1;
        INDEX_c3 = 11;
        INDEX_d = 2;
        INDEX_d0 = 4;
        INDEX_d1 = 2;
        INDEX_d2 = 0;
        INDEX_d3 = 12;
        INDEX_e = 3;
        INDEX_e0 = 5;
        INDEX_e1 = 3;
        INDEX_e2 = 1;
        INDEX_e3 = 13;
        // The lowercase single-letter names leave gaps: b to e run 0 to 3, then f = 7, g = 9, h =
        // 10 and i = 12, so 4 to 6, 8 and 11 go unused there.
        INDEX_f = 7;
        INDEX_f0 = 6;
        INDEX_f1 = 4;
        INDEX_f3 = 14;
        INDEX_g = 9;
        INDEX_g1 = 5;
        INDEX_g2 = 1;
        INDEX_g3 = 15;
        INDEX_h = 10;
        // INDEX_h0 = 1 breaks the a0 to f0 run of 1 to 6. From h0 the lowercase letter-0 values
        // climb again to v0 = 15, and w0 = 18 then skips 16 and 17.
        INDEX_h0 = 1;
        INDEX_h1 = 6;
        INDEX_h2 = 2;
        INDEX_h3 = 16;
        INDEX_i = 12;
        INDEX_i0 = 2;
        INDEX_i1 = 7;
        INDEX_i2 = 5;
        INDEX_i3 = 17;
        INDEX_j = 13;
        INDEX_j0 = 3;
        INDEX_j1 = 8;
        INDEX_j2 = 6;
        INDEX_j3 = 18;
        INDEX_k = 14;
        INDEX_k0 = 4;
        INDEX_k2 = 10;
        INDEX_k3 = 19;
        INDEX_l = 15;
        INDEX_l0 = 5;
        INDEX_l2 = 11;
        INDEX_l3 = 20;
        INDEX_m = 17;
        INDEX_m0 = 6;
        INDEX_m1 = 0;
        INDEX_m2 = 12;
        INDEX_m3 = 21;
        INDEX_n = 20;
        INDEX_n0 = 7;
        INDEX_n1 = 1;
        INDEX_n2 = 13;
        INDEX_n3 = 22;
        INDEX_o = 22;
        INDEX_o0 = 8;
        INDEX_o2 = 16;
        INDEX_o3 = 23;
        // INDEX_p = 25 skips 23 and 24 after o = 22, and p through s then run 25 to 28.
        INDEX_p = 25;
        INDEX_p0 = 9;
        INDEX_p1 = 0;
        INDEX_p2 = 17;
        INDEX_p3 = 24;
        INDEX_q = 26;
        INDEX_q0 = 10;
        INDEX_q1 = 1;
        INDEX_q2 = 18;
        INDEX_q3 = 25;
        INDEX_r = 27;
        INDEX_r0 = 11;
        INDEX_r1 = 2;
        INDEX_r2 = 19;
        INDEX_r3 = 26;
        INDEX_s = 28;
        INDEX_s0 = 12;
        INDEX_s1 = 3;
        INDEX_s2 = 20;
        INDEX_s3 = 27;
        INDEX_t0 = 13;
        INDEX_t1 = 4;
        INDEX_t2 = 21;
        INDEX_t3 = 28;
        // INDEX_u, INDEX_w and INDEX_z are all 0, so the lowercase plain sequence falls back after
        // s = 28.
        INDEX_u = 0;
        INDEX_u0 = 14;
        INDEX_u1 = 5;
        INDEX_u2 = 23;
        INDEX_u3 = 29;
        INDEX_v0 = 15;
        INDEX_v2 = 24;
        INDEX_w = 0;
        INDEX_w0 = 18;
        INDEX_w1 = 0;
        INDEX_w2 = 26;
        INDEX_w3 = 0;
        INDEX_x0 = 19;
        INDEX_x1 = 1;
        INDEX_x3 = 4;
        INDEX_y1 = 2;
        INDEX_y2 = 0;
        INDEX_z = 0;
        INDEX_z0 = 0;
        INDEX_z1 = 3;
        INDEX_z2 = 1;
        INDEX_z3 = 0;

        // ARRAY_a holds 29 entries, so valid positions are 0 to 28; a read at 29 or beyond throws
        // ArrayIndexOutOfBoundsException.
        ARRAY_a = new int[] {
            2130968688, 2130968695, 2130968696, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912,
            2130968913, 2130968953, 2130968972, 2130968973, 2130969004, 2130969128, 2130969136, 2130969147,
            2130969148, 2130969152, 2130969172, 2130969195, 2130969318, 2130969466, 2130969517, 2130969536,
            2130969537, 2130969664, 2130969668, 2130969798, 2130969812
        };
        // ARRAY_t and ARRAY_v each hold one element, so position 0 is the only valid read.
        // ARRAY_t's value also opens ARRAY_k1.
        ARRAY_t = new int[] {
            16842931
        };
        ARRAY_v = new int[] {
            16843071
        };
        // ARRAY_x and ARRAY_O are empty: their length is 0, a loop over them does nothing and any
        // indexed read throws. They are separate objects, so == between them is false while
        // Arrays.equals returns true.
        ARRAY_x = new int[] {
        };
        // Five of ARRAY_y's six entries also appear in ARRAY_a; 2130968842 is the one that does
        // not.
        ARRAY_y = new int[] {
            2130968688, 2130968695, 2130968842, 2130969128, 2130969668, 2130969812
        };
        ARRAY_E = new int[] {
            2130969032, 2130969179
        };
        // Like every non-empty array here, ARRAY_F is strictly ascending with no repeats, which
        // Arrays.binarySearch needs to give correct answers. An entry inserted out of place would
        // break such a search without any error at construction.
        ARRAY_F = new int[] {
            16842994, 2130968752, 2130968755, 2130969307, 2130969308, 2130969462, 2130969607, 2130969615
        };
        ARRAY_O = new int[] {
        };
        ARRAY_P = new int[] {
            16843033, 2130969633, 2130969795, 2130969796
        };
        // ARRAY_T's first entry, 16843074, also appears in ARRAY_D2, so the two arrays are not
        // disjoint.
        ARRAY_T = new int[] {
            16843074, 2130969791, 2130969792, 2130969793
        };
        ARRAY_Y = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
        };
        // ARRAY_g0 has 22 entries, positions 0 to 21, and contains all four values that end
        // ARRAY_E2: 2130969101, 2130969110, 2130969710 and 2130969765.
        ARRAY_g0 = new int[] {
            16842804, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968985, 2130968986,
            2130968987, 2130968988, 2130968990, 2130968991, 2130968992, 2130968993, 2130969008, 2130969065,
            2130969101, 2130969110, 2130969221, 2130969300, 2130969710, 2130969765
        };
        // ARRAY_y0 is the longest array at 127 entries. Its last value, 2130969880, is the largest
        // in the class and still below Integer.MAX_VALUE (2147483647), so every literal here fits
        // an int.
        ARRAY_y0 = new int[] {
            16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968658, 2130968659, 2130968660, 2130968661, 2130968680,
            2130968725, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968757, 2130968758,
            2130968789, 2130968800, 2130968855, 2130968856, 2130968857, 2130968859, 2130968860, 2130968861,
            2130968862, 2130968881, 2130968883, 2130968894, 2130968924, 2130968969, 2130968970, 2130968971,
            2130968975, 2130968980, 2130968997, 2130968998, 2130969001, 2130969002, 2130969003, 2130969147,
            2130969165, 2130969303, 2130969304, 2130969305, 2130969306, 2130969309, 2130969310, 2130969311,
            2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969491, 2130969492,
            2130969493, 2130969515, 2130969518, 2130969544, 2130969546, 2130969547, 2130969548, 2130969575,
            2130969576, 2130969577, 2130969578, 2130969625, 2130969626, 2130969675, 2130969733, 2130969735,
            2130969736, 2130969737, 2130969739, 2130969740, 2130969741, 2130969742, 2130969753, 2130969754,
            2130969815, 2130969816, 2130969818, 2130969819, 2130969857, 2130969871, 2130969872, 2130969873,
            2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880
        };
        ARRAY_N0 = new int[] {
            2130968662
        };
        ARRAY_P0 = new int[] {
            16843016, 2130968786, 2130968787, 2130968788
        };
        ARRAY_U0 = new int[] {
            16843015, 2130968749, 2130968759, 2130968760
        };
        ARRAY_Z0 = new int[] {
            2130968676, 2130968677, 2130968705, 2130968854, 2130968989, 2130969116, 2130969624, 2130969776
        };
        ARRAY_a1 = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968973, 2130968978, 2130969400, 2130969603
        };
        // ARRAY_k1 begins with 16842931, the only entry of ARRAY_t.
        ARRAY_k1 = new int[] {
            16842931, 16842996, 16842997, 16843137
        };
        ARRAY_l1 = new int[] {
            16843436, 16843437
        };
        // Five of ARRAY_o1's six entries also occur in ARRAY_v1, but 16843232 does not, so o1 is
        // not a subset of v1.
        ARRAY_o1 = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
        };
        // ARRAY_v1 has 23 entries, so its valid positions end at 22.
        ARRAY_v1 = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968664, 2130968907,
            2130969158, 2130969159, 2130969473, 2130969601, 2130969821
        };
        ARRAY_T1 = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969534, 2130969658
        };
        ARRAY_Y1 = new int[] {
            16843126, 16843465, 2130969481
        };
        ARRAY_b2 = new int[] {
            2130969644
        };
        ARRAY_c2 = new int[] {
            2130969483, 2130969489
        };
        // ARRAY_f2 has 27 entries, positions 0 to 26, and shares 16842970 with ARRAY_v3.
        ARRAY_f2 = new int[] {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968667, 2130968668,
            2130968681, 2130968835, 2130968897, 2130968963, 2130969118, 2130969126, 2130969135, 2130969160,
            2130969223, 2130969541, 2130969542, 2130969572, 2130969573, 2130969574, 2130969663, 2130969672,
            2130969852, 2130969863
        };
        ARRAY_x2 = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130969517
        };
        ARRAY_D2 = new int[] {
            16843044, 16843045, 16843074, 2130969606, 2130969627, 2130969673, 2130969674, 2130969676,
            2130969785, 2130969786, 2130969787, 2130969826, 2130969836, 2130969837
        };
        ARRAY_E2 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969101, 2130969110, 2130969710, 2130969765
        };
        // ARRAY_R2 has 30 entries (positions 0 to 29) and repeats ten of ARRAY_a's values,
        // including every value from 2130968908 to 2130968913.
        ARRAY_R2 = new int[] {
            16842927, 16843072, 2130968750, 2130968843, 2130968844, 2130968908, 2130968909, 2130968910,
            2130968911, 2130968912, 2130968913, 2130969318, 2130969320, 2130969393, 2130969401, 2130969463,
            2130969464, 2130969517, 2130969664, 2130969666, 2130969667, 2130969798, 2130969802, 2130969803,
            2130969804, 2130969805, 2130969806, 2130969807, 2130969809, 2130969810
        };
        ARRAY_v3 = new int[] {
            16842752, 16842970, 2130969485, 2130969488, 2130969775
        };
        ARRAY_y3 = new int[] {
            16842964, 2130968697, 2130968698
        };
        // ARRAY_C3 is the last assignment; its first value, 16842960, also appears in ARRAY_o1 and
        // ARRAY_v1. Once the block ends every field holds its value, and nothing in this class
        // changes one again.
        ARRAY_C3 = new int[] {
            16842960, 16842994, 16842995
        };
    }
}
