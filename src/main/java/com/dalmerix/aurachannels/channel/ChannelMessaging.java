/*
 * Declares an empty class with no fields or methods.
 */
package com.dalmerix.aurachannels.channel;

public class ChannelMessaging {
}
