// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud;

/** The app's settings for the SDK. */
public class MarketingCloudConfig {

  private final String applicationId;
  private final String accessToken;

  public MarketingCloudConfig(String applicationId, String accessToken) {
    this.applicationId = applicationId;
    this.accessToken = accessToken;
  }

  /** Whether the other config belongs to another application (its id or token differ). */
  public boolean _applicationChanged(MarketingCloudConfig other) {
    return !applicationId.equals(other.applicationId) || !accessToken.equals(other.accessToken);
  }
}
