/*
 * Runs the Chat table queries through Room. Insert and update share bindChat for the four data
 * columns and then bind the id; both loading-row deletions share one prepared DELETE by type; both
 * reads map rows through readChats. Every write runs in its own transaction, and the LiveData from
 * getAll re-queries whenever the Chat table changes.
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

import model.Chat;

/**
 * ChatDao over the Chat table, written in the form Room's compiler generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDaoImpl implements ChatDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;

  private final EntityDeletionOrUpdateAdapter<Chat> __updateAdapterOfChat;

  // Compiled once and reused for every delete by type; each call binds its own type before running
  // it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  public ChatDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next key.
        return "INSERT OR ABORT INTO `Chat` (`msg`,`type`,`time`,`queId`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      // Parameters 1 to 4 come from bindChat in the INSERT's column order, and the id goes last.
      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        bindChat(stmt, value);
        stmt.bindLong(5, value.getId());
      }
    };
    this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Chat` SET `msg` = ?,`type` = ?,`time` = ?,`queId` = ?,`id` = ? WHERE `id` = ?";
      }

      // The id fills both SET id and WHERE id, so the key never changes; for a chat with id 12 the
      // statement ends "id = 12 WHERE id = 12".
      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        bindChat(stmt, value);
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Chat WHERE type = ?";
        return _query;
      }
    };
  }

  /**
   * Binds msg, type, time and queId to parameters 1 to 4.
   */
  private static void bindChat(SupportSQLiteStatement stmt, Chat value) {
    if (value.getMessage() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getMessage());
    }
    if (value.getType() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, value.getType());
    }
    if (value.getTime() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getTime());
    }
    if (value.getQuestionId() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, value.getQuestionId());
    }
  }

  @Override
  public long insert(final Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The key SQLite assigned when the chat's id was 0, or the given id otherwise.
      long _result = __insertionAdapterOfChat.insertAndReturnId(chat);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // clear and removeLoading run the same delete, of every TYPE_LOADING row.
  @Override
  public void clear() {
    deleteByType(Chat.TYPE_LOADING);
  }

  @Override
  public void removeLoading() {
    deleteByType(Chat.TYPE_LOADING);
  }

  private void deleteByType(final int type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    int _argIndex = 1;
    // Bound before the transaction opens; since the statement is shared, this overwrites whatever
    // type an earlier call bound.
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement is released, on success or failure alike.
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public List<Chat> snapshot() {
    // Highest id first, the reverse of getAll's order.
    final String _sql = "SELECT * FROM Chat ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readChats(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Chat>> getAll() {
    // Lowest id first, the order the chat list draws its rows in.
    final String _sql = "SELECT * FROM Chat ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Tracks only the Chat table; the query re-runs off the main thread after each change there.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Chat"}, false, new Callable<List<Chat>>() {
      @Override
      public List<Chat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readChats(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, since every re-run reuses the same
        // statement.
        _statement.release();
      }
    });
  }

  private static List<Chat> readChats(final Cursor _cursor) {
    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
    final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "queId");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final String _tmpMessage = _cursor.isNull(_cursorIndexOfMessage) ? null : _cursor.getString(_cursorIndexOfMessage);
      // A NULL type stays null, which ChatAdapter draws as a received row.
      final Integer _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getInt(_cursorIndexOfType);
      final Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : _cursor.getLong(_cursorIndexOfTime);
      final Long _tmpQuestionId = _cursor.isNull(_cursorIndexOfQuestionId) ? null : _cursor.getLong(_cursorIndexOfQuestionId);
      // The id is not a constructor argument, so it is set after construction; the queId column
      // comes back as questionId.
      final Chat _item = new Chat(_tmpMessage, _tmpType, _tmpTime, _tmpQuestionId);
      _item.setId(_cursor.getLong(_cursorIndexOfId));
      _result.add(_item);
    }
    return _result;
  }

  // No type converters: every column maps straight to a String, Integer, Long or long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
