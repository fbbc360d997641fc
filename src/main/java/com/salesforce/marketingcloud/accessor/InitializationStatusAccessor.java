package com.salesforce.marketingcloud.accessor;

import kotlin.Metadata;

import com.salesforce.marketingcloud.InitializationStatus;

/**
 * Static access to SDK-internal members of {@link InitializationStatus}.
 */
@Metadata(mv = {1, 4, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u0001\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/salesforce/marketingcloud/internal/InitializationStatusAccessor;",
        "", "()V", "Companion", "sdk_release"})
public final class InitializationStatusAccessor {

  public InitializationStatusAccessor() {
  }

  public static final Companion companion = new Companion(null);

  public static final InitializationStatus amazonDeviceStatus() {
    return companion.amazonDeviceStatus();
  }

  public static final InitializationStatus.Builder builder() {
    return companion.builder();
  }

  @Metadata(mv = {1, 4, 0}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0007J\b\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007", d2 = {"Lcom/salesforce/marketingcloud/internal/InitializationStatusAccessor$Companion;",
          "", "()V", "amazonDeviceStatus", "Lcom/salesforce/marketingcloud/InitializationStatus;", "builder",
          "Lcom/salesforce/marketingcloud/InitializationStatus$Builder;", "sdk_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final InitializationStatus amazonDeviceStatus() {
      return InitializationStatus.Companion.amazonDeviceStatus();
    }

    public final InitializationStatus.Builder builder() {
      return InitializationStatus.Companion.builder();
    }
  }
}
