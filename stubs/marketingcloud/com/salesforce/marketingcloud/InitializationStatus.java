// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud;

/** How the SDK's initialisation went. */
public class InitializationStatus {
  public static final Companion Companion = new Companion();

  /** Push messaging is not available on Amazon devices. */
  public final boolean amazonDevice;

  InitializationStatus(boolean amazonDevice) {
    this.amazonDevice = amazonDevice;
  }

  public static final class Companion {
    public InitializationStatus amazonDeviceStatus() {
      return new InitializationStatus(true);
    }

    public Builder builder() {
      return new Builder();
    }
  }

  /** Builds the status of an initialisation. */
  public static final class Builder {
    public InitializationStatus build() {
      return new InitializationStatus(false);
    }
  }
}
