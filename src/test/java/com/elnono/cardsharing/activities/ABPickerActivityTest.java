/*
 * Exercises the address-book picker on four stubbed contacts. It covers letter headers, selection
 * with a running count on the Ok button, search filtering, select-all and the section index. The
 * @Before method makes AsyncTasks run inline, so the contacts are loaded by the time setup()
 * returns; the select-all race test replaces that executor to hold background work. The helpers
 * tap rows, type searches and read row text through the adapter's own views.
 */
package com.elnono.cardsharing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnono.cardsharing.AppTestRunner;
import com.elnono.cardsharing.R;
import com.elnono.cardsharing.activities.ABPickerActivity.CustomContactsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubphone.ContactsProvider;

/** Pick from the address book. */
@RunWith(AppTestRunner.class)
public class ABPickerActivityTest {

  private ABPickerActivity activity;

  private ListView list;

  @Before
  public void openWithContacts() {
    // Runnable::run executes each AsyncTask on the calling thread, so loading finishes inside the
    // activity setup below.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ContactsProvider contacts = ContactsProvider.install();
    contacts.add("Bob", "bob@mail.org", null);
    contacts.add("Amy", "amy@mail.org", new byte[] {1, 2});
    // A second Amy with another address means rows, selection and results must keep the two apart
    // by email rather than by name.
    contacts.add("Amy", "amy@work.org", null);
    contacts.add("Dee", "dee@mail.org", null);
    activity = Robolectric.buildActivity(ABPickerActivity.class).setup().get();
    list = (ListView) activity.findViewById(R.id.picker_list);
  }

  @Test
  public void contactsGroupedUnderLetterHeadersAndChosenOnesReturned() {
    CustomContactsListAdapter adapter = (CustomContactsListAdapter) list.getAdapter();
    // Seven rows, sorted by name, with a letter header before the first name of each used letter.
    assertEquals(List.of("A", "Amy", "Amy", "B", "Bob", "D", "Dee"), rows(adapter));
    // Position 3 is the B header; a header has no item, so getItem gives null.
    assertNull(adapter.getItem(3));

    // Ok with nothing chosen shows a toast and keeps the picker open.
    ok();
    assertEquals(1, ShadowToast.shownToastCount());
    assertFalse(activity.isFinishing());

    // Rows 1 and 6 choose the first Amy and Dee; Bob at row 4 is tapped twice, toggling on then
    // off, which leaves two chosen.
    click(1);
    click(4);
    click(4);
    click(6);
    assertEquals("Ok (2)", text(R.id.picker_ok));
    ok();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    @SuppressWarnings("unchecked")
    ArrayList<HashMap<String, Object>> chosen = (ArrayList<HashMap<String, Object>>)
        shadowOf(activity).getResultIntent().getSerializableExtra("contacts");
    // Results come back in row order: the first Amy, then Dee.
    assertEquals("amy@mail.org", chosen.get(0).get("email"));
    assertEquals("dee@mail.org", chosen.get(1).get("email"));
  }

  @Test
  public void searchFiltersAndSelectAllFollowsShownRows() {
    search("WORK");
    CustomContactsListAdapter adapter = (CustomContactsListAdapter) list.getAdapter();
    assertEquals(List.of("A", "Amy"), rows(adapter));

    activity.findViewById(R.id.picker_selectAll).performClick();
    // Idling runs what the click posted to the main thread before the labels are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.deselect_all), text(R.id.picker_selectAll));
    // Select-all over the filtered list chooses only the one contact shown.
    assertEquals("Ok (1)", text(R.id.picker_ok));
    activity.findViewById(R.id.picker_selectAll).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.select_all), text(R.id.picker_selectAll));
    assertEquals("Ok", text(R.id.picker_ok));

    // The same adapter is filtered in place, so its count drops to zero; no new adapter is set.
    search("nobody");
    assertEquals(0, adapter.getCount());
  }

  @Test
  public void checkMarksFollowContactsThroughSearch() {
    // Checks the first Amy. After filtering to Bob, row 1 is Bob, and he is checked too.
    click(1);
    search("bob");
    // Bob, now at row 1, is unchecked: Amy's mark does not stay with the row position.
    assertFalse(list.isItemChecked(1));
    click(1);
    assertEquals("Ok (2)", text(R.id.picker_ok));
    // Clearing the search restores all rows, and the marks follow the contacts: Amy at 1 and Bob
    // at 4, not the second Amy at 2.
    search("");
    assertTrue(list.isItemChecked(1));
    assertTrue(list.isItemChecked(4));
    assertFalse(list.isItemChecked(2));
  }

  @Test
  public void selectAllTakesTheRowsShownWhenTappedWhileTheSearchChanges() {
    List<Runnable> background = new ArrayList<>();
    // Tasks are queued instead of run, so the search can change the shown rows between the tap and
    // the select-all task.
    ShadowPausedAsyncTask.overrideExecutor(background::add);
    activity.findViewById(R.id.picker_selectAll).performClick();
    search("dee");
    background.forEach(Runnable::run);
    shadowOf(Looper.getMainLooper()).idle();
    // All four are chosen even though the search then showed only Dee, because select-all uses the
    // rows shown when it was tapped.
    assertEquals("Ok (4)", text(R.id.picker_ok));
  }

  @Test
  public void sectionIndexerMapsHeadersRowsAndUnusedLetters() {
    CustomContactsListAdapter adapter = (CustomContactsListAdapter) list.getAdapter();
    // Rows: 0 [A] 1 Amy 2 Amy 3 [B] 4 Bob 5 [D] 6 Dee; sections: 0 "#", 1 "A" ... 26 "Z".
    assertEquals(0, adapter.getPositionForSection(1));
    // Section 2 is B, whose header sits at row 3.
    assertEquals(3, adapter.getPositionForSection(2));
    assertEquals(5, adapter.getPositionForSection(3)); // C is unused: the next used letter
    assertEquals(7, adapter.getPositionForSection(5)); // nothing after E: the end
    // Bob at row 4 lies in section 2 (B), and Dee at row 6 lies in section 4 (D).
    assertEquals(2, adapter.getSectionForPosition(4));
    assertEquals(4, adapter.getSectionForPosition(6));
    // getRealPosition drops the headers above a row: Bob at 4 is contact index 2 after the two
    // Amys, and Dee at 6 is index 3.
    assertEquals(2, adapter.getRealPosition(4));
    assertEquals(3, adapter.getRealPosition(6));
    assertEquals(CustomContactsListAdapter.TYPE_HEADER, adapter.getItemViewType(5));
    assertTrue(adapter.isEnabled(6));
  }

  /** Taps a shown row, as the list hands its own row view to the click. */
  private void click(int position) {
    // Laying the list out creates its child views. getChildAt(position) then matches the row only
    // while the list is scrolled to the top.
    list.layout(0, 0, 480, 1600);
    list.performItemClick(list.getChildAt(position), position, 0);
  }

  /**
   * No key events or idle follow; the filtering comes from the activity reacting to the text
   * change.
   */
  private void search(String term) {
    ((EditText) activity.findViewById(R.id.search_term)).setText(term);
  }

  private void ok() {
    activity.findViewById(R.id.picker_ok).performClick();
  }

  private String text(int id) {
    return ((Button) activity.findViewById(id)).getText().toString();
  }

  /** Header letters and contact names, as the rows show them. */
  private List<String> rows(CustomContactsListAdapter adapter) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Each row is built fresh through getView and read from the header or contact text view,
      // chosen by its view type.
      TextView row = (TextView) adapter.getView(i, null, list).findViewById(
          adapter.getItemViewType(i) == CustomContactsListAdapter.TYPE_HEADER ? R.id.header : R.id.contactItem);
      // Only the first line of the row text is kept.
      rows.add(row.getText().toString().split("\n")[0]);
    }
    return rows;
  }
}
