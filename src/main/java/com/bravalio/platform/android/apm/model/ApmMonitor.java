package com.bravalio.platform.android.apm.model;

/**
 * One kind of sample collection, started and stopped with the scene.
 */
public interface ApmMonitor {
    void start();

    void stop();
}
