/*
 * Tests the screens that read the recordings folder: the play list, a recording's options, the
 * call history, the delete screen and the memory status. recording() creates the files that each
 * test lists. Lists fill asynchronously, so tests wait for an adapter before reading them. An
 * options screen is reached the same way a user reaches it: a row click on the play list, then a
 * rebuild from the started intent. Options are found by title in the static
 * OptionsAdapter.optionsListItems, so the tests do not depend on option order. The static
 * PlayRecordings.items and DeleteRecordings.listItems are checked directly.
 */
package com.zaldavo.callrecorderultimatepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavo.adapter.Item;
import com.zaldavo.adapter.ListItem;
import com.zaldavo.adapter.OptionsAdapter;
import com.zaldavo.adapter.OptionsItem;
import com.zaldavo.adapter.SectionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The play list, a recording's options, history, delete and memory screens. */
public class RecordingsTest extends AppTestCase {

	private PlayRecordings playList() throws Exception {
		final PlayRecordings play = Robolectric.buildActivity(PlayRecordings.class).setup().get();
		// The adapter is null until loading finishes, so waiting for it guarantees that items is
		// filled.
		waitFor(() -> play.listView.getAdapter() != null);
		return play;
	}

	/** Opens a recording's options as the play list does when its row is tapped. */
	private SelectedContactActivity options(PlayRecordings play, int row) {
		// The view passed is null because the listener uses only the position. Row 0 of the play
		// list is a day header, so tests pass row 1 for the first recording.
		play.listView.performItemClick(null, row, row);
		Intent intent = nextStartedActivity();
		assertEquals(SelectedContactActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SelectedContactActivity.class, intent).setup().get();
	}

	/**
	 * The titles come from the static list as the options screen last built it, so they change
	 * after an option toggles.
	 */
	private List<String> optionTitles() {
		List<String> titles = new ArrayList<String>();
		for (OptionsItem item : OptionsAdapter.optionsListItems)
			titles.add(item.getText());
		return titles;
	}

	private void choose(SelectedContactActivity options, int title) {
		// Looking up the row by title keeps the click correct after options are added or swapped.
		int row = optionTitles().indexOf(options.getString(title));
		options.listView.performItemClick(null, row, row);
		idle();
	}

	@Test
	public void playListGroupsDaysAndHonoursSize() throws Exception {
		recording("INCOMING_5551234", "20261212_101500");
		recording("OUTGOING_5559876", "20261212_111500");
		recording("INCOMING_5551234", "20261211_090000");

		PlayRecordings play = playList();
		List<Item> items = PlayRecordings.items;
		// Three recordings on two days give two day headers plus three rows, 5 items. The headers
		// are at 0 and 3, with the later day first.
		assertEquals(5, items.size());
		assertEquals("Saturday,  12 Dec 2026", ((SectionItem) items.get(0)).getTitle());
		assertTrue(items.get(3).isSection());
		ListAdapter adapter = play.listView.getAdapter();
		// Within a day the later recording comes first, so row 1 holds the outgoing number.
		assertEquals("5559876", ((TextView) adapter.getView(1, null, play.listView).findViewById(R.id.name)).getText());

		Util.prefsEditor.putString("playRecordingSize", "2").commit();
		playList();
		// With the size limit set to "2", only the two recordings of the later day remain: one
		// header plus two rows, 3 items.
		assertEquals(3, PlayRecordings.items.size());
	}

	/** A recording the lists cannot show (no date in its name, no number asked for) stays on disk. */
	@Test
	public void listsKeepRecordingsTheyCannotShow() throws Exception {
		// This name has no date part, and it is created directly instead of through recording().
		File undated = new File(folder, "INCOMING_5551234.mp3");
		undated.createNewFile();
		File dated = recording("OUTGOING_5559876", "20261212_101500");
		playList();
		assertTrue(undated.exists());

		final HistoryContactActivity history = Robolectric.buildActivity(HistoryContactActivity.class).setup().get();
		waitFor(() -> history.listView.getAdapter() != null);
		assertTrue(undated.exists());
		assertTrue(dated.exists());
	}

	@Test
	public void emptyFolderHasNothingToPlay() throws Exception {
		PlayRecordings play = playList();
		// An empty folder gives nothing to show, so the screen toasts and finishes.
		assertTrue(play.isFinishing());
		assertEquals(play.getString(R.string.nothing_to_play_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedRowOpensItsOptions() throws Exception {
		File file = recording("INCOMING_5551234", "20261212_101500");
		SelectedContactActivity options = options(playList(), 1);
		assertEquals(file.getAbsolutePath(), options.getIntent().getStringExtra("filePath"));
		// The name field shows the number itself here.
		assertEquals("5551234", text(options, R.id.name));
		assertTrue(optionTitles().contains(options.getString(R.string.add_to_contacts)));
	}

	@Test
	public void deleteOptionRemovesFileAndRow() throws Exception {
		File file = recording("INCOMING_5551234", "20261212_101500");
		recording("OUTGOING_5559876", "20261211_111500");
		SelectedContactActivity options = options(playList(), 1);
		choose(options, R.string.delete);
		// Confirming the delete removes the file and finishes the options screen. It also drops
		// the row from the static play list.
		answer(AlertDialog.BUTTON_POSITIVE);

		assertFalse(file.exists());
		assertTrue(options.isFinishing());
		for (Item item : PlayRecordings.items)
			assertFalse(!item.isSection() && ((ListItem) item).getFilePath().equals(file.getAbsolutePath()));
	}

	@Test
	public void doNotRecordTogglesIgnoreListAndRow() throws Exception {
		recording("INCOMING_5551234", "20261212_101500");
		SelectedContactActivity options = options(playList(), 1);
		choose(options, R.string.do_not_record_contact);
		// Confirming adds the number to ignoreNumbers, and the option turns into record contact.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Util.preferences.getString("ignoreNumbers", "").contains("5551234"));
		assertTrue(optionTitles().contains(options.getString(R.string.record_contact)));
		assertFalse(optionTitles().contains(options.getString(R.string.do_not_record_contact)));

		choose(options, R.string.record_contact);
		// Choosing record contact takes the number out without a dialog and leaves "{}".
		assertEquals("{}", Util.preferences.getString("ignoreNumbers", ""));
		assertTrue(optionTitles().contains(options.getString(R.string.do_not_record_contact)));
	}

	@Test
	public void saveCopiesIntoChosenFolder() throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "Saved");
		saved.mkdirs();
		recording("INCOMING_5551234", "20261212_101500");
		SelectedContactActivity options = options(playList(), 1);
		choose(options, R.string.save);
		// Save asks for a folder with a result request. chooseFolder builds the answer that points
		// at "Saved".
		ShadowActivity.IntentForResult request = shadowOf(options).getNextStartedActivityForResult();

		shadowOf(options).receiveResult(request.intent, Activity.RESULT_OK, chooseFolder(request.intent, "Saved"));

		// The copy keeps the recording's file name.
		assertTrue(new File(saved, options.getIntent().getStringExtra("fileName")).exists());
		assertEquals(options.getString(R.string.file_save_heading_dialog), dialogTitle());
	}

	@Test
	public void playUsesInternalOrExternalPlayer() throws Exception {
		File file = recording("INCOMING_5551234", "20261212_101500");
		// The external-player flag is read again each time play is chosen. That lets one options
		// screen open both players.
		Util.prefsEditor.putBoolean("externalPlayer", false).commit();
		SelectedContactActivity options = options(playList(), 1);
		choose(options, R.string.play);
		Intent internal = nextStartedActivity();
		assertEquals(PlayMedia.class.getName(), internal.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), internal.getStringExtra("filePath"));

		Util.prefsEditor.putBoolean("externalPlayer", true).commit();
		choose(options, R.string.play);
		Intent external = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		// The external player gets a VIEW intent with a file URI of the recording and the
		// audio/mp3 type.
		assertEquals("file://" + file.getAbsolutePath(), external.getDataString());
		assertEquals("audio/mp3", external.getType());
	}

	@Test
	public void historyListsOneNumberWithItsCounts() throws Exception {
		recording("INCOMING_5551234", "20261212_101500");
		recording("OUTGOING_5551234", "20261211_101500");
		recording("INCOMING_5559876", "20261210_101500");
		// The phoneNumber extra limits the history to that number, which keeps 2 of the 3
		// recordings.
		Intent intent = new Intent(app, HistoryContactActivity.class).putExtra("phoneNumber", "5551234");
		final HistoryContactActivity history = Robolectric.buildActivity(HistoryContactActivity.class, intent).setup().get();
		waitFor(() -> history.listView.getAdapter() != null);

		assertEquals(2, history.listView.getAdapter().getCount());
		// One incoming and one outgoing recording give the counts 1 and 1 and a total of 2.
		assertEquals("1", text(history, R.id.incoimngCallCount));
		assertEquals("1", text(history, R.id.outgoingCallCount));
		assertEquals(history.getString(R.string.total_text) + ": 2", text(history, R.id.callInfo));
	}

	@Test
	public void deleteRecordingsDeletesCheckedRowsAndAll() throws Exception {
		recording("INCOMING_5551234", "20261212_101500");
		recording("OUTGOING_5559876", "20261211_101500");
		File oldest = recording("INCOMING_5551111", "20261210_101500");
		final DeleteRecordings delete = Robolectric.buildActivity(DeleteRecordings.class).setup().get();
		waitFor(() -> delete.listView.getAdapter() != null);

		ListView list = delete.listView;
		// A real row view is passed so that the click toggles its check box. This list has no
		// headers and is newest first, so row 2 is the oldest file.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		delete.findViewById(R.id.btn_delete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// Deleting runs in the background, so the test waits until the static list has shrunk to
		// the two kept rows.
		waitFor(() -> DeleteRecordings.listItems.size() == 2);
		assertFalse(oldest.exists());
		assertEquals(2, folder.list().length);

		// Select-all checks every remaining row, so the next delete empties the folder.
		delete.findViewById(R.id.selectAllCheckBox).performClick();
		delete.findViewById(R.id.btn_delete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> DeleteRecordings.listItems.isEmpty());
		assertEquals(0, folder.list().length);
	}

	@Test
	public void memoryStatusCountsAndDeletesAll() throws Exception {
		recording("INCOMING_5551234", "20261212_101500");
		recording("OUTGOING_5559876", "20261211_101500");
		ActivityController<ShowMemoryStausActivity> controller = Robolectric.buildActivity(ShowMemoryStausActivity.class).setup();
		final ShowMemoryStausActivity memory = controller.get();
		assertEquals("2", text(memory, R.id.no_of_recordings));

		memory.findViewById(R.id.btn_delete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// The delete-all runs asynchronously. The shown count reaching "0" marks the end.
		waitFor(() -> text(memory, R.id.no_of_recordings).equals("0"));
		assertEquals(0, folder.list().length);

		File one = recording("INCOMING_5551234", "20261212_101500");
		// Pausing and resuming recounts the folder, which now holds one new file.
		controller.pause().resume();
		assertEquals("1", text(memory, R.id.no_of_recordings));
		one.delete();
		// Even with the folder itself deleted, the recount shows 0.
		folder.delete();
		controller.pause().resume();
		assertEquals("0", text(memory, R.id.no_of_recordings));
	}
}
