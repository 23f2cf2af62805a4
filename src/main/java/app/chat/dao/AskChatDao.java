/*
 * Declares the AskChat history reads and writes that AskChatDaoImpl carries out in SQL.
 */
package app.chat.dao;

import java.util.List;

import androidx.lifecycle.LiveData;

import history.ChatHistoryItem;

/**
 * Access to the AskChat table (the Ask screen's history). Every method except getAllLive blocks
 * and must run off the main thread.
 */
public interface AskChatDao {
  /**
   * All rows, newest first.
   */
  List<ChatHistoryItem> getAll();

  /**
   * All rows, newest first, refreshed on every change to the table.
   */
  LiveData<List<ChatHistoryItem>> getAllLive();

  void insert(ChatHistoryItem item);

  /**
   * Matches the row by id only; the item's other fields are ignored.
   */
  void delete(ChatHistoryItem item);

  void deleteAll();
}
