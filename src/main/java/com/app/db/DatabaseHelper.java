/*
 * Opens one SQLite database in one of two ways. With a supplied SQLiteOpenHelper, both getters
 * simply delegate to it. With a file path, the class caches the opened database itself. In path
 * mode the writable getter brings the schema to version 2 through onCreate or onUpgrade inside a
 * transaction, and the readable getter tries that first, then falls back to a read-only open; all
 * three public methods synchronize on the instance, guarding the cached field.
 */
package com.app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class DatabaseHelper
{
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private String path;
    /**
     * Only the path constructor sets version to 2; the helper constructor leaves it 0 and path
     * null.
     */
    private int version;

    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    public DatabaseHelper(SQLiteOpenHelper openHelper)
    {
        this.database = null;
        this.openHelper = openHelper;
    }

    public DatabaseHelper(String path)
    {
        this.database = null;
        this.path = path;
        this.version = 2;
    }

    public final synchronized SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase database = null;

        if(openHelper != null)
        {
            database = openHelper.getWritableDatabase();
        }
        else if(this.database != null && this.database.isOpen() && !this.database.isReadOnly())
        {
            // The cache is reused only while open and writable; a read-only one cached by
            // getReadableDatabase gets replaced below.
            database = this.database;
        }
        else
        {
            boolean success = false;

            try
            {
                database = SQLiteDatabase.openOrCreateDatabase(this.path, null);
                int version = database.getVersion();

                // A fresh file reports version 0 and gets onCreate; a file at version 1 gets
                // onUpgrade(database, 1). Either way the version then becomes 2, and a matching
                // version skips both.
                if(version != this.version)
                {
                    database.beginTransaction();

                    try
                    {
                        if(version == 0)
                        {
                            onCreate(database);
                        }
                        else
                        {
                            onUpgrade(database, version);
                        }

                        database.setVersion(this.version);
                        // If onCreate or onUpgrade throws, this is skipped, so endTransaction
                        // rolls back and the stored version stays unchanged.
                        database.setTransactionSuccessful();
                    }
                    finally
                    {
                        database.endTransaction();
                    }
                }

                success = true;
            }
            finally
            {
                // On success the new database replaces any previously cached one, ignoring errors
                // from closing it; on failure the new one is closed and the exception propagates.
                if(success)
                {
                    if(this.database != null)
                    {
                        try
                        {
                            this.database.close();
                        }
                        catch(Exception error)
                        {
                        }
                    }

                    this.database = database;
                }
                else if(database != null)
                {
                    database.close();
                }
            }
        }

        return database;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int version);

    public final synchronized SQLiteDatabase getReadableDatabase()
    {
        SQLiteDatabase database = null;

        if(openHelper != null)
        {
            database = openHelper.getReadableDatabase();
        }
        else if(this.database != null && this.database.isOpen())
        {
            database = this.database;
        }
        else
        {
            try
            {
                database = getWritableDatabase();
            }
            catch(SQLiteException error)
            {
                // Without a path there is nothing to reopen, so the original error is rethrown.
                if(path == null)
                {
                    throw error;
                }

                Log.e(TAG, "Couldn't open " + path + " for writing (will try read-only):", error);
                SQLiteDatabase local = null;

                try
                {
                    local = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

                    // A read-only handle cannot run onCreate or onUpgrade, so any version mismatch
                    // is an error.
                    if(local.getVersion() != version)
                    {
                        throw new SQLiteException("Can't upgrade read-only database from version " + local.getVersion() + " to " + version + ": " + path);
                    }

                    Log.w(TAG, "Opened " + path + " in read-only mode");
                    this.database = local;
                    database = this.database;
                }
                finally
                {
                    // local is closed only when it was not kept as the cache, which here means the
                    // version check threw.
                    if(local != null && local != this.database)
                    {
                        local.close();
                    }
                }
            }
        }

        return database;
    }

    public final synchronized void close()
    {
        if(this.database != null && this.database.isOpen())
        {
            this.database.close();
            this.database = null;
        }

        if(openHelper != null)
        {
            openHelper.close();
        }
    }
}
