package com.facebook.ads;

/**
 * Stand-in for the Facebook ad SDK, which is not served here: an ad handed to the listener.
 */
public interface Ad {
}
