// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud;

/**
 * The SDK's logger settings: its level. This stand-in writes no log lines, so it keeps neither the
 * listener nor the values to mask.
 */
public class Logger {
  public static final Companion Companion = new Companion();

  private static int logLevel = 6;

  public static void setRedactionValues(String appId, String accessToken, String senderId) {
  }

  public static final class Companion {
    public int getLogLevel() {
      return logLevel;
    }

    public void setLogLevel(int level) {
      logLevel = level;
    }

    public void setLogListener(MCLogListener logListener) {
    }
  }
}
