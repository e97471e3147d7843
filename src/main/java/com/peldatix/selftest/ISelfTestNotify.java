/*
 * Receives each self-test item's result text, item id and pass flag.
 */
package com.peldatix.selftest;

public interface ISelfTestNotify {
    void onSelfTestItemResult(String value, int itemId, boolean result);
}
