package com.salesforce.marketingcloud.accessor;

import kotlin.Metadata;

import com.salesforce.marketingcloud.registration.Registration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to SDK-internal members of {@link Registration}.
 */
@Metadata(mv = {1, 4, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u0001\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/salesforce/marketingcloud/internal/RegistrationAccessor;",
        "", "()V", "Companion", "sdk_release"})
public final class RegistrationAccessor {

  public RegistrationAccessor() {
  }

  public static final Companion companion = new Companion(null);

  public static final Registration create(JSONObject json) throws JSONException {
    return companion.create(json);
  }

  public static final JSONObject toJson(Registration registration) {
    return companion.toJson(registration);
  }

  public static final void setId(Registration registration, int id) {
    companion.setId(registration, id);
  }

  public static final int getId(Registration registration) {
    return companion.getId(registration);
  }

  @Metadata(mv = {1, 4, 0}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\u0010\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u0004H\u0007J\u0018\u0010\n\u001a\u00020\u000b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\u0007\u001a\u00020\bH\u0007J\u0010\u0010\f\u001a\u00020\u00062\u0006\u0010\t\u001a\u00020\u0004H\u0007\u00a8\u0006\r", d2 = {"Lcom/salesforce/marketingcloud/internal/RegistrationAccessor$Companion;",
          "", "()V", "create", "Lcom/salesforce/marketingcloud/registration/Registration;", "json",
          "Lorg/json/JSONObject;", "id", "", "registration", "setId", "", "toJson", "sdk_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final Registration create(JSONObject json) throws JSONException {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "json");
      return new Registration(json);
    }

    public final JSONObject toJson(Registration registration) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(registration, "registration");
      return registration.toJson$sdk_release();
    }

    public final void setId(Registration registration, int id) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(registration, "registration");
      registration.setId$sdk_release(id);
    }

    public final int getId(Registration registration) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(registration, "registration");
      return registration._id();
    }
  }
}
