package com.xiaomi.wearable.core;

parcelable DeviceInfo;
