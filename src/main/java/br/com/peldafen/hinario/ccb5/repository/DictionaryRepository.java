/*
 * Wraps a SQLiteOpenHelper over dictionary.db and maps rows of the named table to Dictionary
 * objects. The database opens on the first query, and only then, for a new file, are the asset
 * lines run. Lookups share one private query method with bound arguments, and updateFavorite
 * writes the flag they read back.
 */
package br.com.peldafen.hinario.ccb5.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.peldafen.hinario.ccb5.model.Dictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates the entries of one table of the app's SQLite database, which is created from
 * the schema and data in assets/dictionary.sql (one statement a line).
 */
public class DictionaryRepository {
    private static final String DATABASE_NAME = "dictionary.db";
    private static final int DATABASE_VERSION = 1;
    private static final String COLUMNS = "_id, title, content, favorite";
    private final SQLiteOpenHelper helper;
    private final String table;

    public DictionaryRepository(Context context, String table) {
        this.table = table;
        // The helper keeps the application context, so the repository holds no reference to the
        // activity that built it.
        final Context appContext = context.getApplicationContext();
        helper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Each non-blank line runs as one whole statement, so a statement split over two
                // lines fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        appContext.getAssets().open("dictionary.sql"), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            db.execSQL(line);
                        }
                    }
                } catch (IOException e) {
                    // onCreate runs inside the helper's transaction, so this throw rolls back what
                    // earlier lines made and the next open tries again.
                    throw new IllegalStateException("Cannot read dictionary.sql", e);
                }
            }

            // With version 1 this never runs; raising DATABASE_VERSION would call it and leave
            // every table and row as it was.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns the entry with this id, or null when there is none.
     */
    public Dictionary findById(int id) {
        List<Dictionary> found = query("SELECT " + COLUMNS + " FROM " + table + " WHERE _id = ?",
                String.valueOf(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Returns the favourite entries in id order.
     */
    public List<Dictionary> findFavorites() {
        // Matches the 1 that updateFavorite writes for true.
        return query("SELECT " + COLUMNS + " FROM " + table + " WHERE favorite = ? ORDER BY _id", "1");
    }

    public int getFirstId() {
        return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT MIN(_id) FROM " + table, null);
    }

    public int getLastId() {
        return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT MAX(_id) FROM " + table, null);
    }

    public void updateFavorite(int id, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        // Updates every row with that id; an id with no row changes nothing.
        helper.getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<Dictionary> query(String sql, String... args) {
        List<Dictionary> entries = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // Column indices follow the order of COLUMNS: row (7, title, content, 1) becomes
                // Dictionary(7, title, content, true), and any non-zero favourite counts as true.
                entries.add(new Dictionary(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3) != 0));
            }
        }
        return entries;
    }
}
