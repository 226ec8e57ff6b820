/*
 * Keeps rows as ContentValues in a list in insertion order. Ids come from a counter starting at 1
 * that never reuses the id of a deleted row. update, delete and query all choose their rows
 * through matching. It filters by a numeric last path segment and by a single "column = ?"
 * selection; any other selection is ignored, and so is the sort order.
 */
package com.welmevan.animal.collections;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a device content provider (the media store, the contacts) that the host lacks or
 * only fakes in part: one in-memory table whose rows are addressed by "_id" (an item uri) or by
 * the "column=?" selection the app uses.
 */
public class TableProviderStandIn extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied so the caller's object does not gain the _id column.
        ContentValues row = new ContentValues(values);
        row.put("_id", nextId);
        rows.add(row);
        // The returned uri ends in the new id, such as ".../3" for the third insert; the
        // post-increment keeps that same id in the row.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> found = matching(uri, selection, args);
        for (ContentValues row : found) {
            // putAll merges, so columns absent from values keep their old values. The count
            // returned is the number of matched rows, 0 when none match.
            row.putAll(values);
        }
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> found = matching(uri, selection, args);
        // removeAll compares by equals. Each row holds its own _id, so only the matched rows are
        // removed.
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = matching(uri, selection, args);
        String[] columns = projection;
        if (columns == null) {
            // Without a projection the columns are the first matching row's keys. When nothing
            // matches, the cursor gets just _id so that it still has a column.
            columns = found.isEmpty() ? new String[]{"_id"} : found.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A column this row lacks becomes null in the cursor.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private List<ContentValues> matching(Uri uri, String selection, String[] args) {
        List<ContentValues> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        for (ContentValues row : rows) {
            // A last segment of digits only, as in ".../5", matches just the row with _id 5. Any
            // other last segment, such as a table path, matches every row.
            boolean match = last == null || !last.matches("\\d+") || last.equals(row.getAsString("_id"));
            if (selection != null && selection.matches("\\w+\\s*=\\s*\\?")) {
                // The column is the text before "=", and its value, read as a string, must equal
                // args[0]. With "name = ?" and args ["Cat"], only rows whose name is "Cat" stay.
                match &= args[0].equals(row.getAsString(selection.split("=")[0].trim()));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }
}
