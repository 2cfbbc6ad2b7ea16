/*
 * Ringtone slots a sound can be assigned to, including all at once.
 */
package org.galdalin.kwjzew.enums;

public enum SetRingtoneType {
    SetRingtoneTypeRINGTONE,
    SetRingtoneTypeNOTIFICATION,
    SetRingtoneTypeAlarm,
    SetRingtoneTypeAll;
}
