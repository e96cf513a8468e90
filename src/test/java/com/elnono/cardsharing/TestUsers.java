package com.elnono.cardsharing;

import static org.junit.Assert.assertTrue;

import com.elnono.api.ElnonoAuth;

import org.json.JSONObject;

/** New users on the replacement server, made through the app's own ElnonoAuth. */
public class TestUsers {

  public static final String PASSWORD = "secret1";

  public static String newEmail() {
    return "user" + System.nanoTime() + "@test.example";
  }

  /** Creates a user with a new email and signs in as it; returns the email. */
  public static String signUp(String name) throws Exception {
    String email = newEmail();
    assertTrue(ElnonoAuth.createUser(new JSONObject().put("name", name).put("email", email)
        .put("password", PASSWORD).put("createdBy", "test")));
    assertTrue(ElnonoAuth.getSession(new JSONObject().put("authInfo", new JSONObject()
        .put("authByIdentity", new JSONObject().put("identity", email).put("password", PASSWORD)))));
    return email;
  }
}
