/*
 * Stand-in for the in-app billing library's purchase record (see Premiumer.java).
 */
package com.dev.flashnotification.purchase;

public class Purchase {
}
