/*
 * Moves the schema from version 1 to 2 by creating the AskChat table with the same statement
 * createAllTables uses, and leaves Chat untouched.
 */
package com.pelrebex.botbuddy.ai.chat.bot.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("ALL")
class AskChatMigration extends Migration {

    public AskChatMigration() {
        super(1,2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `AskChat` (`ques` TEXT, `ans` TEXT, `time` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");}
}
