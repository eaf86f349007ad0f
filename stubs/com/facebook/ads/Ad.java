/*
 * Stand-in for Facebook Audience Network's Ad: the ad network cannot be reached here, so the ads
 * in this folder load no content and show nothing.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
