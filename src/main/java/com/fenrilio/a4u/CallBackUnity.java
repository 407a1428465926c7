package com.fenrilio.a4u;

/**
 * Callback type of MainActivity.FilterWords, which has no body.
 */
public interface CallBackUnity {
}
