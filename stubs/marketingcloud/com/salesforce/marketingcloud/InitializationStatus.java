// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud;

/** How the SDK's initialisation went. */
public class InitializationStatus {
  public static final Companion Companion = new Companion();

  public static final class Companion {
    /** The status on an Amazon device, where push messaging is not available. */
    public InitializationStatus amazonDeviceStatus() {
      return new InitializationStatus();
    }

    public Builder builder() {
      return new Builder();
    }
  }

  /** Builds the status of an initialisation. */
  public static final class Builder {
  }
}
