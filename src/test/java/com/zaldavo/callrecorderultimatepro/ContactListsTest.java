/*
 * Checks the ignore list and the record-only list against the two contacts served by
 * TestContactsProvider. Each list keeps its numbers as a JSON-style preference string. The tests
 * seed that string, open the list screen, add a number through the picker and remove rows, then
 * compare the stored string and the rows shown. addAndRemove holds the whole round trip and is run
 * once per list, with that list's screen class, picker class and preference key. openPicker
 * rebuilds the picker from the intent the list starts, because Robolectric records started
 * activities but does not launch them.
 */
package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The ignore list and the record-only list, each filled from the contacts picker. */
public class ContactListsTest extends AppTestCase {

	@Before
	public void setUpContacts() {
		// Registering the provider before each test means the list screens and the pickers all
		// read the same two fixed contacts.
		Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Opens the list's picker with Add more and waits for the contacts to load. */
	private Activity openPicker(Activity list, Class<? extends Activity> pickerClass) throws Exception {
		list.findViewById(R.id.btn_add_more).performClick();
		// The picker is built from the captured intent rather than from a bare class, so any
		// extras the list screen puts on it reach the picker.
		Intent intent = nextStartedActivity();
		assertEquals(pickerClass.getName(), intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(pickerClass, intent).setup().get();
		final ListView contacts = (ListView) picker.findViewById(R.id.list_view);
		// The provider holds exactly two contacts, so two laid-out rows show that the picker has
		// finished loading.
		waitFor(() -> contacts.getChildCount() == 2);
		return picker;
	}

	/**
	 * With Bob's number already stored, opens the list (Bob's row shows his name), adds the first
	 * contact of the picker (Alice, the list being sorted by name) and removes both rows with their
	 * buttons; the screen closes when the list is empty.
	 */
	private void addAndRemove(Class<? extends Activity> listClass, Class<? extends Activity> pickerClass,
			String preference) throws Exception {
		// The seeded number matches the provider's first contact only once the space is stripped
		// from the stored number. That is why the row is expected to show a name instead of the
		// number.
		Util.prefsEditor.putString(preference, "{\"5559876\":\"5559876\"}").commit();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(listClass).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.list_view);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());

		final Activity picker = openPicker(controller.get(), pickerClass);
		ListView contacts = (ListView) picker.findViewById(R.id.list_view);
		// Clicking row 0 checks the contact whose name sorts first. Add then sends only the
		// checked contacts.
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		picker.findViewById(R.id.btn_add).performClick();
		// The positive answer confirms the addition, and the picker finishes after it.
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> picker.isFinishing());
		// The added number comes after the seeded one, so existing entries keep their place.
		assertEquals("{\"5559876\":\"5559876\",\"5551234\":\"5551234\"}", Util.preferences.getString(preference, ""));

		// Pausing and resuming makes the list read the preference again, which brings in the row
		// added by the picker.
		controller.pause().resume();
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());

		row.findViewById(R.id.remove).performClick();
		// Advancing the main looper by a second lets the removal's posted work finish before the
		// preference is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("{\"5559876\":\"5559876\"}", Util.preferences.getString(preference, ""));
		// One row is still left, so the screen stays open. Only emptying the list closes it.
		assertFalse(controller.get().isFinishing());
		list.getChildAt(0).findViewById(R.id.remove).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Removing the last number leaves "{}" and not an empty string.
		assertEquals("{}", Util.preferences.getString(preference, ""));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void ignoreListAddsFromContactsAndRemoves() throws Exception {
		addAndRemove(IgnoreContactsActivity.class, AddContactsActivity.class, "ignoreNumbers");
	}

	@Test
	public void recordOnlyListAddsFromContactsAndRemoves() throws Exception {
		addAndRemove(RecordOnlyContactsActivity.class, AddContactsForRecordOnlyActivity.class, "recordNumbers");
	}

	@Test
	public void addWithNothingCheckedAsksForSelection() throws Exception {
		Activity picker = openPicker(Robolectric.buildActivity(IgnoreContactsActivity.class).setup().get(),
				AddContactsActivity.class);
		picker.findViewById(R.id.btn_add).performClick();
		assertEquals(picker.getString(R.string.select_contact_to_add_text), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void clearingTheListEmptiesThePreference() {
		// Of the two seeded numbers, only the first belongs to a provider contact.
		Util.prefsEditor.putString("recordNumbers", "{\"5551234\":\"5551234\",\"5550000\":\"5550000\"}").commit();
		Activity list = Robolectric.buildActivity(RecordOnlyContactsActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.list_view);
		assertEquals(2, view.getAdapter().getCount());
		// A number of no contact shows itself as the name, also on a row recycled from a contact.
		View recycled = view.getAdapter().getView(1, view.getAdapter().getView(0, null, view), view);
		assertEquals("5550000", ((TextView) recycled.findViewById(R.id.contact_name)).getText().toString());

		// The record-all button clears the whole list in one step, with no confirmation dialog
		// answered.
		list.findViewById(R.id.btn_record_all).performClick();
		assertEquals("{}", Util.preferences.getString("recordNumbers", ""));
		assertEquals(0, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
	}
}
