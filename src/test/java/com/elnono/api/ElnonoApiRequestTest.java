/*
 * Checks that API calls run under the signed-in session. A reply outside 2xx raises IOException
 * and leaves the session signed in. A session id the server rejects makes the next call fail and
 * leaves the session signed out.
 */
package com.elnono.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.TestUsers;
import com.elnono.cardsharing.models.Card;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

/** API session rules. */
@RunWith(AppTestRunner.class)
public class ElnonoApiRequestTest {

  @Test
  public void callsCarryTheSessionAndFailOnErrorCodes() throws Exception {
    String email = TestUsers.signUp("Edsger Dijkstra");
    // Reading the new user's email back from the loaded card shows the request carried the session
    // that signUp created.
    assertEquals(email, Card.load().data.getString("homeEmail1"));

    // A code outside 2xx fails the call but keeps the session.
    try {
      new ElnonoApiRequest("member", "NoSuchRequest", null).send();
      fail();
    } catch (IOException expected) {
    }
    assertTrue(ElnonoSession.getInstance().isSignedIn());

    // An API 401 signs the user out.
    ElnonoSession.getInstance().set("no-such-session");
    // Card.load goes through the same request path, so the unknown id set just before is what
    // makes it fail.
    try {
      Card.load();
      fail();
    } catch (IOException expected) {
    }
    assertFalse(ElnonoSession.getInstance().isSignedIn());
  }
}
