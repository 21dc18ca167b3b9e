/*
 * Room database at schema version 8 that holds the reminders and life_memories tables, plus one
 * Migration object for each step from 1 to 8. Room applies the migrations one after another, so a
 * database at version 3 runs 3→4, 4→5, 5→6, 6→7 and then 7→8. The DAOs returned here are the only
 * query path these files define for both tables.
 */
package com.evtanor.lifesecretary.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version needs a matching Migration from 8, or an existing database cannot be opened.
 * With exportSchema = false, Room writes no schema file.
 */
@Database(
    entities = [ReminderEntity::class, LifeMemoryEntity::class],
    version = 8,
    exportSchema = false
)
abstract class LifeSecretaryDatabase : RoomDatabase() {
    abstract fun reminderDao(): ReminderDao
    abstract fun lifeMemoryDao(): LifeMemoryDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite accepts an added NOT NULL column only with a non-null default, so every
                // existing reminder receives 'NONE'.
                db.execSQL("ALTER TABLE reminders ADD COLUMN repeatType TEXT NOT NULL DEFAULT 'NONE'")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE reminders ADD COLUMN checklistText TEXT NOT NULL DEFAULT ''")
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE reminders ADD COLUMN reviewType TEXT NOT NULL DEFAULT 'NONE'")
                db.execSQL("ALTER TABLE reminders ADD COLUMN reviewNote TEXT NOT NULL DEFAULT ''")
                // reviewedAt stays nullable and has no default, so rows that already exist read it
                // as null.
                db.execSQL("ALTER TABLE reminders ADD COLUMN reviewedAt INTEGER")
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Column types and nullability must match LifeMemoryEntity, or Room's schema check
                // fails after the migration. IF NOT EXISTS leaves an already present table
                // untouched.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS life_memories (
                        id TEXT NOT NULL PRIMARY KEY,
                        content TEXT NOT NULL,
                        happenedAt INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        sourceType TEXT NOT NULL DEFAULT 'MANUAL',
                        linkedReminderId TEXT,
                        syncState TEXT NOT NULL DEFAULT 'LOCAL_ONLY',
                        serverId TEXT,
                        lastSyncedAt INTEGER,
                        deletedAt INTEGER
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * This empty step still has to exist so that Room can find a path from 5 through to 8.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // No schema changes in this step.
            }
        }

        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing reminders start with an empty JSON array rather than null.
                db.execSQL("ALTER TABLE reminders ADD COLUMN checklistItemsJson TEXT NOT NULL DEFAULT '[]'")
            }
        }

        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF EXISTS lets this step succeed whether or not the table is present.
                db.execSQL("DROP TABLE IF EXISTS habit_items")
            }
        }
    }
}
