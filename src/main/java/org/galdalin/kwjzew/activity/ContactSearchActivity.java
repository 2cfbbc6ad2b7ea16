/*
 * Lets the user pick phone contacts, optionally filtered by a search box, and give them the
 * ringtone held in the application's runtime storage, or reset one contact back to the default
 * ringtone. Each query stores its result in the shared cursor field and then calls getContacts,
 * which copies the rows into contactsList. The adapter holds that same list object, so a search
 * clears it, refills it and then notifies the adapter. Selected IDs are kept in selectedContacts
 * as strings, and the row holders read and change them through the activity's methods. The done
 * button passes that list and the stored ringtone path to the system ringtone manager.
 */
package org.galdalin.kwjzew.activity;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Contact;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.manager.SystemRingtoneManager;
import org.galdalin.kwjzew.utils.AWUtils;

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only these three columns are fetched; getContacts looks each one up by name, so their order
     * here does not matter.
     */
    final static String[] PROJECTION =
            new String[] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE
            };

    private TextView done;

    /**
     * Shared by every query method: each one assigns it and then calls getContacts, which reads
     * and closes it, so the two calls must stay paired.
     */
    private Cursor cursor;
    /**
     * Contact IDs as decimal strings; selectedContact appends without checking for an entry that
     * is already there.
     */
    private ArrayList<String> selectedContacts = new ArrayList<>();
    /**
     * The same list instance is given to the adapter, so it must be cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<Contact> contactsList = new ArrayList<>();

    private ImageView image;
    private RecyclerView recyclerView;
    private ContactRecyclerViewAdapter cAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TextView title;
    private SearchView searchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);

        // Runs before the adapter exists; it fills contactsList, which the adapter then receives,
        // so the first layout already shows every contact.
        simpleAskForContacts();

        image = (ImageView) findViewById(R.id.back_img);
        done = (TextView) findViewById(R.id.done);

        image.setOnClickListener(this);
        done.setOnClickListener(this);

        cAdapter = new ContactRecyclerViewAdapter(this, contactsList, this);
        recyclerView = (RecyclerView) findViewById(R.id.set_contact_rv);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(cAdapter);

        searchView = (SearchView) findViewById(R.id.search_view);
        // Opened at once but with its focus cleared, so the search field is visible without being
        // focused.
        searchView.setIconifiedByDefault(true);
        searchView.onActionViewExpanded();
        searchView.setFocusable(false);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke reruns the whole query. Clearing first keeps old rows from
                // mixing with new ones, and the notify after the refill redraws the shared list.
                // Empty text gives the pattern %%, which matches every row with a non-null name or
                // sort key.
                contactsList.clear();
                simpleAskForContacts(s);
                cAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.done:
                // Without permission to write contacts, nothing is changed and only a message is
                // shown.
                if (!AWUtils.checkPermission(ContactSearchActivity.this, Manifest.permission.WRITE_CONTACTS)) {
                    Toast.makeText(ContactSearchActivity.this, R.string.not_set_contact_permission, Toast.LENGTH_SHORT).show();
                } else {

                    // Both values are read from application-wide runtime storage under these keys;
                    // if either one is missing, the tap does nothing.
                    Ringtone rtRingtone = (Ringtone) RingtonesBoxApplication.runtimeStorage.get("RKCurrentSetRingtone");
                    String ringtonePath = (String) RingtonesBoxApplication.runtimeStorage.get("RKSetRingtonePath");
                    if (rtRingtone != null && ringtonePath != null) {

                        // With no contact chosen the screen stays open. Otherwise the ringtone is
                        // applied to every selected ID, two history entries are written for the
                        // same ringtone, and the screen closes.
                        if (selectedContacts.size() == 0) {
                            Toast.makeText(ContactSearchActivity.this, R.string.please_choose_contact, Toast.LENGTH_SHORT).show();
                        } else {
                            SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(selectedContacts, ringtonePath);
                            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetCallHistory, rtRingtone);
                            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetContactHistory, rtRingtone);
                            Toast.makeText(ContactSearchActivity.this, R.string.set_contact_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * True when userID equals the ID of a contact that has a custom ringtone. A non-numeric
     * userID makes Long.valueOf throw NumberFormatException.
     */
    public boolean isCustomContact(String userID) {
        for (Contact contact : AWUtils.getCustomContacts()) {
            if (contact.getContactID() == Long.valueOf(userID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares as numbers, so "07" and "7" count as the same contact; a non-numeric string on
     * either side throws NumberFormatException.
     */
    public boolean isSelectedCheckBox(String userID) {
        for (String contact : selectedContacts) {
            if (Long.parseLong(contact) == Long.parseLong(userID)) {
                return true;
            }
        }
        return false;
    }

    public void selectedContact(String userID) {
        if (userID != null) {
            selectedContacts.add(userID);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first entry equal as a string, unlike the numeric
     * match in isSelectedCheckBox.
     */
    public void unSelectedContact(String userID) {
        if (userID != null) {
            selectedContacts.remove(userID);
        }
    }

    /**
     * Calls the single-contact setContactRingtone with a null path; the success message is shown
     * once that call returns, with no result checked.
     */
    public void clearContactRingtone(String contactID) {
        if (contactID != null) {
            SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(contactID, null);
            Toast.makeText(ContactSearchActivity.this, R.string.make_normal_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paged search where page threshold covers IDs in (threshold*25, (threshold+1)*25]; threshold
     * 2 gives 50 < _ID <= 75. The two name terms are bracketed, so the ID range applies to both.
     */
    public void askForContacts(String query_str, int threshold) {
        String selection =
                "(" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?  OR " +
                        ContactsContract.Contacts.SORT_KEY_PRIMARY + " LIKE ?)" + " AND " +
                        ContactsContract.Contacts._ID + ">? AND " + ContactsContract.Contacts._ID + "<=?";
        // the search text is passed as an argument so quotes in it cannot alter the query
        String[] selectionArgs = new String[] {"%" + query_str + "%", "%" + query_str + "%",
                String.valueOf(threshold * 25),
                String.valueOf((threshold + 1) * 25)};
        // A null or empty query skips the selection entirely, so neither the name filter nor the
        // ID range applies and every contact is returned. The argument array is still built in
        // that case but is not used.
        if (query_str != null && !"".equals(query_str)) {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
                    selection, selectionArgs, null);
        } else {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, null);
        }
        getContacts();
    }

    /**
     * Unfiltered load of every contact, used for the first fill in onCreate.
     */
    public void simpleAskForContacts() {
        cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, null);
        getContacts();
    }


    public void simpleAskForContacts(String query_str) {
        // With no ID range, this matches rows whose display name or primary sort key contains the
        // text anywhere; for "an" the pattern is %an%.
        String selection =
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?  OR " +
                        ContactsContract.Contacts.SORT_KEY_PRIMARY + " LIKE ?";
        String[] selectionArgs = new String[] {"%" + query_str + "%", "%" + query_str + "%"};
        cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, selection, selectionArgs, null);
        getContacts();
    }

    /**
     * Appends and never clears, so callers clear contactsList first when they want a fresh result.
     */
    public void getContacts() {

        // Column indexes are looked up only when rows exist; with zero rows the loop below never
        // runs, so the zero defaults are never read.
        int idx_Id = 0, idx_Name = 0, idx_CustomRingtone = 0;
        if (cursor.getCount() > 0) {
            idx_Id =
                    cursor.getColumnIndex(ContactsContract.Contacts._ID);
            idx_Name =
                    cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            idx_CustomRingtone = cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
        }
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            String id = cursor.getString(idx_Id);
            String name = cursor.getString(idx_Name);
            String customRingtone = cursor.getString(idx_CustomRingtone);
            // The provider ID is parsed to a number here; the row holder later turns it back into
            // a string for the selection lookups.
            contact.setContactID(Long.valueOf(id));
            contact.setName(name);
            contact.setCustomRingtone(customRingtone);
            // Only a non-empty custom ringtone gets a resolved name; other contacts keep none, and
            // their row shows the default ringtone text.
            if (customRingtone != null && !"".equalsIgnoreCase(customRingtone)) {
                String ringtoneName = getRingtoneName(customRingtone);
                contact.setCustomRingtoneName(ringtoneName);
            }
            contactsList.add(contact);
        }
        // The cursor is closed here, so the field is spent after each call and must be queried
        // again before reuse.
        cursor.close();
    }

    /**
     * Resolves a display name for a stored ringtone value. A content URI is looked up in the media
     * provider for its TITLE column; any other value is treated as a file path and its last
     * segment is returned, so "/sdcard/tones/bell.mp3" gives "bell.mp3".
     */
    public static String getRingtoneName(String toneUri) {
        Context ctx = RingtonesBoxApplication.getInstance();
        String toRet = "";
        File newSoundFile = new File(toneUri);
        if (toneUri.startsWith("content://")) {
            Uri uri = Uri.parse(toneUri);
            String[] proj = {MediaStore.Audio.Media.TITLE};
            Cursor cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
            // When the query returns a null cursor or no rows, the result stays the empty string.
            if (cursor != null && cursor.getCount() != 0) {

                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                // Only the first row's title is used.
                cursor.moveToFirst();
                toRet = cursor.getString(columnIndex);
            }

            if (cursor != null) {
                cursor.close();
            }
        } else {
            toRet = newSoundFile.getName();
        }

        return toRet;
    }

    /**
     * Holds the activity's contactsList by reference, so its item count follows whatever the
     * activity puts into that list.
     */
    private class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactRecyclerViewAdapter.ContactViewHolder> {

        private ContactSearchActivity activity;
        private ArrayList<Contact> contactsList;
        private final LayoutInflater mLayoutInflater;

        private ContactRecyclerViewAdapter(ContactSearchActivity activity, ArrayList<Contact> contactsList, Context context) {
            this.activity = activity;
            this.contactsList = contactsList;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ContactViewHolder contactViewHolder =  new ContactViewHolder(mLayoutInflater.inflate(R.layout.pageitem_local_style_contact, parent, false));
            contactViewHolder.searchActivity = activity;
            return contactViewHolder;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            // Binds straight from the shared list, so the position must fall within the size
            // reported by getItemCount at the last notify.
            Contact contact = contactsList.get(position);
            holder.updateData(contact, position);
        }

        @Override
        public int getItemCount() {
            return contactsList.size();
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {

            public ContactSearchActivity searchActivity;
            TextView userNameTextView;
            TextView ringtoneNameTextView;
            Button makeNormalButton;
            SmoothCheckBox checkBox;


            public ContactViewHolder(View itemView) {
                super(itemView);

                userNameTextView = (TextView) itemView.findViewById(R.id.pageitem_set_contact_user_name);
                ringtoneNameTextView = (TextView) itemView.findViewById(R.id.pageitem_set_contact_ringtone_name);
                makeNormalButton = (Button) itemView.findViewById(R.id.pageitem_set_contact_normal_button);
                checkBox = (SmoothCheckBox) itemView.findViewById(R.id.pageitem_set_contact_normal_checkbox);
            }

            /**
             * Runs on every bind, including when a holder is reused for another contact, so all
             * view states and both click listeners are reset here rather than in the constructor.
             */
            public void updateData(final Contact contact, int recyclerviewPosition) {

                if (contact != null) {

                    userNameTextView.setText(contact.getName());
                    String ringtoneName = contact.getCustomRingtoneName();
                    if (ringtoneName != null && !"".equalsIgnoreCase(ringtoneName)) {
                        ringtoneNameTextView.setText(ringtoneName);
                    } else {
                        ringtoneNameTextView.setText(R.string.default_ringtone);
                    }

                    // The ID is made a string again because the activity's lookup and selection
                    // methods take string IDs.
                    final String contactID = String.valueOf(contact.getContactID());

                    if (contactID != null) {
                        // The reset button is offered only for contacts found in
                        // AWUtils.getCustomContacts, and this is checked again on every bind.
                        if (activity.isCustomContact(contactID)) {
                            makeNormalButton.setVisibility(View.VISIBLE);
                        } else {
                            makeNormalButton.setVisibility(View.GONE);
                        }

                        // The check mark comes from selectedContacts rather than from the holder,
                        // so a reused row shows the state of its current contact.
                        if (activity.isSelectedCheckBox(contactID)) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }

                        makeNormalButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Also clears the Contact object in the shared list, so this row
                                // keeps showing the default ringtone name when it is bound again
                                // later.
                                contact.setCustomRingtone("");
                                contact.setCustomRingtoneName("");

                                makeNormalButton.setVisibility(View.GONE);
                                ringtoneNameTextView.setText(R.string.default_ringtone);
                                activity.clearContactRingtone(contactID);
                            }
                        });

                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles on the box's current state: a checked box is deselected
                                // and unchecked, and an unchecked one is selected and checked,
                                // keeping selectedContacts and the view in step.
                                if (checkBox.isChecked()) {
                                    activity.unSelectedContact(contactID);
                                    checkBox.setChecked(false);
                                } else {
                                    activity.selectedContact(contactID);
                                    checkBox.setChecked(true);
                                }
                            }
                        });
                    }

                }
            }
        }
    }
    /**
     * Calls onLoadMore with the next page number once the list is scrolled to its end and the item
     * count has grown since the last load.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Item count recorded when the last load finished; a load counts as finished only when the
     * adapter grows past this number.
     */
    private int previousTotal = 0;
    /**
     * Starts true, so nothing is requested until the first items arrive.
     */
    private boolean loading = true;
    int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * Starts at 1, so the first onLoadMore call receives 2.
     */
    private int currentPage = 1;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // While a load is pending, wait for the total to pass the count recorded at the previous
        // load, then record the new total.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Fires when the number of items off screen is no more than the first visible position.
        // For example, with 25 items, 10 visible and the first at position 15, 25 - 10 = 15 <= 15
        // triggers a load.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem)) {
            // End has been reached

            // 已经过了最后一页，在这里加载新的 items
            currentPage++;  // increase page start from 1
            onLoadMore(currentPage);
            // Set after the call, so further scroll events do not request the same page again
            // before its items arrive.
            loading = true;
        }
    }
    public abstract void onLoadMore(int current_page);
    }
}
