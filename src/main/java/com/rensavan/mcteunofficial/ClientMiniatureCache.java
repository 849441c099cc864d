/*
 * The hooks are non-final, package-private fields that are read at call time, so whichever
 * callback was assigned last is the one that runs.
 */
package com.rensavan.mcteunofficial;

import java.util.function.Consumer;

/**
 * ミニチュアレンダラのキャッシュ操作を、登録されたコールバック経由で呼ぶための橋渡し。
 * コールバックが未登録の場合は何もしない。
 */
final class ClientMiniatureCache {
    private ClientMiniatureCache() {
    }

    /**
     * Assigning null again turns forwarding back off.
     */
    static Runnable clearAllCallback = null;
    static Consumer<String> invalidateCallback = null;

    static void clearAll() {
        if (clearAllCallback != null) clearAllCallback.run();
    }

    /**
     * The uuid string is passed to the callback unchanged.
     */
    static void invalidate(String uuid) {
        if (invalidateCallback != null) invalidateCallback.accept(uuid);
    }
}
