/*
 * Same inherited forwarding as MessagingReceiver, adding nothing of its own.
 */
package com.dev.flashnotification.receiver;

public class MmsReceiverLegacy extends MessagingReceiver {

}
