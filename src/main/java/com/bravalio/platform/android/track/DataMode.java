package com.bravalio.platform.android.track;

/**
 * How a game event batch is packed: a JSON array, a JSON object, or protobuf events.
 */
public enum DataMode {
    DATA_MODE_ARRAY,
    DATA_MODE_JSON,
    DATA_MODE_PROTOBUF
}
