/*
 * Checks that the QR-code sharing screen shows the signed-up user's name and the chosen card type,
 * and that the QR image it draws decodes to vCard text. The test signs up one user, then opens the
 * screen once per card type through qrText. qrText runs the activity with background tasks made
 * synchronous, checks the visible labels, and decodes the bitmap with ZXing. line then picks one
 * line out of the decoded text.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnono.api.ElnonoAuthToken;
import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.TestUsers;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Share by QR code. */
@RunWith(AppTestRunner.class)
public class ShareCardViaQRCodeActivityTest {

  @Test
  public void showsNameCardTypeAndTheCardsQrCode() throws Exception {
    String email = TestUsers.signUp("Hedy Lamarr");
    // The home card's EMAIL line must end with the sign-up address, while the work card's text has
    // no line starting with EMAIL, so line returns null.
    assertTrue(line(qrText("home"), "EMAIL").endsWith(":" + email));
    assertEquals(null, line(qrText("work"), "EMAIL"));
  }

  private String qrText(String cardType) throws Exception {
    // AsyncTask work runs inline on the calling thread, so the screen's loading finishes during
    // setup(). Idling the main looper below then runs the UI updates it posted.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ShareCardViaQRCodeActivity activity = Robolectric.buildActivity(ShareCardViaQRCodeActivity.class,
        new Intent().putExtra("card_type", cardType)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Hedy Lamarr", ((TextView) activity.findViewById(R.id.full_name)).getText());
    assertEquals("Sharing " + cardType + " info only",
        ((TextView) activity.findViewById(R.id.card_type)).getText());
    // Sign-up must have left a non-empty auth token for the screen to use.
    assertTrue(ElnonoAuthToken.getInstance().getAuthToken().length() > 0);

    Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.viewQRCode))
        .getDrawable()).getBitmap();
    assertEquals(300, qr.getWidth());
    // The ARGB pixels are copied out so ZXing can read them as luminance, binarize them and decode
    // them; decode throws if it finds no QR code, which fails the test.
    int[] pixels = new int[qr.getWidth() * qr.getHeight()];
    qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
  }

  /**
   * Splits on CRLF or bare LF and returns the first line that starts with prefix, or null if none
   * does; for "N:Lamarr\r\nEMAIL:h@x" and "EMAIL" it returns "EMAIL:h@x".
   */
  private static String line(String vcard, String prefix) {
    for (String line : vcard.split("\r?\n")) {
      if (line.startsWith(prefix)) {
        return line;
      }
    }
    return null;
  }
}
