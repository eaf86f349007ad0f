/*
 * Stand-in for the in-app billing library's product details (see Premiumer.java).
 */
package com.dev.flashnotification.purchase;

public class SkuDetails {
}
