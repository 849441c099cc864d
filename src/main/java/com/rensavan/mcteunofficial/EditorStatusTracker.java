/*
 * Keeps one status string, null when none is set; volatile makes a write on one thread visible to
 * readers on another.
 */
package com.rensavan.mcteunofficial;

public final class EditorStatusTracker {
    private EditorStatusTracker() {}

    private static volatile String serverStatus = null;

    public static void setServerStatus(String status) {
        serverStatus = status;
    }
    public static void clearServerStatus() {
        serverStatus = null;
    }
    public static String getServerStatus() {
        return serverStatus;
    }
}
