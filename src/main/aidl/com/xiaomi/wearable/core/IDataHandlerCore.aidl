package com.xiaomi.wearable.core;

/** Receives the data a watch pushes on a channel type. */
interface IDataHandlerCore {
    void handleData(String did, int type, in byte[] data);
}
