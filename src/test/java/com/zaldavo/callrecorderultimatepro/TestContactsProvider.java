/*
 * A ContentProvider that serves two fixed contacts to the tests. It answers only phone-row queries
 * and PhoneLookup filter queries. query builds a MatrixCursor with exactly the requested
 * projection. Every other URI gets null, and all writes do nothing.
 */
package com.zaldavo.callrecorderultimatepro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's contacts for the tests: two contacts, their phone rows and the number lookup. */
public class TestContactsProvider extends ContentProvider {
	/**
	 * Each entry is a name and a number. The first number contains a space, so a lookup matches it
	 * only after the space is stripped.
	 */
	static final String[][] CONTACTS = { { "Bob", "555 9876" }, { "Alice", "5551234" } };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A lookup URI is the filter URI with the number as its last path segment.
		boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
		if (!lookup && !uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
			return null;
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < CONTACTS.length; i++) {
			// Phone queries return both rows. selection, args and sortOrder are ignored, so any
			// sorting is left to the caller.
			if (lookup && !CONTACTS[i][1].replace(" ", "").equals(uri.getLastPathSegment()))
				continue;
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				// Any column other than name and number gets the row index plus one, so the first
				// contact has 1 and the second has 2.
				if (projection[c].equals(ContactsContract.PhoneLookup.DISPLAY_NAME))
					row[c] = CONTACTS[i][0];
				else if (projection[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER))
					row[c] = CONTACTS[i][1];
				else
					row[c] = i + 1;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
