/*
 * Stand-in for Facebook Audience Network's AdError (see Ad.java); no stand-in ad ever fails.
 */
package com.facebook.ads;

public class AdError {
}
