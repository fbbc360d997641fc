package com.salesforce.marketingcloud.accessor;

import kotlin.Metadata;

import com.salesforce.marketingcloud.messages.Message;

import java.util.Date;

/**
 * Static access to SDK-internal members of {@link Message}.
 */
@Metadata(mv = {1, 4, 0}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u0001\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/salesforce/marketingcloud/internal/MessageAccessor;",
        "", "()V", "Companion", "sdk_release"})
public final class MessageAccessor {

  public MessageAccessor() {
  }

  public static final Companion companion = new Companion(null);

  public static final int getNotificationId(Message message) {
    return companion.getNotificationId(message);
  }

  public static final void setNotificationId(Message message, int id) {
    companion.setNotificationId(message, id);
  }

  public static final void setNextAllowedShow(Message message, Date date) {
    companion.setNextAllowedShow(message, date);
  }

  public static final Date getNextAllowedShow(Message message) {
    return companion.getNextAllowedShow(message);
  }

  public static final void setPeriodShowCount(Message message, int count) {
    companion.setPeriodShowCount(message, count);
  }

  public static final void setLastShownDate(Message message, Date date) {
    companion.setLastShownDate(message, date);
  }

  public static final int getPeriodShowCount(Message message) {
    return companion.getPeriodShowCount(message);
  }

  public static final void setShowCount(Message message, int showCount) {
    companion.setShowCount(message, showCount);
  }

  public static final Date getLastShownDate(Message message) {
    return companion.getLastShownDate(message);
  }

  public static final int getShowCount(Message message) {
    return companion.getShowCount(message);
  }

  @Metadata(mv = {1, 4, 0}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\t\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0003\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\u0012\u0010\u0007\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\u0010\u0010\b\u001a\u00020\t2\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\u0010\u0010\n\u001a\u00020\t2\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\u001a\u0010\u000b\u001a\u00020\f2\u0006\u0010\u0005\u001a\u00020\u00062\b\u0010\r\u001a\u0004\u0018\u00010\u0004H\u0007J\u001a\u0010\u000e\u001a\u00020\f2\u0006\u0010\u0005\u001a\u00020\u00062\b\u0010\r\u001a\u0004\u0018\u00010\u0004H\u0007J\u0018\u0010\u000f\u001a\u00020\f2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0010\u001a\u00020\tH\u0007J\u0018\u0010\u0011\u001a\u00020\f2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0012\u001a\u00020\tH\u0007J\u0018\u0010\u0013\u001a\u00020\f2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0012\u001a\u00020\tH\u0007J\u0010\u0010\u0014\u001a\u00020\t2\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0015", d2 = {"Lcom/salesforce/marketingcloud/internal/MessageAccessor$Companion;",
          "", "()V", "lastShownDate", "Ljava/util/Date;", "message",
          "Lcom/salesforce/marketingcloud/messages/Message;", "nextAllowedShow", "notificationId", "",
          "periodShowCount", "setLastShownDate", "", "date", "setNextAllowedShow", "setNotificationId", "id",
          "setPeriodShowCount", "count", "setShowCount", "showCount", "sdk_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    public final int getNotificationId(Message message) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      return message._notificationId();
    }

    public final void setNotificationId(Message message, int id) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      message._notificationId(id);
    }

    public final void setNextAllowedShow(Message message, Date date) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      message._nextAllowedShow(date);
    }

    public final Date getNextAllowedShow(Message message) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      return message._nextAllowedShow();
    }

    public final void setPeriodShowCount(Message message, int count) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      message._periodShowCount(count);
    }

    public final void setLastShownDate(Message message, Date date) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      message._lastShownDate(date);
    }

    public final int getPeriodShowCount(Message message) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      return message._periodShowCount();
    }

    public final void setShowCount(Message message, int showCount) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      message._showCount(showCount);
    }

    public final Date getLastShownDate(Message message) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      return message._lastShownDate();
    }

    public final int getShowCount(Message message) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      return message._showCount();
    }
  }
}
