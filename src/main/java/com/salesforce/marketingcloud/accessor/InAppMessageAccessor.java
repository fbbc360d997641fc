package com.salesforce.marketingcloud.accessor;

import kotlin.Metadata;

import com.salesforce.marketingcloud.messages.iam.InAppMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to SDK-internal members of {@link InAppMessage}.
 */
@Metadata(mv = {1, 4, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u0001\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/salesforce/marketingcloud/internal/InAppMessageAccessor;",
        "", "()V", "Companion", "sdk_release"})
public final class InAppMessageAccessor {

  public InAppMessageAccessor() {
  }

  public static final Companion companion = new Companion(null);

  public static final InAppMessage.CloseButton defaultCloseButton() {
    return companion.defaultCloseButton();
  }

  public static final String activityInstanceId(InAppMessage message) {
    return companion.activityInstanceId(message);
  }

  public static final JSONObject toJson(InAppMessage message) throws JSONException {
    return companion.toJson(message);
  }

  @Metadata(mv = {1, 4, 0}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\b\u0010\u0007\u001a\u00020\bH\u0007J\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u000b", d2 = {"Lcom/salesforce/marketingcloud/internal/InAppMessageAccessor$Companion;",
          "", "()V", "activityInstanceId", "", "message", "Lcom/salesforce/marketingcloud/messages/iam/InAppMessage;",
          "defaultCloseButton", "Lcom/salesforce/marketingcloud/messages/iam/InAppMessage$CloseButton;", "toJson",
          "Lorg/json/JSONObject;", "sdk_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final InAppMessage.CloseButton defaultCloseButton() {
      return InAppMessage.CloseButton.Companion.defaultCloseButton();
    }

    public final String activityInstanceId(InAppMessage message) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      return message._activityInstanceId();
    }

    public final JSONObject toJson(InAppMessage message) throws JSONException {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      return message._toJson();
    }
  }
}
