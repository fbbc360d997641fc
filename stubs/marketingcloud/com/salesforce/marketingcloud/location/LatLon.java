// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud.location;

/** A position. */
public class LatLon {
}
