/*
 * Keeps one shared instance, created on the first getInstance call and returned on every later
 * call.
 */
package com.nortavo.platform.pay.sft;

public final class SftSingleton {

    /** 单例 */
    private static SftSingleton instance;

    /** 单例。 */
    public static SftSingleton getInstance() {
        if (instance == null) {
            instance = new SftSingleton();
        }
        return instance;
    }

}
