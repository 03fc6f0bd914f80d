package com.xiaomi.continuity.proxy;

// Kinds 0 and 1 of BtDiscoveryIntentTask.run: nothing posts them (BleGattServer cancels by a lambda,
// and MiWearCoreClient has no handleMessage), and kind 0 calls BleGattServer's private
// cancelClientConnection, so they wait here (README).
//        switch (kind) {
//            case 0:
//                BleGattServer.cancelClientConnection((BleGattServer) owner, (BluetoothDevice) arg);
//                return;
//            case 1:
//                MiWearCoreClient.handleMessage((MiWearCoreClient) owner, (String) arg);
//                return;
