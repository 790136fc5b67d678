/*
 * Helpers for a call-recording app. The constructor loads the recording folder path from private
 * SharedPreferences and keeps it, with the preferences and their editor, in static fields that
 * later calls share. Lists of phone numbers are stored in those preferences as JSON objects keyed
 * by number. Contact names, IDs and photos are looked up through the contacts provider's
 * phone-lookup URI, and recording file names are split on underscores to pull out their fields.
 * Other methods format durations and byte sizes, copy files, report storage, manage a .nomedia
 * marker in the recording folder, show dialogs and toasts, and remove a deleted recording from two
 * open lists; the static preferences stay null until a Util has been constructed.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavo.adapter.ListItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Util {
	/**
	 * Store search opened by the neutral button of onExitPrompt when the rate-me style is off.
	 */
	public static final String moreAppsAddress = "market://search?q=pub:%22ZaldaVo%22";

	/**
	 * Preference key whose value is a JSON object holding the numbers to record.
	 */
	public static final String RECORD_NUMBER_TAG = "recordNumbers";
	/**
	 * Preference key whose value is a JSON object holding the numbers to ignore.
	 */
	public static final String IGNORE_NUMBER_TAG = "ignoreNumbers";
	public static final String TAG = "CallRecorderUltimatePro";

	/**
	 * Set to true by either neutral button of onExitPrompt just before the store is opened.
	 */
	public static boolean isRateUsOrMoreAppsClicked = false;

	/**
	 * Static and shared by every instance; each constructor reassigns both fields to the same
	 * preferences file.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor prefsEditor;

	/**
	 * Starts as a folder on the external storage root, and the constructor replaces it with the
	 * stored "recordingPath". The size, count and .nomedia methods all work on this folder.
	 */
	public static String saveAtPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CallRecorderUltimatePro";

	/**
	 * Recomputed by the constructor but never taken from preferences, so it always holds the
	 * external-storage default.
	 */
	public static String defaultSaveAtPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CallRecorderUltimatePro";

	/**
	 * Distinct codes 0 to 5 for recording choices; none of them is read in this file.
	 */
	public static final int RECORD_ALL = 0;
	public static final int IGNORE_ALL = 1;
	public static final int IGNORE_CONTACTS = 2;
	public static final int ALWAYS_ASK = 3;
	public static final int RECORD_ONLY_CONTACTS = 4;
	public static final int RECORD_ON_SHAKE = 5;

	public static final String My_APPLICATION_PACKAGE = "com.zaldavo.callrecorderultimatepro";

	public static final String passwordProtectionAppLock = "market://details?id=com.zaldavo.applockplus";

	/**
	 * Set by the ShowProgressDialog methods and dismissed by HideProgressDialog, so Hide needs a
	 * prior Show on the same instance.
	 */
	private ProgressDialog progress;

	/**
	 * A stored empty path is reset to the default and written back. A missing key returns the
	 * current saveAtPath, which is used but not written. Any other stored value becomes
	 * saveAtPath.
	 */
	public Util(Context context) {
		preferences = context.getSharedPreferences(
				My_APPLICATION_PACKAGE + "_preferences", Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
		String storedSavedPath = preferences.getString("recordingPath",
				saveAtPath);
		if (storedSavedPath.equalsIgnoreCase("")) {
			saveAtPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/CallRecorderUltimatePro";
			prefsEditor.putString("recordingPath", saveAtPath).commit();
		} else {
			saveAtPath = storedSavedPath;
		}

		defaultSaveAtPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/CallRecorderUltimatePro";
	}

	// ///////////// For loading contact names or photo
	// ///////////////////////////////////////////

	public static String getContactName(Context context, String phoneNumber) {
		// Returns the display name of the first contact that matches, or null when there is no
		// cursor, no match, or any exception, because exceptions are swallowed.
		String contactName = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// Uri.encode keeps characters such as + or # inside a single path segment of the
			// lookup URI.
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			Cursor cursor = cr.query(uri,
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}
			if (!(cursor == null)) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception ex) {

		}

		return contactName;
	}

	/**
	 * Returns the text between the first and second underscore, e.g. "IN_555_X_Y" gives "555".
	 * Without a second underscore, substring(0, -1) throws and null is returned.
	 */
	public String extractContactPhoneNumber(String fileName) {
		String phoneNumber = null;
		try {
			int index = fileName.indexOf("_");
			fileName = fileName.substring(index + 1);
			index = fileName.indexOf("_");
			phoneNumber = fileName.substring(0, index);
		} catch (Exception ex) {

		}
		return phoneNumber;
	}

	/**
	 * Returns everything after the first underscore, e.g. "A_555" gives "555". With no underscore,
	 * indexOf gives -1, so the whole string is returned.
	 */
	public String extractContactPhoneNumberFromCallInfo(String callPhoneNumber) {
		String phoneNumber = null;
		try {
			int index = callPhoneNumber.indexOf("_");
			phoneNumber = callPhoneNumber.substring(index + 1);
		} catch (Exception ex) {

		}
		return phoneNumber;
	}

	/**
	 * Drops two underscore-delimited fields and returns the third, e.g. "A_B_C_D" gives "C".
	 * "A_B_C" has no fourth separator, so the substring call throws and null is returned.
	 */
	public String extractContactDated(String fileName) {
		String dated = null;
		try {
			int index = fileName.indexOf("_");
			fileName = fileName.substring(index + 1);

			index = fileName.indexOf("_");
			fileName = fileName.substring(index + 1);

			index = fileName.indexOf("_");
			dated = fileName.substring(0, index);
		} catch (Exception ex) {

		}
		return dated;
	}

	/**
	 * Looks up the contact ID for the number, then opens that contact's photo stream. Falls back
	 * to the bundled placeholder when there is no cursor, no matching row, or no photo.
	 */
	public Drawable getContactPicture(Context context, String phoneNumber) {
		Drawable drawable;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup._ID }, null, null,
				null);
		if (cursor == null) {
			return context.getResources()
					.getDrawable(R.drawable.ic_contact_picture);
		}
		if (cursor.moveToFirst()) {
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup._ID));

			Uri my_contact_Uri = Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_URI,
					String.valueOf(contactId));

			// The cursor is closed only after the ID is read, and the photo stream once it is
			// decoded.
			InputStream photo_stream = ContactsContract.Contacts
					.openContactPhotoInputStream(
							context.getContentResolver(), my_contact_Uri);
			cursor.close();
			if (photo_stream == null) {
				drawable = context.getResources().getDrawable(
						R.drawable.ic_contact_picture);
			} else {
				BufferedInputStream buf = new BufferedInputStream(photo_stream);
				Bitmap my_btmp = BitmapFactory.decodeStream(buf);
				drawable = new BitmapDrawable(context.getResources(), my_btmp);
				try {
					buf.close();
				} catch (IOException e) {
				}
			}
		} else {
			if (!(cursor == null)) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			drawable = context.getResources().getDrawable(
					R.drawable.ic_contact_picture);
		}

		return drawable;
	}

	/**
	 * Does the same lookup as getContactPicture, but returns null wherever getContactPicture would
	 * return the placeholder.
	 */
	public Drawable getContactPictureNullIfNotFound(Context context,
			String phoneNumber) {
		Drawable drawable = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup._ID }, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst()) {
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup._ID));

			Uri my_contact_Uri = Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_URI,
					String.valueOf(contactId));

			InputStream photo_stream = ContactsContract.Contacts
					.openContactPhotoInputStream(
							context.getContentResolver(), my_contact_Uri);
			cursor.close();
			if (photo_stream != null) {
				BufferedInputStream buf = new BufferedInputStream(photo_stream);
				Bitmap my_btmp = BitmapFactory.decodeStream(buf);
				drawable = new BitmapDrawable(context.getResources(), my_btmp);
				try {
					buf.close();
				} catch (IOException e) {
				}
			}
		} else {
			if (!(cursor == null)) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return drawable;
	}

	/**
	 * Every row is visited and each overwrites contactId, so with several matches the last row's
	 * ID is returned. With no match the result is null.
	 */
	public String getContactId(Context context, String phoneNumber) {
		String contactId = null;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = contentResolver
				.query(uri, new String[] { PhoneLookup.DISPLAY_NAME,
								BaseColumns._ID }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contactId = cursor.getString(cursor
						.getColumnIndexOrThrow(BaseColumns._ID));
			}
			cursor.close();
		}
		return contactId;
	}

	/**
	 * Only the first prefix found is stripped, and String.replace removes every occurrence of it.
	 * The rest is then split at its first underscore, e.g. "INCOMING_555_rest" becomes
	 * "555\nrest". A leading underscore (index 0) is not split.
	 */
	public String GetFormattedString(String filePath) {
		String formattedPath = filePath;

		if (formattedPath.contains("INCOMING")) {
			formattedPath = formattedPath.replace("INCOMING_", "");
		} else if (formattedPath.contains("OUTGOING")) {
			formattedPath = formattedPath.replace("OUTGOING_", "");
		}

		int index = formattedPath.indexOf("_");
		if (index > 0) {
			String firstName = formattedPath.substring(0, index);
			String lastName = formattedPath.substring(index + 1);
			formattedPath = firstName + "\n" + lastName;
		}

		return formattedPath;
	}

	/**
	 * Opens the file with a throwaway MediaPlayer just to read its length. On any failure it
	 * returns "00:00:00", and the player is released too.
	 */
	public String GetDuration(String filePath) {
		String returnString = "00:00:00";

		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();

			int totalDuration = mediaPlayer.getDuration();
			mediaPlayer.release();

			// Integer division drops the milliseconds, e.g. 59999 ms gives 59 s and then "00:59".
			int seconds = totalDuration / 1000;

			returnString = getDurationString(seconds);

		} catch (Exception ex) {
			ex.printStackTrace();
			mediaPlayer.release();
		}
		return returnString;
	}

	public String getDurationString(int durationInSeconds) {

		// Example: 3725 s gives hours 1, minutes 2, seconds 5, so "01:02:05". For 125 s the hours
		// are 0, so only "02:05" is returned.
		int hours = durationInSeconds / 3600;
		int minutes = (durationInSeconds % 3600) / 60;
		int seconds = durationInSeconds % 60;
		String returnString = "";

		if (twoDigitString(hours).equalsIgnoreCase("00")) {
			returnString = twoDigitString(minutes) + ":"
					+ twoDigitString(seconds);
		} else {
			returnString = twoDigitString(hours) + ":"
					+ twoDigitString(minutes) + ":" + twoDigitString(seconds);
		}

		return returnString;
	}

	/**
	 * Pads 0 to 9 with a leading zero, e.g. 7 gives "07", and returns 10 and above unchanged.
	 */
	private String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	public void InsertRecordingNumbers(Context context, String number) {
		try {
			// Stripping whitespace means "555 1234" is stored as "5551234".
			number = number.replaceAll("\\s+", ""); // removes all whitespaces

			String tag = RECORD_NUMBER_TAG;
			String jsonString = preferences.getString(tag, "{}");

			JSONObject json = new JSONObject(jsonString);

			// The number is used as both key and value, so inserting it again overwrites the entry
			// and never duplicates it.
			json.put(number, number);

			jsonString = json.toString();
			prefsEditor.putString(tag, jsonString).commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the keys of the stored JSON object. A missing entry parses as "{}" and a parse
	 * failure is swallowed, so both give an empty list.
	 */
	public ArrayList<String> GetRecordingNumbers() {

		ArrayList<String> list = new ArrayList<String>();

		try {
			String tag = RECORD_NUMBER_TAG;
			String jsonString = preferences.getString(tag, "{}");
			JSONObject json = new JSONObject(jsonString);
			Iterator<?> iter = json.keys();

			while (iter.hasNext()) {
				String number = (String) iter.next();

				list.add(number);
			}
			return list;

		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * The number is not whitespace-stripped here, so it must equal the stored key exactly for the
	 * removal to happen.
	 */
	public void RemoveRecordingNumbers(Context context, String number) {
		try {
			String tag = RECORD_NUMBER_TAG;
			String jsonString = preferences.getString(tag, "{}");
			JSONObject json = new JSONObject(jsonString);

			json.remove(number);
			jsonString = json.toString();
			prefsEditor.putString(tag, jsonString).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the stored list with an empty JSON object.
	 */
	public void RemoveAllRecordingNumbers() {
		try {
			String tag = RECORD_NUMBER_TAG;
			preferences.getString(tag, "{}");
			JSONObject json = new JSONObject();
			String jsonString = json.toString();
			prefsEditor.putString(tag, jsonString).commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Compares case-insensitively against the stored keys. The argument is not
	 * whitespace-stripped, so "555 1234" does not match a stored "5551234".
	 */
	public boolean IsRecordingNumber(Context context, String number) {
		ArrayList<String> listNumber = GetRecordingNumbers();
		for (String string : listNumber) {
			if (string.equalsIgnoreCase(number)) {
				return true;
			}
		}
		return false;
	}

	// /////////////////////// ========== With Ignore Numbers
	// ==============================////////////

	public void InsertIgnoreNumbers(Context context, String number) {
		// Stored whitespace-free and keyed by the number, as in InsertRecordingNumbers, so repeats
		// overwrite rather than duplicate.
		try {
			number = number.replaceAll("\\s+", ""); // removes all whitespaces

			String tag = IGNORE_NUMBER_TAG;
			String jsonString = preferences.getString(tag, "{}");
			JSONObject json = new JSONObject(jsonString);

			json.put(number, number);

			jsonString = json.toString();
			prefsEditor.putString(tag, jsonString).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keys of the ignore-number JSON object; a missing or unparsable entry gives an empty list.
	 */
	public ArrayList<String> GetIgnoreNumbers() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			String tag = IGNORE_NUMBER_TAG;
			String jsonString = preferences.getString(tag, "{}");
			JSONObject json = new JSONObject(jsonString);
			Iterator<?> iter = json.keys();

			while (iter.hasNext()) {

				String number = (String) iter.next();

				list.add(number);

			}
			return list;

		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Removes the key that exactly equals the given number; no whitespace is stripped first.
	 */
	public void RemoveIgonreNumbers(Context context, String number) {
		try {
			String tag = IGNORE_NUMBER_TAG;
			String jsonString = preferences.getString(tag, "{}");
			JSONObject json = new JSONObject(jsonString);

			json.remove(number);
			jsonString = json.toString();
			prefsEditor.putString(tag, jsonString).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes an empty JSON object over the ignore-number list.
	 */
	public void RemoveAllIgonreNumbers() {
		try {
			String tag = IGNORE_NUMBER_TAG;
			preferences.getString(tag, "{}");
			JSONObject json = new JSONObject();
			String jsonString = json.toString();
			prefsEditor.putString(tag, jsonString).commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Case-insensitive match against the ignore-number keys, with the argument used as given.
	 */
	public boolean IsIgnoreNumber(Context context, String number) {
		ArrayList<String> listNumber = GetIgnoreNumbers();
		for (String string : listNumber) {
			if (string.equalsIgnoreCase(number)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the ignore-number entry, so it returns the same keys as GetIgnoreNumbers.
	 */
	public ArrayList<String> getContactPhoneNumber() {
		ArrayList<String> list = new ArrayList<String>();

		try {
			String tag = IGNORE_NUMBER_TAG;
			String jsonString = preferences.getString(tag, "{}");
			JSONObject json = new JSONObject(jsonString);
			Iterator<?> iter = json.keys();

			while (iter.hasNext()) {
				String number = (String) iter.next();
				list.add(number);
			}

			return list;

		} catch (Exception e) {
		}

		return list;
	}

	public void getContacts(Context context) {
	}

	// /////////// For showing Toast, Messages //////////////////////

	public static void MessageDialog(Context context, String title, String msg) {
		// The OK button has a null listener, so pressing it only dismisses the dialog. The window
		// animation is set after create() and before show(), the point where getWindow() is
		// available.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.Theme_Dim));
		builder.setTitle(title).setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(context.getString(R.string.ok), null);
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
	}

	public static void showToast(final Context context, final String message) {
		// Posting to the main looper lets callers on any thread show the toast; it appears once
		// the main thread runs the post.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void MessageDialogError(Context context, String title,
			String msg) {
		// Same as MessageDialog but with the alert icon.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.Theme_Dim));
		builder.setTitle(title).setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(context.getString(R.string.ok), null);
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
	}

	public void ShowProgressDialog(Context context, String msg) {
		// Indeterminate dialog. A second Show call replaces the stored reference, so
		// HideProgressDialog then dismisses only the newest dialog.
		progress = ProgressDialog.show(context, null, msg, true);
	}

	public void ShowProgressDialogWithTitle(Context context, String title,
			String msg) {
		// Same as ShowProgressDialog, with a title.
		progress = ProgressDialog.show(context, title, msg, true);
	}

	public void HideProgressDialog() {
		progress.dismiss();
	}

	// ////////////////// For copy files from one location to another

	public static void copyFile(File src, File dst) throws IOException {
		// FileOutputStream truncates dst first. The loop ends when read returns -1 at end of file,
		// and both streams are closed in finally even if a write fails.
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public void copyFileMethod2(File src, File dst) throws IOException {
		// Copies through file channels with one transferTo call over the source's full size; dst
		// is truncated when opened.
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inStream.close();
		outStream.close();
	}

	// ///////////////////////// Making bitmap with round corners ////////////

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The rounded rectangle is drawn as an opaque mask, and SRC_IN then keeps bitmap pixels
		// only where the mask was painted, so the 12-pixel corners stay transparent. Under SRC_IN
		// only the mask colour's full alpha matters.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	// ////////// scaling down bitmap ////////////////////////////////////////////
	public Bitmap scaleDownBitmap(Context context, Bitmap photo, int newHeight) {

		// newHeight is in density-independent units and the width keeps the aspect ratio. Example:
		// density 2 and newHeight 50 give h = 100, and a 300×200 photo gives w = 100 × 300 / 200 =
		// 150.
		float densityMultiplier = context.getResources().getDisplayMetrics().density;

		int h = (int) (newHeight * densityMultiplier);
		int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));

		photo = Bitmap.createScaledBitmap(photo, w, h, true);

		return photo;
	}

	// //////////////// File Extensions ////////////////////////
	public String getFileExtensionWithoutDot(String fileExtension) {
		// Drops only the first character, e.g. ".mp3" gives "mp3"; an empty string throws.
		return fileExtension.substring(1);
	}

	public String getFileExtension(String filePath) {
		File file = new File(filePath);
		Uri selectedUri = Uri.fromFile(file);
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
		
		return fileExtension;
	}

	// //////////////// Network status ///////////////////

	public boolean isNetworkActive(Context context) {
		ConnectivityManager connectivityManager;
		NetworkInfo activeNetInfo;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when an active network exists and reports itself connected; no active
		// network gives null and so false.
		activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	public String getStringResourceByName(Context context, String aString) {
		// Resolves a string resource by its name at run time. An unknown name gives ID 0, and
		// getString then throws Resources.NotFoundException.
		String packageName = My_APPLICATION_PACKAGE;
		int resId = context.getResources().getIdentifier(aString, "string",
				packageName);

		return context.getString(resId);
	}

	// //////////////// For SDCard memory info
	// ///////////////////////////////////////////////////////////////////////////////

	public String getSdcardTotalMemory() {
		String rootDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath().toString();
		File sdcard = new File(rootDirectory);
		// Total size of the external storage root, formatted by convertToStringRepresentation.
		long totalspace = sdcard.getTotalSpace();

		String returnString = convertToStringRepresentation(totalspace);

		return returnString;
	}

	public String getSdcardTotalMemoryBelowGINGERBREAD() {
		String rootDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath().toString();
		// Total size computed as block size × block count, e.g. 4096 × 1000 = 4,096,000 bytes,
		// shown as "3.9 MB".
		StatFs stat = new StatFs(rootDirectory);
		long block = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();

		long totalspace = block * availableBlocks;
		String returnString = convertToStringRepresentation(totalspace);

		return returnString;
	}

	public String getSdcardUsedMemory() {
		String returnString = "";
		long size = 0;

		File temp = new File(saveAtPath);
		// Counts only recording-named files under saveAtPath. A zero sum is shown as "0 KB"
		// because convertToStringRepresentation rejects values below 1.
		size = getFolderSize(temp);

		if (size > 0) {
			returnString = convertToStringRepresentation(size);
		} else {
			returnString = "0 KB";
		}

		return returnString;
	}

	public String getSdcardFreeMemory() {
		String rootDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath().toString();
		File sdcard = new File(rootDirectory);
		long totalspace = sdcard.getFreeSpace();

		// A full card has no free space, which is shown directly as "0 KB".
		String returnString = totalspace > 0 ? convertToStringRepresentation(totalspace) : "0 KB";

		return returnString;
	}

	public String getSdcardFreeMemoryBelowGINGERBREAD() {
		String rootDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath().toString();
		StatFs stat = new StatFs(rootDirectory);
		long block = stat.getBlockSize();
		// Available blocks are the ones usable by apps. The product is guarded like
		// getSdcardFreeMemory so that zero becomes "0 KB".
		long availableBlocks = stat.getAvailableBlocks();

		long totalspace = block * availableBlocks;
		String returnString = totalspace > 0 ? convertToStringRepresentation(totalspace) : "0 KB";

		return returnString;
	}

	public long getFolderSize(File dir) {
		// Sums the sizes of entries whose path matches the recording name test. A subfolder is
		// recursed only if its own path matches, and an error on one entry skips just that entry.
		// A folder that does not exist counts 0.
		if (dir.exists()) {
			long result = 0;
			File[] fileList = dir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				try {
					boolean isMyFile = false;
					// The test is on the whole upper-cased path, not just the name, so any words
					// in the parent folders also count toward a match.
					if (fileList[i].toString().toUpperCase().contains("INCOMING")
							|| fileList[i].toString().toUpperCase().contains("OUTGOING")
							|| fileList[i].toString().toUpperCase().contains("_UNKNOWN")) {
						isMyFile = true;
					}

					if (isMyFile) {
						if (fileList[i].isDirectory()) {
							result += getFolderSize(fileList[i]);
						} else {
							result += fileList[i].length();
						}
					}
				} catch (Exception ex) {

				}

			}
			return result;
		}
		return 0;
	}

	/**
	 * Binary units: each step is 1024 times the one before.
	 */
	private static final long K = 1024;
	private static final long M = K * K;
	private static final long G = M * K;
	private static final long T = G * K;

	public static String convertToStringRepresentation(final long value) {
		// Units are tried from largest to smallest, and the first whose divider is at most the
		// value is used. Examples: 1536 gives "1.5 KB", 1023 gives "1,023 B", and 0 or a negative
		// value throws.
		final long[] dividers = new long[] { T, G, M, K, 1 };
		final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
		if (value < 1)
			throw new IllegalArgumentException("Invalid file size: " + value);
		String result = null;
		for (int i = 0; i < dividers.length; i++) {
			final long divider = dividers[i];
			if (value >= divider) {
				result = format(value, divider, units[i]);
				break;
			}
		}
		return result;
	}

	private static String format(final long value, final long divider,
			final String unit) {
		// A divider of 1 leaves the value as it is. "#,##0.#" groups thousands and keeps at most
		// one decimal, e.g. 1.25 × 1024 bytes gives "1.2 KB".
		final double result = divider > 1 ? (double) value / (double) divider
				: (double) value;
		return new DecimalFormat("#,##0.#").format(result) + " " + unit;
	}

	/**
	 * Counts files using the same name test as getFolderSize, but not subfolders. A missing folder
	 * counts none.
	 */
	public String getNumberOfRecordingsInFolder() {
		int countFiles = 0;
		File directory = new File(saveAtPath);
		File[] files = directory.listFiles();
		// listFiles returns null for a missing folder or a non-directory, so the length is taken
		// as 0 in that case.
		int listLenght = files == null ? 0 : files.length;
		for (int i = 0; i < listLenght; i++) {
			try {
				boolean isCounted = false;
				if (files[i].isFile()) {
					if (files[i].toString().toUpperCase().contains("INCOMING")
							|| files[i].toString().toUpperCase().contains("OUTGOING")
							|| files[i].toString().toUpperCase().contains("_UNKNOWN")) {
						isCounted = true;
					}
					if (isCounted)
						countFiles++;
				}

			} catch (Exception ex) {

			}
		}
		String returnString = countFiles + "";
		return returnString;
	}

	/*
	 * Removes the item with the given file path from the lists loaded into
	 * PlayRecordings and HistoryContactActivity
	 */
	public static void updateAdapterChanges(final Activity activity, String filePath) {
		//**
		// Change the adapter in PlayRecordings.java class
		//**
		if (PlayRecordings.instance != null && PlayRecordings.adapter != null) {
			// Removes the first non-section item whose path equals filePath, ignoring case, right
			// away on the calling thread; only the adapter refresh is posted to the UI thread. The
			// break means any later duplicates stay in the list.
			for (int i = 0; i < PlayRecordings.items.size(); i++) {
				if (!PlayRecordings.items.get(i).isSection()) {
					final ListItem item = (ListItem) PlayRecordings.items.get(i);
					String itemPath = item.getFilePath();
					if (filePath.equalsIgnoreCase(itemPath)) {
						PlayRecordings.items.remove(i);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								((BaseAdapter) PlayRecordings.adapter).notifyDataSetChanged();
							}
						});
						break;
					}
				}
			}
			// This runs whether or not anything was removed. An empty list closes
			// SelectedContactActivity, if one is open, and PlayRecordings.
			if(PlayRecordings.items.size() <= 0) {
				if(SelectedContactActivity.instance != null) {
					SelectedContactActivity.instance.finish();
				}
				PlayRecordings.instance.finish();
			}

		}
		
		//**
		// Change the adapter in HistoryContactActivity.java class
		//**
		if (HistoryContactActivity.instance != null && HistoryContactActivity.listAdapter != null) {
			// Here the removal itself is inside the Runnable. runOnUiThread runs it at once on the
			// UI thread, so the size check below sees the removal there. From any other thread it
			// is queued, so the check runs before the removal.
			for (int i = 0; i < HistoryContactActivity.listItems.size(); i++) {
				if (!HistoryContactActivity.listItems.get(i).isSection()) {
					final ListItem item = (ListItem) HistoryContactActivity.listItems.get(i);
					String itemPath = item.getFilePath();
					if (filePath.equalsIgnoreCase(itemPath)) {
						// Copied into a final local so the anonymous Runnable can capture the
						// index.
						final int position = i;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								HistoryContactActivity.listItems.remove(position);
								HistoryContactActivity.listAdapter.notifyDataSetChanged();
							}
						});
						
						break;
					}
				}
			}
			// An empty history list closes SelectedContactActivity, if open, and
			// HistoryContactActivity.
			if(HistoryContactActivity.listItems.size() <= 0) {
				if(SelectedContactActivity.instance != null) {
					SelectedContactActivity.instance.finish();
				}
				HistoryContactActivity.instance.finish();
			}

		}
	}

	public static void setFonts(Context context, TextView view) {
		// Loads the font from assets on every call and applies it to the given view.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Sansation_Bold.ttf");
		view.setTypeface(tf, Typeface.NORMAL);
	}

	public String extractFileName(String fileName) {
		// Drops everything up to and including the first underscore, e.g. "IN_555_X" gives
		// "555_X"; with no underscore the name is returned unchanged.
		int index = fileName.indexOf("_");
		fileName = fileName.substring(index + 1);
		return fileName;
	}

	public void onExitPrompt(final Activity activity) {
		// The preference defaults to true, so the rate-me variant appears until its neutral button
		// is pressed; after that the more-apps variant is shown. Every button finishes the
		// activity, while cancelling the dialog calls no listener and leaves the activity open.
		boolean isRateMeDialogStyle = preferences.getBoolean(
				"isRateMeDialogStyle", true);

		if (isRateMeDialogStyle) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Yes button clicked
						activity.finish();
						break;

					case DialogInterface.BUTTON_NEUTRAL:

						// Switches later prompts to the more-apps variant before the store page is
						// opened.
						prefsEditor.putBoolean("isRateMeDialogStyle", false)
								.commit();

						isRateUsOrMoreAppsClicked = true;
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ My_APPLICATION_PACKAGE));
						activity.startActivity(i);
						activity.finish();

						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// "Do not show" button clicked
						prefsEditor.putBoolean("exitPrompt", false).commit();
						activity.finish();
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity, R.style.Theme_Dim));
			builder.setTitle(activity.getString(R.string.exit_app))
					.setIcon(android.R.drawable.ic_delete)
					.setMessage(activity.getString(R.string.exit_message))
					.setPositiveButton(activity.getString(R.string.yes),
							dialogClickListener)
					.setNeutralButton(activity.getString(R.string.rate_me),
							dialogClickListener)
					.setNegativeButton(
							activity.getString(R.string.do_not_show),
							dialogClickListener);

			Dialog dialog = builder.create();
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
			dialog.show();

		} else {

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Yes button clicked
						activity.finish();
						break;

					case DialogInterface.BUTTON_NEUTRAL:
						isRateUsOrMoreAppsClicked = true;
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(moreAppsAddress));
						activity.startActivity(i);
						activity.finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// "Do not show" button clicked
						prefsEditor.putBoolean("exitPrompt", false).commit();
						activity.finish();
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity, R.style.Theme_Dim));
			builder.setTitle(activity.getString(R.string.exit_app))
					.setIcon(android.R.drawable.ic_delete)
					.setMessage(
							activity.getString(R.string.exit_message_more_app))
					.setPositiveButton(activity.getString(R.string.yes),
							dialogClickListener)
					.setNeutralButton(activity.getString(R.string.more_apps),
							dialogClickListener)
					.setNegativeButton(
							activity.getString(R.string.do_not_show),
							dialogClickListener);

			// Show the dialog
			Dialog dialog = builder.create();
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
			dialog.show();
		}
	}

	// ///////////// For making noMediaFile in selected folder ////////////////

	public boolean createNoMediaFile(Context context) throws IOException {

		// mkdir creates just the last folder level, so the parent must already exist.
		// createNewFile returns false when .nomedia is already there, and a rescan is requested in
		// both cases.
		File DirectoryPath = new File(saveAtPath);
        if (!DirectoryPath.exists()) {
        	DirectoryPath.mkdir();
        }
		
		File file = new File(DirectoryPath + File.separator
				+ ".nomedia");
	    boolean isCreated = file.createNewFile();
	    rescanMedia(context);
		return isCreated;
	}
	
	
	public boolean deleteNoMediaFile(Context context) {
		// Returns true only if a .nomedia file existed and was deleted. The folder is created if
		// missing and a rescan is requested either way.
		boolean isDeleted = false;
		File DirectoryPath = new File(saveAtPath);
        if (!DirectoryPath.exists()) {
        	DirectoryPath.mkdir();
        }
		
		File file = new File(DirectoryPath + File.separator
				+ ".nomedia");

		if(file.exists()) {
			isDeleted = file.delete();
		}
		rescanMedia(context);
		return isDeleted;
	}
	
	public void rescanMedia(Context context) {
    	try {
    		// Sends the media-mounted broadcast for the storage root through the context and again
    		// through an "am broadcast" shell command. Any exception from either is caught and
    		// ignored.
    		Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory()));

    		context.sendBroadcast(intent);
    		Runtime.getRuntime().exec(
    				"am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"+ Environment.getExternalStorageDirectory());
    	} catch (Exception ex) {
    		// at least non lethal
    	}
    }
	
	public boolean isNoMediaFileExists() {

		// Creates the recording folder as a side effect before checking for .nomedia.
		File DirectoryPath = new File(saveAtPath);
        if (!DirectoryPath.exists()) {
        	DirectoryPath.mkdir();
        }
		
		File file = new File(DirectoryPath + File.separator
				+ ".nomedia");
		
		return file.exists();
	}
	
	public static boolean isMyServiceRunning(Context context, String serviceName) {
	    // serviceName is relative to the app's package, e.g. "RecordService" is compared as
	    // "<package>.RecordService" against each running service's class name.
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	    	String myService = context.getPackageName() + "." +serviceName;
	        if (myService.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
