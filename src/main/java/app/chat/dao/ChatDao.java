/*
 * Declares the Chat table reads and writes that ChatDaoImpl carries out in SQL.
 */
package app.chat.dao;

import java.util.List;

import androidx.lifecycle.LiveData;

import model.Chat;

/**
 * Access to the Chat table. Every method except getAll blocks and must run off the main thread.
 */
public interface ChatDao {
  /**
   * Deletes the loading rows (type -1), so at most the one inserted next is shown.
   */
  void clear();

  /**
   * @return the new row's id, which answers store as their questionId.
   */
  long insert(Chat chat);

  /**
   * All rows, newest first.
   */
  List<Chat> snapshot();

  /**
   * Deletes the loading rows (type -1).
   */
  void removeLoading();

  /**
   * Rewrites all columns of the row with the chat's id; a chat whose id matches no row changes
   * nothing.
   */
  void update(Chat chat);

  /**
   * All rows, oldest first, refreshed on every change to the table.
   */
  LiveData<List<Chat>> getAll();
}
