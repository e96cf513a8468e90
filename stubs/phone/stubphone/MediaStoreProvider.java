/*
 * Stand-in for the phone's media store, which Robolectric lacks: a plain stand-in that a run or
 * test installs under the media authority. Each inserted image is kept as a file, and a scanned
 * file is itself; both are written and read through the content URI the store hands out.
 */
package stubphone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class MediaStoreProvider extends ContentProvider {

  private final List<File> files = new ArrayList<>();

  public static MediaStoreProvider install() {
    return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return add(uri, new File(getContext().getCacheDir(), "media" + files.size()));
  }

  /** The "scan_file" call that turns a file path into a content URI. */
  @Override
  public Bundle call(String method, String path, Bundle extras) {
    Bundle out = new Bundle();
    out.putParcelable(Intent.EXTRA_STREAM,
        add(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), new File(path)));
    return out;
  }

  private Uri add(Uri uri, File file) {
    files.add(file);
    return ContentUris.withAppendedId(uri, files.size() - 1);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)),
        ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 1;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return files.get((int) ContentUris.parseId(uri)).delete() ? 1 : 0;
  }

  @Override
  public String getType(Uri uri) {
    return "image/jpeg";
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return null;
  }
}
