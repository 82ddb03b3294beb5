/*
 * Error-site tags.
 */
package com.quicksdk.ex;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public enum ExNode {
    INIT, EXIT, PAY
}
