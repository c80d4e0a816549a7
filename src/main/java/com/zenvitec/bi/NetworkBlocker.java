package com.zenvitec.bi;

/**
 * While it answers true, no events are uploaded or cleaned up.
 */
public interface NetworkBlocker {
    boolean isBlocked();
}
