/*
 * Creates a new AccountReceiver.AccountBroadcastReceiver each time invoke is called.
 */
package com.xiaomi.wearable.core;

import functions.Invokable;

public final class AccountReceiverSupplier implements Invokable {
  @Override
  public final Object invoke() {
    return new AccountReceiver.AccountBroadcastReceiver();
  }
}
