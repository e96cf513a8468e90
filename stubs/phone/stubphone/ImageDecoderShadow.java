/*
 * Stand-in for the phone's image decoder where Robolectric's legacy graphics lack it: decoding a
 * file by its descriptor, as MediaStore.Images.Media.insertImage does on this SDK. The test run
 * installs it (robolectric.properties); it hands the work on to Robolectric's own stream decoder.
 */
package stubphone;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ImageDecoderShadow extends ShadowImageDecoder {

  @Implementation
  protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
      ImageDecoder.Source source) {
    return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
  }
}
