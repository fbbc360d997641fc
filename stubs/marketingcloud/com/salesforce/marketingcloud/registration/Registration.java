// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud.registration;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's registration: its JSON, and the id under which it is stored. */
public class Registration {

  private final JSONObject json;
  private int id;

  public Registration(JSONObject json) throws JSONException {
    this.json = new JSONObject(json.toString());
  }

  public JSONObject toJson$sdk_release() {
    return json;
  }

  public void setId$sdk_release(int id) {
    this.id = id;
  }

  public int _id() {
    return id;
  }
}
