package com.salesforce.marketingcloud.accessor;

import kotlin.Metadata;

import com.salesforce.marketingcloud.location.LatLon;
import com.salesforce.marketingcloud.messages.Region;

/**
 * Static access to SDK-internal members of {@link Region}.
 */
@Metadata(mv = {1, 4, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u0001\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/salesforce/marketingcloud/internal/RegionAccessor;",
        "", "()V", "Companion", "sdk_release"})
public final class RegionAccessor {

  public RegionAccessor() {
  }

  public static final Companion companion = new Companion(null);

  public static final Region magicFence(LatLon center, int radius) {
    return companion.magicFence(center, radius);
  }

  public static final void setInside(Region region, boolean inside) {
    companion.setInside(region, inside);
  }

  public static final boolean isInside(Region region) {
    return companion.isInside(region);
  }

  @Metadata(mv = {1, 4, 0}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\u0018\u0010\u0007\u001a\u00020\u00062\u0006\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000bH\u0007J\u0018\u0010\f\u001a\u00020\r2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u0004H\u0007\u00a8\u0006\u000e", d2 = {"Lcom/salesforce/marketingcloud/internal/RegionAccessor$Companion;",
          "", "()V", "isInside", "", "region", "Lcom/salesforce/marketingcloud/messages/Region;", "magicFence",
          "center", "Lcom/salesforce/marketingcloud/location/LatLon;", "radius", "", "setInside", "", "sdk_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final Region magicFence(LatLon center, int radius) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(center, "center");
      return Region.Companion.magicFence(center, radius);
    }

    public final void setInside(Region region, boolean inside) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
      region._isInside(inside);
    }

    public final boolean isInside(Region region) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
      return region._isInside();
    }
  }
}
