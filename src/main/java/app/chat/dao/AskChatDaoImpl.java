/*
 * Runs the AskChat history queries through Room: each write takes a prepared statement, binds the
 * item's fields and runs inside its own transaction, which is marked successful before it ends.
 * Reads share readItems, which maps each cursor row to a ChatHistoryItem, and the live query is
 * re-run by Room's invalidation tracker whenever the AskChat table changes.
 */
package app.chat.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import history.ChatHistoryItem;

/**
 * AskChatDao over the AskChat table, written in the form Room's compiler generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AskChatDaoImpl implements AskChatDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatHistoryItem> __insertionAdapterOfChatHistoryItem;

  private final EntityDeletionOrUpdateAdapter<ChatHistoryItem> __deletionAdapterOfChatHistoryItem;

  // One compiled DELETE reused across deleteAll calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AskChatDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatHistoryItem = new EntityInsertionAdapter<ChatHistoryItem>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next key.
        return "INSERT OR ABORT INTO `AskChat` (`ques`,`ans`,`time`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      // Parameter indexes follow the column order of the INSERT above; a null question, answer or
      // time is stored as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, ChatHistoryItem value) {
        if (value.getQuestion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuestion());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAnswer());
        }
        if (value.getTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTime());
        }
        // An item id of 0 gets a new key; an id already in the table makes INSERT OR ABORT throw a
        // constraint error, and insert's transaction then rolls back.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__deletionAdapterOfChatHistoryItem = new EntityDeletionOrUpdateAdapter<ChatHistoryItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AskChat` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatHistoryItem value) {
        // Only the id is bound, so deleting an item whose id matches no row changes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AskChat";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ChatHistoryItem item) {
    // Room rejects a blocking call made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatHistoryItem.insert(item);
      // Without this mark endTransaction rolls the insert back, which is what happens when the
      // adapter throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChatHistoryItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChatHistoryItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and given back in finally after it
    // closes, so a failed delete still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ChatHistoryItem> getAll() {
    final String _sql = "SELECT * FROM AskChat ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readItems(_cursor);
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool; it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ChatHistoryItem>> getAllLive() {
    final String _sql = "SELECT * FROM AskChat ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing runs until the LiveData is observed; then the callable runs off the main thread, and
    // runs again after each write to AskChat.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AskChat"}, false, new Callable<List<ChatHistoryItem>>() {
      @Override
      public List<ChatHistoryItem> call() throws Exception {
        // The statement stays open across re-runs; only the cursor is closed each time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readItems(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private static List<ChatHistoryItem> readItems(final Cursor _cursor) {
    // Columns are found by name, so the order SELECT * returns them in does not matter; a missing
    // column throws.
    final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "ques");
    final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "ans");
    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final List<ChatHistoryItem> _result = new ArrayList<ChatHistoryItem>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final String _tmpQuestion = _cursor.isNull(_cursorIndexOfQuestion) ? null : _cursor.getString(_cursorIndexOfQuestion);
      final String _tmpAnswer = _cursor.isNull(_cursorIndexOfAnswer) ? null : _cursor.getString(_cursorIndexOfAnswer);
      final Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getLong(_cursorIndexOfTime);
      // The id is not a constructor argument, so it is set after construction.
      final ChatHistoryItem _item = new ChatHistoryItem(_tmpQuestion, _tmpAnswer, _tmpTime);
      _item.setId(_cursor.getLong(_cursorIndexOfId));
      _result.add(_item);
    }
    return _result;
  }

  // No type converters: every column maps straight to a String, Long or long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
