/*
 * The database holder. getInstance builds one Room database per application context, with the
 * AskChat migration added, and every screen gets it from there. The abstract members are hooks the
 * hand-written implementation fills in, and getRequiredTypeConverters and internalInitialize map
 * its method names onto the ones Room calls. clearAllTables deletes the rows of both tables inside
 * one transaction, then checkpoints the write-ahead log and vacuums the file.
 */
package com.pelrebex.botbuddy.ai.chat.bot.database;

import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.chat.dao.AskChatDao;
import app.chat.dao.ChatDao;

/**
 * The app's Room database (tables Chat and AskChat, schema version 2). AppDatabase_Impl is its
 * implementation, written by hand for room-runtime 2.3.0; no annotation processor runs.
 */
public abstract class AppDatabase extends RoomDatabase {
  private static final String DB_NAME = "botbuddy.db";

  private static AppDatabase sInstance;

  /**
   * The application the instance was built for.
   */
  private static Context sAppContext;

  public abstract ChatDao chatDao();

  public abstract AskChatDao askChatDao();

  /**
   * One database per application. The application context is kept, never an activity. A new
   * application object (as each Robolectric test makes) gets its own instance.
   */
  public static synchronized AppDatabase getInstance(Context context) {
    final Context appContext = context.getApplicationContext();
    // The contexts are compared by identity, so the same application reached through any activity
    // reuses the cached instance.
    if (sInstance == null || sAppContext != appContext) {
      // AskChatMigration is package-private, so the builder is made here.
      sInstance = Room.databaseBuilder(appContext, AppDatabase.class, DB_NAME)
          .addMigrations(new AskChatMigration())
          .build();
      sAppContext = appContext;
    }
    return sInstance;
  }

  /**
   * The name AppDatabase_Impl overrides. Room 2.3.0 asks getRequiredTypeConverters(), which
   * returns this map.
   */
  protected abstract Map<Class<?>, List<Class<?>>> getRequiredConverters();

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    return getRequiredConverters();
  }

  /**
   * The name AppDatabase_Impl calls when the file is opened. Room 2.3.0 calls the same step
   * internalInitInvalidationTracker: it sets up the change tracking that LiveData queries use.
   */
  protected void internalInitialize(SupportSQLiteDatabase db) {
    internalInitInvalidationTracker(db);
  }

  /**
   * Declared so that AppDatabase_Impl's override is legal. Room 2.3.0 does not call it; the
   * migration is added in getInstance.
   */
  public abstract List<Migration> getAutoMigrations(
      @NonNull Map<Class<Object>, Object> autoMigrationSpecs);

  public abstract Set<Class<Object>> getRequiredAutoMigrationSpecs();

  /**
   * Abstract in RoomDatabase and absent from AppDatabase_Impl. Empties both tables in one
   * transaction.
   */
  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, and the assertion fails there before any row is
    // touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so if either one throws, endTransaction rolls both
      // back and neither table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Chat`");
      _db.execSQL("DELETE FROM `AskChat`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint sits in finally and runs after the transaction has ended, even when a
      // DELETE threw.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
