// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud.messages;

import com.salesforce.marketingcloud.location.LatLon;

/** A geofence, and whether the device is inside it. */
public class Region {
  public static final Companion Companion = new Companion();

  private boolean inside;

  public boolean _isInside() {
    return inside;
  }

  public void _isInside(boolean inside) {
    this.inside = inside;
  }

  public static final class Companion {
    /** The fence around the device's last position, whose exit triggers a new region fetch. */
    public Region magicFence(LatLon center, int radius) {
      return new Region();
    }
  }
}
