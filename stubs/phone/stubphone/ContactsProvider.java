/*
 * Stand-in for the phone's contacts provider, which Robolectric lacks: a plain stand-in that a run
 * or test installs under the contacts authority. It holds the contacts it is given as data rows
 * (one email row per contact, and a photo row when there is a photo) and answers queries on
 * ContactsContract.Data.CONTENT_URI with their own projection, selection, arguments and sort
 * order, as given.
 */
package stubphone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

public class ContactsProvider extends ContentProvider {

  private SQLiteDatabase db;

  public static ContactsProvider install() {
    return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
  }

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE data (" + Data._ID + " INTEGER PRIMARY KEY, " + Data.DISPLAY_NAME
        + " TEXT, " + Data.MIMETYPE + " TEXT, " + Email.DATA + " TEXT, " + Data.PHOTO_ID
        + " INTEGER, " + Photo.PHOTO + " BLOB)");
    return true;
  }

  /** Adds a contact with one email address and, when photo is not null, a photo. */
  public void add(String name, String email, byte[] photo) {
    ContentValues row = new ContentValues();
    row.put(Data.DISPLAY_NAME, name);
    if (photo != null) {
      row.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
      row.put(Photo.PHOTO, photo);
      long photoId = db.insert("data", null, row);
      row.clear();
      row.put(Data.DISPLAY_NAME, name);
      row.put(Data.PHOTO_ID, photoId);
    }
    row.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
    row.put(Email.DATA, email);
    db.insert("data", null, row);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
