package com.bravalio.platform.android.apm.model;

/**
 * One sample a monitor hands to SaveThread.write; the type name tells which item it is.
 */
public interface CollectItem {
}
