/*
 * Holds two mutable advertising state ints, starting at 1 and 2.
 */
package com.xiaomi.mi_connect_service.apps.dispatcher;

public class BleAdvState {
  public @interface State {
  }

  // 主要狀態
  public int primaryState = 1;
  public int secondaryState = 2;
}
