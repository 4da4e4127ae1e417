/*
 * Declares native encrypt and decrypt entry points backed by a native library that is loaded once,
 * when the class is initialized. Each takes a key string, a source string and a key serial number
 * string, and returns a string. All six are static synchronized, so calls from any thread run one
 * at a time under the class lock.
 */
package com.symevan.security;

public final class JNIDukpt {
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;

    static {
        try {
            // This must succeed before any native method below is called. The name maps to a
            // platform file name, such as libJNIDUKPT.so on Android.
            System.loadLibrary("JNIDUKPT");
        } catch (Exception e) {
            // Ignored.
        }
    }


    public synchronized static native String decrypt(String ksi, String src, String ksn);


    public synchronized static native String encrypt(String ksi, String src, String ksn);


    public synchronized static native String decryptData(String ksi, String src, String ksn, int mode);


    public synchronized static native String encryptData(String ksi, String src, String ksn, int mode);


    public synchronized static native String decryptHSM(String ksi, String src, String ksn);


    public synchronized static native String encryptHSM(String ksi, String src, String ksn);

}
