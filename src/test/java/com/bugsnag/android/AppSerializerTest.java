/*
 * Checks that AppSerializer writes each field of an AppWithState into a map under its own key. The
 * test sets ten fields through setters, serializes into an empty HashMap, and expects eleven
 * entries: the ten values it set, plus codeBundleId, which it never sets.
 */
package com.bugsnag.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class AppSerializerTest {

  @Test
  public void serializeWritesEveryAppFieldUnderItsKey() {
    AppWithState app = new AppWithState(null, null, null, null, null, null, null, null, null, null, null);
    app.setType("android");
    app.setBinaryArch("arm64");
    app.setBuildUuid("build-1");
    app.setId("com.example");
    app.setReleaseStage("production");
    app.setVersion("1.2");
    app.setVersionCode(12);
    app.setDuration(5000L);
    app.setDurationInForeground(3000L);
    app.setInForeground(true);

    Map<String, Object> map = new HashMap<>();
    new AppSerializer().serialize(map, app);

    // Ten set fields plus the unset codeBundleId make eleven, so a dropped or extra key changes
    // this count.
    assertEquals(11, map.size());
    assertEquals("android", map.get("type"));
    assertEquals("arm64", map.get("binaryArch"));
    assertEquals("build-1", map.get("buildUuid"));
    assertEquals("com.example", map.get("id"));
    assertEquals("production", map.get("releaseStage"));
    assertEquals("1.2", map.get("version"));
    // assertEquals compares objects here, so the map must hold an Integer 12, not a Long.
    assertEquals(12, map.get("versionCode"));
    assertEquals(5000L, map.get("duration"));
    assertEquals(3000L, map.get("durationInForeground"));
    assertEquals(true, map.get("inForeground"));
    // A field that is not set is still written, as null.
    assertTrue(map.containsKey("codeBundleId"));
    assertNull(map.get("codeBundleId"));
  }
}
