package com.salesforce.marketingcloud.accessor;

import kotlin.Metadata;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.MCLogListener;

/**
 * Static access to the SDK logger's internal settings.
 */
@Metadata(mv = {1, 4, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u0001\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/salesforce/marketingcloud/internal/LoggerAccessor;",
        "", "()V", "Companion", "sdk_release"})
public final class LoggerAccessor {

  public LoggerAccessor() {
  }

  public static final Companion companion = new Companion(null);

  public static final int getLogLevel() {
    return companion.getLogLevel();
  }

  public static final void setLogLevel(int level) {
    companion.setLogLevel(level);
  }

  public static final void setLogListener(MCLogListener listener) {
    companion.setLogListener(listener);
  }

  public static final void setRedactionValues(String appId, String accessToken, String senderId) {
    companion.setRedactionValues(appId, accessToken, senderId);
  }

  @Metadata(mv = {1, 4, 0}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0007J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u0004H\u0007J\u0012\u0010\b\u001a\u00020\u00062\b\u0010\t\u001a\u0004\u0018\u00010\nH\u0007J&\u0010\u000b\u001a\u00020\u00062\b\u0010\f\u001a\u0004\u0018\u00010\r2\b\u0010\u000e\u001a\u0004\u0018\u00010\r2\b\u0010\u000f\u001a\u0004\u0018\u00010\rH\u0007\u00a8\u0006\u0010", d2 = {"Lcom/salesforce/marketingcloud/internal/LoggerAccessor$Companion;",
          "", "()V", "getLogLevel", "", "setLogLevel", "", "level", "setLogListener", "listener",
          "Lcom/salesforce/marketingcloud/MCLogListener;", "setRedactionValues", "appId", "", "accessToken",
          "senderId", "sdk_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final int getLogLevel() {
      return Logger.Companion.getLogLevel();
    }

    public final void setLogLevel(int level) {
      Logger.Companion.setLogLevel(level);
    }

    public final void setLogListener(MCLogListener listener) {
      Logger.Companion.setLogListener(listener);
    }

    public final void setRedactionValues(String appId, String accessToken, String senderId) {
      Logger.setRedactionValues(appId, accessToken, senderId);
    }
  }
}
