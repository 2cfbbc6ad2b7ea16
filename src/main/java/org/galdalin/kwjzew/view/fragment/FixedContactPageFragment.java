/*
 * Lets the user pick contacts to receive a ringtone chosen earlier. onCreate turns the shared
 * navigation bar's right button into a confirm button and loads the custom-contact list. List rows
 * are expected to call the select, unselect and query methods, which track contact IDs in
 * selectedContacts. Confirming needs write-contacts permission and the ringtone and path found in
 * RingtonesBoxApplication.runtimeStorage. It applies the path to every selected contact, records
 * two history entries, and closes the activity.
 */
package org.galdalin.kwjzew.view.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Contact;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.manager.SystemRingtoneManager;
import org.galdalin.kwjzew.utils.AWUtils;

public class FixedContactPageFragment extends FixedPageFragment {
    /**
     * Contact IDs are kept as strings. add does not check for duplicates, and remove takes out
     * only the first match.
     */
    private ArrayList<String> selectedContacts = new ArrayList<String>();
    /**
     * Filled in onCreate. isCustomContact must not be called before then.
     */
    private ArrayList<Contact> customContacts = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Changes views that belong to the activity, not this fragment, so the activity layout
        // must contain nav_fullplayer and nav_right.
        getActivity().findViewById(R.id.nav_fullplayer).setVisibility(View.GONE);
        Button rightButton = (Button) getActivity().findViewById(R.id.nav_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.rt_confirm);
        rightButton.setOnClickListener(this);

        customContacts = AWUtils.getCustomContacts();

        // An empty contact list shows the same toast whether or not read permission is granted.
        if (pageItems.size() == 0) {
            if (!AWUtils.checkPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(getActivity(), R.string.not_contacts, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.not_contacts, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.nav_right:
                if (AWUtils.checkPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
                    // If either stored value is missing, the click does nothing and the page stays
                    // open.
                    Ringtone ringtone = (Ringtone) RingtonesBoxApplication.runtimeStorage.get("RKCurrentSetRingtone");
                    String ringtonePath = (String) RingtonesBoxApplication.runtimeStorage.get("RKSetRingtonePath");

                    if (ringtone != null && ringtonePath != null) {
                        if (selectedContacts.size() == 0) {
                            Toast.makeText(getActivity(), R.string.please_choose_contact, Toast.LENGTH_SHORT).show();
                            // break leaves the switch and keeps the page open so the user can
                            // still choose a contact.
                            break;
                        }
                        SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(
                                selectedContacts, ringtonePath);

                        // A single confirmation is recorded both as a call-ringtone entry and as a
                        // contact-ringtone entry.
                        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetCallHistory, ringtone);
                        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetContactHistory, ringtone);
                        Toast.makeText(getActivity(), R.string.set_contact_success, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.not_set_contact_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does a linear scan, comparing the ID parsed as a long; an ID that is not a number throws
     * NumberFormatException.
     */
    public boolean isCustomContact(String contactID) {
        for (Contact contact : customContacts) {
            if (contact.getContactID() == Long.parseLong(contactID)) {
                return true;
            }
        }
        return false;
    }

    public void selectedContact(String contactID) {
        if (contactID != null) {
            selectedContacts.add(contactID);
        }
    }

    public boolean isSelectedContact(String contactID) {
        return selectedContacts.contains(contactID);
    }

    public void unSelectedContact(String contactID) {
        if (contactID != null) {
            selectedContacts.remove(contactID);
        }
    }

    /**
     * Passes null as the path for one contact, shows a success toast, and leaves the selection
     * list unchanged.
     */
    public void clearContactRingtone(String contactID) {
        if (contactID != null) {
            SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(
                    contactID, null);
            Toast.makeText(getActivity(), R.string.make_normal_success, Toast.LENGTH_SHORT).show();
        }
    }

}
