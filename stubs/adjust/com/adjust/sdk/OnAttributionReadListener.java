/*
 * Stand-in for the Adjust attribution SDK (v5 names), which no registry serves. An attribution
 * service is not rebuilt: this keeps what the app hands over and lets the code run, but reaches
 * no server, so it never reports an attribution; a deferred deep link comes only from the host's
 * console ("deferred <uri>"), which plays the service's part.
 */
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
