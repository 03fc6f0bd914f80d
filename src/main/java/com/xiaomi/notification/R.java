package com.xiaomi.notification;

public final class R {
  private R() {
  }
}
