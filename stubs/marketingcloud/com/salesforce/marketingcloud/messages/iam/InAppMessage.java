// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud.messages.iam;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app message, built from its JSON, shown by one activity instance at a time. */
public class InAppMessage {

  private final JSONObject json;
  private final String activityInstanceId = UUID.randomUUID().toString();

  public InAppMessage(JSONObject json) {
    this.json = json;
  }

  public String _activityInstanceId() {
    return activityInstanceId;
  }

  public JSONObject _toJson() throws JSONException {
    return new JSONObject(json.toString());
  }

  /** The button that closes the message. */
  public static class CloseButton {
    public static final Companion Companion = new Companion();

    public static final class Companion {
      public CloseButton defaultCloseButton() {
        return new CloseButton();
      }
    }
  }
}
