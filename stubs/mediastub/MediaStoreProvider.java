/*
 * Answers image queries by walking the external storage folders for files whose extension maps to
 * an image MIME type, then sorting and projecting the rows into a cursor.
 */
package mediastub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device media store (authority "media"), which Robolectric does not provide.
 * Answers image queries from the files found under the external storage directory.
 */
public class MediaStoreProvider extends ContentProvider {

    static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name", "date_added", "mime_type"};
    static final Map<String, String> MIME = new HashMap<>();

    static {
        MIME.put("jpg", "image/jpeg");
        MIME.put("jpeg", "image/jpeg");
        MIME.put("png", "image/png");
        MIME.put("gif", "image/gif");
        MIME.put("webp", "image/webp");
        MIME.put("bmp", "image/bmp");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The selection string is ignored and only selectionArgs filter by MIME type, unlike the real
     * media store, which evaluates the selection as SQL.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        walk(root, selectionArgs, rows);
        // Robolectric keeps the public folders (Pictures, ...) apart from the storage directory.
        File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
        if (!publicRoot.getPath().startsWith(root.getPath())) {
            walk(publicRoot, selectionArgs, rows);
        }
        if (sortOrder != null && sortOrder.trim().length() > 0) {
            String[] parts = sortOrder.trim().split("\\s+");
            final int col = Arrays.asList(COLUMNS).indexOf(parts[0]);
            final int sign = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
            if (col >= 0) {
                Collections.sort(rows, new Comparator<Object[]>() {
                    @Override
                    public int compare(Object[] a, Object[] b) {
                        if (a[col] instanceof Number && b[col] instanceof Number) {
                            return sign * Long.compare(((Number) a[col]).longValue(), ((Number) b[col]).longValue());
                        }
                        return sign * String.valueOf(a[col]).compareTo(String.valueOf(b[col]));
                    }
                });
            }
        }
        String[] cols = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(cols);
        int[] indexes = new int[cols.length];
        for (int i = 0; i < cols.length; i++) {
            indexes[i] = Arrays.asList(COLUMNS).indexOf(cols[i]);
        }
        for (Object[] row : rows) {
            Object[] out = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                out[i] = indexes[i] >= 0 ? row[indexes[i]] : null;
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    void walk(File dir, String[] mimes, List<Object[]> rows) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, mimes, rows);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null : MIME.get(name.substring(dot + 1).toLowerCase());
            if (mime == null || (mimes != null && mimes.length > 0 && !Arrays.asList(mimes).contains(mime))) {
                continue;
            }
            File parent = f.getParentFile();
            rows.add(new Object[]{rows.size() + 1, f.getAbsolutePath(), (long) parent.getAbsolutePath().hashCode(),
                    parent.getName(), f.lastModified() / 1000, mime});
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes do nothing here (null from insert, 0 from delete and update), whereas the real media
     * store stores them.
     */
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
