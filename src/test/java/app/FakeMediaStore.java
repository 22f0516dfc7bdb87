/*
 * Serves registered files as MediaStore image rows and streams. install() registers the provider
 * under MediaStore's authority, add() hands out content uris, and query() and openFile() map a
 * uri's last segment back to the file list. install() empties the list, so it runs before a test's
 * add() calls.
 */
package app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's MediaStore for tests: the pictures a test registers, served from their files. */
public class FakeMediaStore extends ContentProvider {

    /**
     * The list is static so that the uris from add() stay valid for the provider instance
     * Robolectric creates; position i holds id i + 1.
     */
    private static final List<File> files = new ArrayList<>();

    /** Registers the provider with no pictures. */
    public static void install() {
        files.clear();
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /** Registers a picture file and returns its content uri. */
    public static Uri add(File file) {
        files.add(file);
        // Ids are the list size after adding, so the first file is .../media/1 and the second is
        // .../media/2.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < files.size(); i++) {
            // The collection uri ends in "media" and matches every file; an item uri matches only
            // its own id.
            if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(i + 1))) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // The DATA column gets the file path, and every other requested column gets
                    // the id as text.
                    row[c] = columns[c].equals(MediaStore.Images.Media.DATA) ? files.get(i).getAbsolutePath() : String.valueOf(i + 1);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Id 1 opens files.get(0); the mode is ignored, and the file is always opened read-only.
        return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
