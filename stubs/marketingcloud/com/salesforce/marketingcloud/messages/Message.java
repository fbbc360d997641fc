// Stand-in for the Marketing Cloud SDK (not served by any registry): only the members that
// com.salesforce.marketingcloud.accessor calls, each doing what its name says.
package com.salesforce.marketingcloud.messages;

import java.util.Date;

/** A message, with how often and when it was shown and when it may show next. */
public class Message {

  private int notificationId;
  private Date nextAllowedShow;
  private int periodShowCount;
  private Date lastShownDate;
  private int showCount;

  public int _notificationId() {
    return notificationId;
  }

  public void _notificationId(int notificationId) {
    this.notificationId = notificationId;
  }

  public Date _nextAllowedShow() {
    return nextAllowedShow;
  }

  public void _nextAllowedShow(Date date) {
    nextAllowedShow = date;
  }

  public int _periodShowCount() {
    return periodShowCount;
  }

  public void _periodShowCount(int count) {
    periodShowCount = count;
  }

  public Date _lastShownDate() {
    return lastShownDate;
  }

  public void _lastShownDate(Date date) {
    lastShownDate = date;
  }

  public int _showCount() {
    return showCount;
  }

  public void _showCount(int count) {
    showCount = count;
  }
}
