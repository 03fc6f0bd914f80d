package com.xiaomi.continuity;

public final class R {
  private R() {
  }
}
