// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud;

/** The SDK's logger settings: a level, a listener and the values masked in its lines. */
public class Logger {
  public static final Companion Companion = new Companion();

  private static int logLevel = 6;
  private static MCLogListener listener;
  private static String[] redactionValues = new String[0];

  public static void setRedactionValues(String appId, String accessToken, String senderId) {
    redactionValues = new String[] {appId, accessToken, senderId};
  }

  public static final class Companion {
    public int getLogLevel() {
      return logLevel;
    }

    public void setLogLevel(int level) {
      logLevel = level;
    }

    public void setLogListener(MCLogListener logListener) {
      listener = logListener;
    }
  }
}
