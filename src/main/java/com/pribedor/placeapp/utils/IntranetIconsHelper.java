/*
 * Maps each intranet tab icon to an Android drawable resource id, chosen by a color code string.
 * getInstance builds one shared instance on its first call. The constructor picks one of nine
 * resource sets by comparing the color case-insensitively, then fills a map with one entry per
 * IntranetIcon constant, and getIcon reads from that map. The color stays fixed for the shared
 * instance until clear() discards it, so a caller that needs another color must call clear()
 * before the next getInstance.
 */
package com.pribedor.placeapp.utils;

import com.sollatra.etam.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntranetIconsHelper {

    /**
     * Holds the shared instance. Null means either that none has been built yet or that clear()
     * has run, and getInstance treats both cases alike by building a fresh one.
     */
    private static IntranetIconsHelper mInstance = null;

    /**
     * The color argument is read only while mInstance is null. Example: getInstance("red")
     * followed by getInstance("pin") returns the red instance both times, and the pin argument is
     * ignored until clear() resets the field.
     */
    public static IntranetIconsHelper getInstance(String color){
        if (mInstance == null)
            mInstance = new IntranetIconsHelper(color);

        return mInstance;
    }

    /**
     * Keyed by enum constant, with an R.drawable id as the value. Puts within a branch come in
     * different orders; for example, GROUP_MEMBER sits before or after GROUP_DOC depending on the
     * color. That changes only the LinkedHashMap's iteration order, which nothing here reads,
     * because the field is private and only get and clear touch it.
     */
    private Map<IntranetIcon, Integer> mIntranetIcons = new LinkedHashMap<IntranetIcon, Integer>();

    /**
     * Because the constructor is public, an instance built directly is separate from the shared
     * one, and clear() never resets it. A null color throws NullPointerException at the first
     * equalsIgnoreCase, before any entry is put. Every branch puts the same thirteen constants,
     * differing only in the resource suffix.
     */
    public IntranetIconsHelper(String color) {
        // The comparison ignores case, so "BNR" or "Bnr" select this same set. Branches are tested
        // top to bottom and the first match wins, so the order of the tests matters only if two
        // codes could ever compare equal.
        if (color.equalsIgnoreCase("bnr")) {
            // The six constants without a GROUP_ part come first in every branch. Each maps to
            // intranet_tab_<name>_<code>; for example, INTRANET_EVENT_CALENDAR under "bnr" gives
            // intranet_tab_event_calendar_bnr.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_bnr);

            // The seven GROUP_ constants follow. Their resources are named
            // intranet_tab_group_<name>_<code>, except that INTRANET_GROUP_DOC points at a
            // resource spelled group_document, so a search for group_doc finds no drawable.
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_bnr);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_bnr);
        } else if (color.equalsIgnoreCase("bny")) {
            // The same thirteen keys as the branch above, with every resource ending in _bny. A
            // new color needs a full copy of this block with its own suffix.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_bny);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_bny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_bny);
        } else if (color.equalsIgnoreCase("gny")) {
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_gny);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_gny);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_gny);
        } else if (color.equalsIgnoreCase("grn")) {
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_grn);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_grn);
            // In this branch GROUP_MEMBER is put before GROUP_DOC. The key set is still complete,
            // so lookups behave exactly as in the other branches.
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_grn);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_grn);
        } else if (color.equalsIgnoreCase("org")) {
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_org);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_org);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_org);
        } else if (color.equalsIgnoreCase("pin")) {
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_pin);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_pin);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_pin);
        } else if (color.equalsIgnoreCase("ppl")) {
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_ppl);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_ppl);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_ppl);
        } else if (color.equalsIgnoreCase("red")) {
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_red);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_red);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_red);
        } else {
            // Any color that matches none of the eight codes above, such as "blue" or a misspelt
            // code, falls through to the blu set instead of failing. An unknown color therefore
            // gives no error, only the blu icons.
            mIntranetIcons.put(IntranetIcon.INTRANET_HOME, R.drawable.intranet_tab_home_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_CONTACT, R.drawable.intranet_tab_contact_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_MESSAGE, R.drawable.intranet_tab_message_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP, R.drawable.intranet_tab_group_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT, R.drawable.intranet_tab_event_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_EVENT_CALENDAR, R.drawable.intranet_tab_event_calendar_blu);

            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_FORM, R.drawable.intranet_tab_group_form_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_DOC, R.drawable.intranet_tab_group_document_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_PHOTO, R.drawable.intranet_tab_group_photo_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_MEMBER, R.drawable.intranet_tab_group_member_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT, R.drawable.intranet_tab_group_event_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR, R.drawable.intranet_tab_group_event_calendar_blu);
            mIntranetIcons.put(IntranetIcon.INTRANET_GROUP_SURVEY, R.drawable.intranet_tab_group_survey_blu);
        }
    }

    /**
     * Empties the old instance's map before dropping the reference. Any caller still holding that
     * instance then sees an empty map, and its getIcon throws for every constant. The next
     * getInstance builds a new map for whatever color it is given.
     */
    public static void clear() {
        if (mInstance != null) {
            mInstance.mIntranetIcons.clear();
        }
        // This assignment sits outside the if, so the field ends up null whether or not an
        // instance existed, and calling clear twice in a row is harmless.
        mInstance = null;
    }

    /**
     * Returns the int resource id by unboxing the Integer that get returns. A null name finds no
     * entry, so get returns null and the unboxing throws NullPointerException, just as for a
     * constant with no entry. Example: under "org", getIcon(INTRANET_GROUP_SURVEY) yields
     * R.drawable.intranet_tab_group_survey_org.
     */
    public int getIcon(IntranetIcon name) {
		// The value is read from the map at call time and not cached by callers here, so after
		// clear() and a new getInstance, fresh lookups on the new instance reflect the new color.
		return mIntranetIcons.get(name);
	}

	/**
	 * Every constant here needs a put in each of the nine constructor branches. If a constant is
	 * left out of any branch, getIcon throws for it under that color.
	 */
	public enum IntranetIcon {
        /**
         * The first six constants are the ones put before the blank line in each constructor
         * branch. Their order here does not affect lookups, because the map is keyed by constant,
         * not by ordinal.
         */
        INTRANET_HOME,
        INTRANET_CONTACT,
        INTRANET_MESSAGE,
        INTRANET_GROUP,
        INTRANET_EVENT,
        INTRANET_EVENT_CALENDAR,

        /**
         * The GROUP_ constants match the second block of puts in each branch. Declaration order
         * here differs from the put order in several branches, which has no effect on getIcon.
         */
        INTRANET_GROUP_FORM,
        INTRANET_GROUP_MEMBER,
        /**
         * Its drawable name uses group_document rather than group_doc, in all nine branches.
         */
        INTRANET_GROUP_DOC,
        INTRANET_GROUP_PHOTO,
        INTRANET_GROUP_EVENT,
        INTRANET_GROUP_EVENT_CALENDAR,
        /**
         * The last constant. A new constant added after it needs matching drawables for all nine
         * suffixes, including the blu fallback.
         */
        INTRANET_GROUP_SURVEY
	}

}
