/*
 * A plain stand-in for the Freshchat SDK's MethodNotAllowedException
 * (com.freshchat.consumer.sdk.exception), which is not served by any registry. The stand-in never
 * throws it; it is checked, as the app's catch blocks expect.
 */
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
