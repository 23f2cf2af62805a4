/*
 * Implements AppDatabase on Room. It hands out one lazily built instance of each DAO and builds
 * the SQLite open helper that creates, migrates, validates and opens the Chat and AskChat tables
 * at schema version 2. It also tells the invalidation tracker which tables to watch. Room passes
 * the DatabaseConfiguration to createOpenHelper, and the Delegate callbacks then run against the
 * live database, with onPreMigrate and onValidateSchema framing each upgrade. getAutoMigrations
 * supplies the version 1 to 2 step, and getRequiredConverters reports what each DAO implementation
 * needs.
 */
package com.pelrebex.botbuddy.ai.chat.bot.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.chat.dao.AskChatDao;
import app.chat.dao.AskChatDaoImpl;
import app.chat.dao.ChatDao;
import app.chat.dao.ChatDaoImpl;

@SuppressWarnings("ALL")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Null until the first chatDao call, then shared. It is volatile so that a thread seeing it
   * non-null also sees the fully constructed DAO.
   */
  private volatile ChatDao _chatDao;

  private volatile AskChatDao _askChatDao;

  /**
   * The unlocked read serves every call after the first. The second null check inside the lock
   * stops two threads that both passed the first check from each building a DAO, so every caller
   * gets one AskChatDaoImpl bound to this database.
   */
  @Override
  public AskChatDao askChatDao() {
    if (_askChatDao != null) {
      return _askChatDao;
    } else {
      synchronized(this) {
        if(_askChatDao == null) {
          _askChatDao = new AskChatDaoImpl(this);
        }
        return _askChatDao;
      }
    }
  }

  /**
   * Uses the same double-checked scheme as askChatDao and locks on the same object, so building
   * one DAO briefly blocks first-time callers of the other.
   */
  @Override
  public ChatDao chatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table has an FTS shadow table and there are no views. The
    // names passed after them must match the CREATE TABLE names exactly, or writes to that table
    // notify no observer.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "Chat","AskChat");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) declares schema version 2, so a version-1 file needs the step from
    // getAutoMigrations. RoomOpenHelper compares the two hash strings passed after the delegate
    // with the identity hash stored in the file.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // These column lists and types must stay in step with the TableInfo expectations in
        // onValidateSchema, or a freshly created database fails its own check. AUTOINCREMENT stops
        // SQLite reusing the id of a deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`msg` TEXT, `type` INTEGER, `time` INTEGER, `queId` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `AskChat` (`ques` TEXT, `ans` TEXT, `time` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores in row 42 the same hash literal passed as the first hash to RoomOpenHelper below.
        // If the two copies differ, the identity check on the next open fails.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9bcc62a53aee23ba1d6eeabaf72dfe33')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // room_master_table is left in place, and callbacks hear of the loss only after both drops
        // have run.
        db.execSQL("DROP TABLE IF EXISTS `Chat`");
        db.execSQL("DROP TABLE IF EXISTS `AskChat`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before internalInitialize and the callbacks, so both work on this open
        // connection instead of a null field.
        mDatabase = db;
        internalInitialize(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before each migration step, so Room's FTS sync triggers are gone before any table
        // changes.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives name, type, NOT NULL flag, position in the primary key (0 means not in
        // it) and default value. Only id is NOT NULL, at key position 1, matching the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(5);
        _columnsChat.put("msg", new TableInfo.Column("msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("queId", new TableInfo.Column("queId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChat = new TableInfo("Chat", _columnsChat, _foreignKeysChat, _indicesChat);
        // TableInfo.read inspects the live table, and equals compares columns, foreign keys and
        // indices. For example, a msg column declared NOT NULL in the file would fail here and
        // return the Expected/Found text.
        final TableInfo _existingChat = TableInfo.read(db, "Chat");
        if (! _infoChat.equals(_existingChat)) {
          return new RoomOpenHelper.ValidationResult(false, "Chat(com.pelrebex.botbuddy.ai.chat.bot.database.model.Chat).\n"
                  + " Expected:\n" + _infoChat + "\n"
                  + " Found:\n" + _existingChat);
        }
        // AskChat is checked only after Chat has passed, so a failure names just the first
        // mismatching table.
        final HashMap<String, TableInfo.Column> _columnsAskChat = new HashMap<String, TableInfo.Column>(4);
        _columnsAskChat.put("ques", new TableInfo.Column("ques", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAskChat.put("ans", new TableInfo.Column("ans", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAskChat.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAskChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAskChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAskChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAskChat = new TableInfo("AskChat", _columnsAskChat, _foreignKeysAskChat, _indicesAskChat);
        final TableInfo _existingAskChat = TableInfo.read(db, "AskChat");
        if (! _infoAskChat.equals(_existingAskChat)) {
          return new RoomOpenHelper.ValidationResult(false, "AskChat(com.pelrebex.botbuddy.ai.chat.bot.database.model.AskChat).\n"
                  + " Expected:\n" + _infoAskChat + "\n"
                  + " Found:\n" + _existingAskChat);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9bcc62a53aee23ba1d6eeabaf72dfe33", "84e2f72e8e29fafe50da4f1bd3f4c45e");
    // The file name comes from the configuration and the RoomOpenHelper becomes the callback, so
    // create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<Object>, Object> autoMigrationSpecs) {
    // The spec map is never read, and the list always holds one new AskChatMigration for version 1
    // to 2.
    return Arrays.asList(new Migration[]{new AskChatMigration()});
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // An empty set asks Room for no spec instances, which fits the spec map going unread above.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredConverters() {
    // Keys each DAO interface to the converter classes its implementation reports.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatDao.class, ChatDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AskChatDao.class, AskChatDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
