package com.r0adkll.slidr.model;

/**
 * Replacement for Slidr's handle on an attached slide: it can be locked and unlocked.
 */
public interface SlidrInterface {
    void lock();

    void unlock();
}
