/*
 * Intent subclass whose class-targeting constructor falls back to the application instance when
 * the given context is null.
 */
package com.pelvefen.document.system;

import android.content.Context;
import android.content.Intent;

import com.pelvefen.document.LeApplication;

public class LeIntent extends Intent {
  public LeIntent() {
  }

  public LeIntent(Context packageContext, Class<?> cls) {
    super(packageContext == null ? LeApplication.getInstance() : packageContext, cls);
  }
}
