package com.salesforce.marketingcloud.accessor;

import kotlin.Metadata;

import com.salesforce.marketingcloud.MarketingCloudConfig;

/**
 * Static access to SDK-internal members of {@link MarketingCloudConfig}.
 */
@Metadata(mv = {1, 4, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u0001\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/salesforce/marketingcloud/internal/MarketingCloudConfigAccessor;",
        "", "()V", "Companion", "sdk_release"})
public final class MarketingCloudConfigAccessor {

  public MarketingCloudConfigAccessor() {
  }

  public static final Companion companion = new Companion(null);

  public static final boolean applicationChanged(MarketingCloudConfig self, MarketingCloudConfig other) {
    return companion.applicationChanged(self, other);
  }

  @Metadata(mv = {1, 4, 0}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0018\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u0006H\u0007\u00a8\u0006\b", d2 = {"Lcom/salesforce/marketingcloud/internal/MarketingCloudConfigAccessor$Companion;",
          "", "()V", "applicationChanged", "", "self", "Lcom/salesforce/marketingcloud/MarketingCloudConfig;",
          "other", "sdk_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final boolean applicationChanged(MarketingCloudConfig self, MarketingCloudConfig other) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "self");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
      return self._applicationChanged(other);
    }
  }
}
