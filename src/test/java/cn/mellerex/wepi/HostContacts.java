/*
 * Stands in for the phone's contacts provider in Robolectric tests. install registers it under
 * ContactsContract.AUTHORITY. Every query then builds a MatrixCursor from the fixed ENTRIES table,
 * one row per entry in array order, whatever the uri, selection or sort order. insert, update,
 * delete and getType change nothing and return null or 0.
 */
package cn.mellerex.wepi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The host's part: the phone's own contacts (the contacts provider, "com.android.contacts"),
 * holding a few entries; a query of the phones table answers them sorted by name.
 */
public final class HostContacts extends ContentProvider {

    /** {display name, number} of the phone's contacts. */
    static final String[][] ENTRIES = { { "陈医生", "13900000011" }, { "刘师傅", "13900000012" }, { "王强", "13800000003" } };

    /** Registers the provider with the entries. */
    public static void install() {
        // Robolectric builds the provider and registers it under the contacts authority, so
        // contacts queries through a content resolver reach query below.
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection the cursor gets display name, number and _ID columns in that order; a
        // caller's projection is used as given, unknown names included.
        String[] columns = projection != null ? projection : new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID };
        MatrixCursor c = new MatrixCursor(columns);
        for (int i = 0; i < ENTRIES.length; i++) {
            Object[] row = new Object[columns.length];
            for (int k = 0; k < columns.length; k++) {
                // Columns are matched by name: display name and number come from the entry, and
                // any other column gets the 1-based row index as text, e.g. the third entry yields
                // "3".
                row[k] = columns[k].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? ENTRIES[i][0]
                        : columns[k].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? ENTRIES[i][1] : String.valueOf(i + 1);
            }
            c.addRow(row);
        }
        return c;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
