package com.bravalio.platform.android.apm.model;

/**
 * One sample that a monitor hands to SaveThread.write.
 */
public interface CollectItem {
}
