/*
 * Tests Card's Facebook import and its save-and-reload round trip through the server. Before each
 * test a user is signed up and a new temporary directory is named in facebook.graph.dir, where a
 * test writes me.json as the Graph reply. The first test stores and reloads a Facebook token, then
 * checks how loadFacebookData maps that reply into card fields. The second shows that a failed or
 * token-less load returns false and leaves the data unchanged. The third saves cards and reloads
 * them to see which fields the server keeps.
 */
package com.elnono.cardsharing.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnono.cardsharing.AppFacebook;
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.TestUsers;
import com.elnono.util.Util;
import com.facebook.android.Facebook;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Facebook card data, and Card's API conversions on the server. */
@RunWith(AppTestRunner.class)
public class CardTest {

  private File graphDir;

  @Before
  public void signUpWithGraphAnswers() throws Exception {
    TestUsers.signUp("Grace Hopper");
    // A new directory per test keeps one test's me.json from being read by another.
    graphDir = Files.createTempDirectory("graph").toFile();
    System.setProperty("facebook.graph.dir", graphDir.getPath());
  }

  @Test
  public void facebookDataFillsCardAndSavesPhoto() throws Exception {
    Facebook facebook = AppFacebook.get().getFacebook();
    facebook.setAccessToken("token-1");
    // The expiry is in epoch milliseconds.
    facebook.setAccessExpires(4102444800000L);
    AppFacebook.get().storeAccessToken("token-1");
    // Overwriting the token and expiry in memory means the values checked after loadAccessToken
    // can only come from what was stored.
    facebook.setAccessToken("other");
    facebook.setAccessExpires(0);
    // A fresh start reads the preferences again.
    ReflectionHelpers.setStaticField(Util.class, "prefCache", new HashMap<String, String>());
    assertEquals("token-1", AppFacebook.get().loadAccessToken());
    // Loading the token also restores its stored expiry.
    assertEquals(4102444800000L, facebook.getAccessExpires());

    String picture = "http://www.cardbox.example/img/silhouette/silhouette_155d.png";
    Files.writeString(new File(graphDir, "me.json").toPath(), new JSONObject()
        .put("name", "Grace B. Hopper").put("first_name", "Grace").put("last_name", "Hopper")
        .put("work", new org.json.JSONArray().put(new JSONObject()
            .put("position", new JSONObject().put("name", "Rear Admiral"))
            .put("employer", new JSONObject().put("name", "Navy"))))
        .put("email", "grace@navy.example").put("location", new JSONObject().put("name", "Arlington"))
        .put("birthday", "12/09/1906").put("website", "http://home.example\r\nhttp://work.example")
        .put("picture", picture).toString());
    Card card = Card.load();
    assertTrue(card.loadFacebookData());
    JSONObject data = card.data;
    assertEquals("Grace B. Hopper", data.getString("fullName"));
    assertEquals("Grace", data.getString("firstName"));
    assertEquals("Hopper", data.getString("lastName"));
    assertEquals("Rear Admiral", data.getString("jobTitle"));
    assertEquals("Navy", data.getString("company"));
    assertEquals("grace@navy.example", data.getString("homeEmail1"));
    // The single Graph email fills both the home and the work email.
    assertEquals("grace@navy.example", data.getString("workEmail1"));
    assertEquals("Arlington", data.getString("homeAddress"));
    // The month/day/year birthday "12/09/1906" becomes "19061209" in year-month-day order.
    assertEquals("19061209", data.getString("birthday"));
    // The website value is split at its line break: the first line becomes the home page and the
    // second the work page.
    assertEquals("http://home.example", data.getString("homeWebPage"));
    assertEquals("http://work.example", data.getString("workWebPage"));
    assertEquals(picture, data.getString("homePhotoURL"));
    // After a reload the photo URL points at the server's photo path, so the Facebook picture was
    // stored on the server under a new URL.
    assertTrue(Card.load().data.getString("homePhotoURL").startsWith("http://www.cardbox.example/photo/"));
  }

  @Test
  public void graphErrorOrNoTokenReturnsFalseAndChangesNothing() throws Exception {
    Card card = Card.load();
    String before = card.data.toString();
    AppFacebook.get().getFacebook().setAccessToken("token-1");
    assertFalse(card.loadFacebookData()); // no answer file: a Graph error
    AppFacebook.get().getFacebook().setAccessToken(null);
    // With no token the load also returns false; the card data must still match its state before
    // both calls.
    assertFalse(card.loadFacebookData());
    assertEquals(before, card.data.toString());
  }

  @Test
  public void saveSendsImListsAndClearsMissingFieldsWithoutChangingTheCard() throws Exception {
    // This first save puts homePhone2 on the server, so the second save can show it being cleared.
    new Card(new JSONObject().put("fullName", "Grace Hopper").put("homePhone2", "555-0102")).save();
    JSONObject data = new JSONObject().put("fullName", "Grace Hopper")
        .put("im_workSkype1", "g.work").put("im_workSkype2", "g.work2").put("im_homeICQ1", "123");
    String before = data.toString();
    new Card(data).save();
    // save must leave the JSON it was given unchanged.
    assertEquals(before, data.toString());

    JSONObject stored = Card.load().data;
    assertEquals("g.work", stored.getString("im_workSkype1"));
    assertEquals("g.work2", stored.getString("im_workSkype2"));
    assertEquals("123", stored.getString("im_homeICQ1"));
    // workIMList does not appear among the loaded fields; the IM values come back as the same im_
    // keys that were saved.
    assertFalse(stored.has("workIMList"));
    // Fields the card leaves out are sent empty, which clears them.
    assertFalse(stored.has("homePhone2"));
    assertFalse(stored.has("homeEmail1"));
  }
}
