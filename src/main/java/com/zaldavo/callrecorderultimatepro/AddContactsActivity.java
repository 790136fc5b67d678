/*
 * Lets the user pick device contacts that have phone numbers and adds the chosen numbers to the
 * ignore set kept in preferences. onCreate wires the select-all box and calls LoadContacts, which
 * shows a progress dialog and runs FillList on a background thread. FillList reads every phone row
 * from the contacts provider, sorts the rows by name, and then installs an AddContactsAdapter over
 * the static listItems on the UI thread. SetAddButtonText recounts selections and keeps the
 * select-all box in step with them, using isManualUnCheck so its own setChecked calls don't redo
 * select-all. onAddContacts asks for confirmation, and addContact then writes the selected numbers
 * into the JSON under Util.IGNORE_NUMBER_TAG and appends them to IgnoreContactsActivity.listItems
 * before the screen finishes.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldavo.adapter.AddContactsAdapter;
import com.zaldavo.adapter.AddOrIgnoreContactsListItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class AddContactsActivity extends Activity {

    public ListView listView;
    /**
     * Static so the static SetAddButtonText can read strings through it; cleared in onDestroy.
     */
    private static AddContactsActivity instance;
    public static final int REQUEST_CODE = 1342;
    public static AddContactsAdapter contactsAdapter;
    public static ArrayList<AddOrIgnoreContactsListItems> listItems;
    private static Button addButton;
    private static CheckBox checkBoxSelectAll;
    // Set when the select-all box is changed from code rather than by the user
    private static boolean isManualUnCheck = false;
    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Slide-in animation applied as the screen opens.
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            setContentView(R.layout.add_contacts);
            util = new Util(this);
            instance = this;
            checkBoxSelectAll = (CheckBox) findViewById(R.id.selectAllCheckBox);
            checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change made by the user is applied to every item; a change made from
                    // SetAddButtonText just refreshes the count.
                    if (!isManualUnCheck) {
                        if (!buttonView.isChecked()) {
                            for (int i = 0; i < listItems.size(); i++) {
                                AddOrIgnoreContactsListItems item = listItems.get(i);
                                item.setSelected(false);
                            }
                            if (contactsAdapter != null) {
                                contactsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (listItems != null) {
                                for (int i = 0; i < listItems.size(); i++) {
                                    listItems.get(i).setSelected(true);
                                }
                                if (contactsAdapter != null) {
                                    contactsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    SetAddButtonText();
                    // Cleared after the refresh so the next click on the box counts as the user's
                    // again.
                    isManualUnCheck = false;
                }
            });
            LoadContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadContacts() {
        // The list view sits inside the add_list_layout container, so it is looked up through that
        // view.
        listView = (ListView) findViewById(R.id.add_list_layout).findViewById(R.id.list_view);
        addButton = (Button) findViewById(R.id.btn_add);
        // Shown on the UI thread before the worker starts. FillList's UI-thread step hides it on
        // success, and the catch below hides it on failure.
        util.ShowProgressDialog(this, getString(R.string.please_wait_text));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FillList(AddContactsActivity.this);
                } catch (Exception e) {
                    util.HideProgressDialog();
                    Log.i(Util.TAG, getString(R.string.error_text) + e.getMessage());
                }
            }
        }).start();
    }

    private void FillList(Context context) {
        // Each load replaces the static list. The adapter, the select-all handler, the button text
        // and addContact all read this field.
        listItems = new ArrayList<>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // With no selection and no sort order, every phone row is returned, so a contact with two
        // numbers yields two entries.
        Cursor people = getContentResolver().query(uri, projection, null, null, null);
        int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        if (people.moveToFirst()) {
            do {
                String name = people.getString(indexName);
                String phoneNumber = people.getString(indexNumber);
                // A row without a number can't be listed.
                if (phoneNumber == null) {
                    continue;
                }
                // Strips all whitespace so the stored number matches the form written in
                // addContact.
                phoneNumber = phoneNumber.replaceAll("\\s+", "");
                // A blank or missing name is replaced by the number, so sorting never meets null.
                // For example, a nameless " 555 0100" is listed as "5550100" in both fields.
                if (name != null && !name.equalsIgnoreCase("")) {
                    listItems.add(new AddOrIgnoreContactsListItems(name, phoneNumber));
                } else {
                    listItems.add(new AddOrIgnoreContactsListItems(phoneNumber, phoneNumber));
                }
            } while (people.moveToNext());
        }
        if (people != null) {
            people.close();
        }

        // String.compareTo is case-sensitive, so names starting in upper case come first, for
        // example "Zoe" before "adam".
        Collections.sort(listItems, new Comparator<AddOrIgnoreContactsListItems>() {
            @Override
            public int compare(AddOrIgnoreContactsListItems lhs, AddOrIgnoreContactsListItems rhs) {
                return lhs.getContactName().compareTo(rhs.getContactName());
            }
        });

        // The adapter and list view must be touched on the UI thread, so this runs once the list
        // is complete.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    contactsAdapter = new AddContactsAdapter(AddContactsActivity.this, listItems);
                    listView.setAdapter(contactsAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                            // Tapping anywhere in the row toggles that row's check box, as if the
                            // box itself had been tapped.
                            CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
                            checkBox.toggle();
                        }
                    });
                    addButton.setText(getString(R.string.add_selected_contacts_text) + ": 0");
                    // With no contacts, a toast is posted and the activity finishes.
                    util.HideProgressDialog();
                    if (listView.getCount() <= 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddContactsActivity.this, getString(R.string.nothing_to_add_text), Toast.LENGTH_LONG).show();
                            }
                        });
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Recounts the selected items, sets the button label to that count, and brings the select-all
     * box into line. For example, with 5 contacts all selected and one unticked, the count is 4.
     * The flag is set and the box is unchecked, so the listener skips clearing the other 4, calls
     * back in (which changes nothing), and resets the flag.
     */
    public static void SetAddButtonText() {
        if (addButton != null) {
            int countSelected = 0;
            int size = listItems.size();
            for (int i = 0; i < listItems.size(); i++) {
                AddOrIgnoreContactsListItems item = listItems.get(i);
                if (item.isSelected()) {
                    countSelected++;
                }
            }
            if (size > 0) {
                if (checkBoxSelectAll.isChecked()) {
                    // No selection left, so the box is unchecked without touching any item.
                    if (countSelected == 0) {
                        isManualUnCheck = true;
                        checkBoxSelectAll.setChecked(false);
                    } else if (countSelected != size && !isManualUnCheck) {
                        isManualUnCheck = true;
                        checkBoxSelectAll.setChecked(false);
                    } else if (countSelected == size) {
                        isManualUnCheck = false;
                        checkBoxSelectAll.setChecked(true);
                    }
                } else {
                    // The user has selected every item one by one, so the box is ticked. The
                    // listener then reselects items that are already selected and recounts.
                    if (countSelected == size) {
                        isManualUnCheck = true;
                        checkBoxSelectAll.setChecked(true);
                    }
                }
            }
            // The addButton check above also covers instance here, since addButton is only set
            // after onCreate has stored instance and onDestroy clears both.
            addButton.setText(instance.getString(R.string.add_selected_contacts_text) + " : " + countSelected);
        }
    }

    /**
     * An empty list or no selection ends in a toast. Otherwise a confirmation dialog opens, and
     * its positive button runs addContact on a worker thread and then closes the screen.
     */
    public void onAddContacts(View v) {
        if (listItems.size() > 0) {
            if (isSelectionDone()) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; the negative one falls through, and the
                        // dialog just closes.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    util.ShowProgressDialog(AddContactsActivity.this, getString(R.string.please_wait_text));
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Runs off the UI thread. On success the UI-thread
                                                // step hides the dialog and finishes the screen, and
                                                // a throw while starting or running the work also
                                                // closes it.
                                                addContact();
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            util.HideProgressDialog();
                                                            finish();
                                                        } catch (Exception e) {
                                                            util.HideProgressDialog();
                                                            finish();
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                util.HideProgressDialog();
                                                finish();
                                            }
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    util.HideProgressDialog();
                                    finish();
                                }
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, R.style.Theme_Dim));
                builder.setTitle(getString(R.string.ignore_context_dialog_text))
                        .setMessage(getString(R.string.alert_text))
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton(getString(R.string.ignore_text), dialogClickListener)
                        .setNegativeButton(getString(R.string.cancel), dialogClickListener);
                Dialog dialog = builder.create();
                // The window animation is set on the created dialog before show so that it applies
                // to this dialog.
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                dialog.show();
            } else {
                Toast.makeText(this, getString(R.string.select_contact_to_add_text), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.nothing_to_delete_text), Toast.LENGTH_LONG).show();
        }
    }

    private void addContact() {
        try {
            // The "{}" default gives an empty JSON object when nothing has been stored yet.
            String ignoreNumbersString = Util.preferences.getString(Util.IGNORE_NUMBER_TAG, "{}");
            JSONObject json = new JSONObject(ignoreNumbersString);
            for (int i = 0; i < listItems.size(); i++) {
                AddOrIgnoreContactsListItems item = listItems.get(i);
                if (item.isSelected()) {
                    String phoneNumber = item.getPhoneNumber();
                    if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                        phoneNumber = phoneNumber.replaceAll("\\s+", "");
                        // The number is both key and value, so the object works as a set: an
                        // already stored number overwrites its own entry, for example
                        // {"5550100":"5550100"}.
                        json.put(phoneNumber, phoneNumber);
                        String contactName = item.getContactName();
                        if (contactName != null && !contactName.equalsIgnoreCase("")) {
                            // Appends to IgnoreContactsActivity's static list, which must be
                            // non-null at this point.
                            IgnoreContactsActivity.listItems.add(new AddOrIgnoreContactsListItems(contactName, phoneNumber));
                        } else {
                            IgnoreContactsActivity.listItems.add(new AddOrIgnoreContactsListItems(phoneNumber, phoneNumber));
                        }
                    }
                }
            }
            ignoreNumbersString = json.toString();
            // commit writes synchronously, which here happens on the worker thread rather than the
            // UI thread.
            Util.prefsEditor.putString(Util.IGNORE_NUMBER_TAG, ignoreNumbersString).commit();
        } catch (Exception e) {
            // If the stored string is not valid JSON, the constructor throws before anything is
            // added or saved, and an error dialog is shown.
            Util.MessageDialogError(this, getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Scans from the end and returns at the first selected item; the result is false only when
     * nothing is selected.
     */
    private boolean isSelectionDone() {
        for (int i = listItems.size() - 1; i >= 0; i--) {
            AddOrIgnoreContactsListItems item = listItems.get(i);
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the screen without saving any selection.
     */
    public void onExit(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields would otherwise keep this screen and its views after it closes.
        instance = null;
        addButton = null;
        checkBoxSelectAll = null;
    }
}
