/*
 * Part of the plain stand-in for Firebase In-App Messaging (not usable here): the message type
 * passed to click listeners. The stand-in shows no messages, so it carries nothing.
 */
package com.google.firebase.inappmessaging.model;

public class InAppMessage {
}
