/*
 * A minimal ContentProvider that answers each insert by creating an empty temporary .jpg file and
 * returning the given uri with the file's 1-based number appended. A later openFile on that uri
 * opens the same file in the requested mode, so the caller can write the picture into it. update
 * reports one row, query returns null, delete reports none, and getType always answers image/jpeg.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The host's picture gallery (MediaStore "media"): keeps each inserted picture in a file. */
public class HostGallery extends ContentProvider {

    /** The pictures saved, in order. */
    final List<File> pictures = new ArrayList<File>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // The file starts empty, and its bytes arrive later through openFile.
            pictures.add(File.createTempFile("gallery", ".jpg"));
        } catch (IOException e) {
            return null;
        }
        // After the add, the list size is the new file's 1-based number, so the first insert
        // yields uri/1 and the second uri/2.
        return Uri.withAppendedPath(uri, String.valueOf(pictures.size()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            // Subtracting 1 turns the number back into a list index, and a segment that is not
            // numeric or is out of range throws a RuntimeException, which is answered with null.
            File f = pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
