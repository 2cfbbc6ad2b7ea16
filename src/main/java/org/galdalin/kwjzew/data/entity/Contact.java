/*
 * Plain holder for one contact. AWUtils.getCustomContacts fills the id, the display name and the
 * raw CUSTOM_RINGTONE value, and leaves the ringtone name, phone and email null.
 */
package org.galdalin.kwjzew.data.entity;

/**
 * A phone contact read from ContactsContract, with its custom ringtone.
 */
public class Contact {
    private long contactID;
    private String name;
    /**
     * Kept as the contacts provider's raw string; customRingtoneName is set separately and is not
     * derived from it here.
     */
    private String customRingtone;
    private String customRingtoneName;
    private String phone;
    private String email;

    public Contact() {
    }

    public long getContactID() {
        return contactID;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomRingtone(String customRingtone) {
        this.customRingtone = customRingtone;
    }

    public String getCustomRingtoneName() {
        return customRingtoneName;
    }

    public void setCustomRingtoneName(String customRingtoneName) {
        this.customRingtoneName = customRingtoneName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
