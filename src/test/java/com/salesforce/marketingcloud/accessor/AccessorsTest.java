/*
 * Calls the accessor classes of com.salesforce.marketingcloud.accessor on the SDK's model objects
 * and checks that what a setter writes, a getter reads back. It also checks the values the
 * factories return, and that a null message makes a call throw.
 */
package com.salesforce.marketingcloud.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.location.LatLon;
import com.salesforce.marketingcloud.messages.Message;
import com.salesforce.marketingcloud.messages.Region;
import com.salesforce.marketingcloud.messages.iam.InAppMessage;
import com.salesforce.marketingcloud.registration.Registration;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;

public class AccessorsTest {

  @Test
  public void messageAccessorSetsAndReadsShowCountsAndDates() {
    Message message = new Message();
    // The two dates have different millisecond values, so the getters cannot pass by returning
    // each other's date.
    Date last = new Date(1000);
    Date next = new Date(2000);
    MessageAccessor.setNotificationId(message, 7);
    MessageAccessor.setShowCount(message, 3);
    MessageAccessor.setPeriodShowCount(message, 2);
    MessageAccessor.setLastShownDate(message, last);
    MessageAccessor.setNextAllowedShow(message, next);

    assertEquals(7, MessageAccessor.getNotificationId(message));
    assertEquals(3, MessageAccessor.getShowCount(message));
    assertEquals(2, MessageAccessor.getPeriodShowCount(message));
    assertEquals(last, MessageAccessor.getLastShownDate(message));
    assertEquals(next, MessageAccessor.getNextAllowedShow(message));
  }

  /**
   * Passing a null message must throw a NullPointerException instead of returning a count.
   */
  @Test(expected = NullPointerException.class)
  public void aNullArgumentIsRefused() {
    MessageAccessor.getShowCount(null);
  }

  @Test
  public void regionRegistrationLoggerConfigAndInAppAccessors() throws Exception {
    Region fence = RegionAccessor.magicFence(new LatLon(), 500);
    // A new region starts outside, so the later true can only come from setInside.
    assertFalse(RegionAccessor.isInside(fence));
    RegionAccessor.setInside(fence, true);
    assertTrue(RegionAccessor.isInside(fence));

    Registration registration = RegistrationAccessor.create(new JSONObject("{\"deviceId\":\"d1\"}"));
    RegistrationAccessor.setId(registration, 42);
    assertEquals(42, RegistrationAccessor.getId(registration));
    assertEquals("d1", RegistrationAccessor.toJson(registration).getString("deviceId"));

    // The Logger default is 6, so reading back 3 proves the write took effect.
    LoggerAccessor.setLogLevel(3);
    assertEquals(3, LoggerAccessor.getLogLevel());

    MarketingCloudConfig config = new MarketingCloudConfig("app", "token");
    // Configs with the same id and token count as the same application. Changing only the id, as
    // on the next line, counts as a change.
    assertFalse(MarketingCloudConfigAccessor.applicationChanged(config, new MarketingCloudConfig("app", "token")));
    assertTrue(MarketingCloudConfigAccessor.applicationChanged(config, new MarketingCloudConfig("other", "token")));

    InAppMessage inApp = new InAppMessage(new JSONObject("{\"id\":\"iam\"}"));
    assertEquals("iam", InAppMessageAccessor.toJson(inApp).getString("id"));
    // The instance id is a random UUID, so only its presence is checked.
    assertNotNull(InAppMessageAccessor.activityInstanceId(inApp));
    assertNotNull(InAppMessageAccessor.defaultCloseButton());
    assertNotNull(InitializationStatusAccessor.amazonDeviceStatus());
  }
}
