/*
 * Mutable holder for one intent action string and one extra string, with plain getters and setters
 * and no validation.
 */
package com.xiaomi.miconnect.security.db.model;

public class AppIntentConfigModel {
  private String action;

  private String extra;

  public String getAction() {
    return action;
  }

  public String getExtra() {
    return extra;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }
}
