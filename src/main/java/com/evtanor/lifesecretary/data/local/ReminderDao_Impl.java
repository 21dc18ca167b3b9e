/*
 * Stores and reads reminder rows in the SQLite table `reminders` through Room. Each public method
 * runs its SQL inside DBUtil.performBlocking on the shared RoomDatabase, so the calling thread
 * waits for the result. Two insert adapters bind the same eleven columns in the same order and
 * differ only in their conflict clause: upsert and upsertAll replace conflicting rows, while
 * insertAll skips them. The read methods map each column back into the eleven-argument
 * ReminderEntity constructor, turning SQL NULL into Java null for the text columns and for
 * reviewedAt. When a column is added, the INSERT column list, the bind indexes, the column-index
 * lookups and the constructor argument order must all change together.
 */
package com.evtanor.lifesecretary.data.local;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReminderDao_Impl implements ReminderDao {
  // Database handle given to every performBlocking call; it comes only from the constructor and is
  // never reassigned.
  private final RoomDatabase __db;

  // Adapter behind upsert and upsertAll. With INSERT OR REPLACE, a row that collides on a
  // uniqueness constraint is removed and the new row is written in full, so null fields on the
  // entity overwrite stored values.
  private final EntityInsertAdapter<ReminderEntity> __insertAdapterOfReminderEntity;

  // Adapter used only by insertAll. With INSERT OR IGNORE, a conflicting row is skipped and the
  // stored row keeps all its values.
  private final EntityInsertAdapter<ReminderEntity> __insertAdapterOfReminderEntity_1;

  // Builds both adapters once. They hold no connection; each call to insert receives the
  // connection opened by performBlocking.
  public ReminderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfReminderEntity = new EntityInsertAdapter<ReminderEntity>() {
      @Override
      protected String createQuery() {
        // The placeholders are positional: index 1 is id and index 11 is reviewedAt, in the same
        // order as the column list, and bind below must use the same numbering.
        return "INSERT OR REPLACE INTO `reminders` (`id`,`title`,`rawText`,`triggerAt`,`createdAt`,`repeatType`,`checklistText`,`checklistItemsJson`,`reviewType`,`reviewNote`,`reviewedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the eleven placeholders from the entity. Each nullable getter is checked first so
      // that a null becomes an explicit SQL NULL, because bindText and bindLong take non-null
      // values.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReminderEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getRawText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getRawText());
        }
        // triggerAt and createdAt have no null branch, so these two columns are written as
        // integers on every insert.
        statement.bindLong(4, entity.getTriggerAt());
        statement.bindLong(5, entity.getCreatedAt());
        if (entity.getRepeatType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getRepeatType());
        }
        if (entity.getChecklistText() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getChecklistText());
        }
        if (entity.getChecklistItemsJson() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getChecklistItemsJson());
        }
        if (entity.getReviewType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getReviewType());
        }
        if (entity.getReviewNote() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getReviewNote());
        }
        // reviewedAt is the only numeric column that can be null; a null Long is stored as SQL
        // NULL rather than as a number.
        if (entity.getReviewedAt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getReviewedAt());
        }
      }
    };
    this.__insertAdapterOfReminderEntity_1 = new EntityInsertAdapter<ReminderEntity>() {
      @Override
      protected String createQuery() {
        // The column list and order are the same as in the REPLACE query, so the shared bind
        // numbering below still lines up.
        return "INSERT OR IGNORE INTO `reminders` (`id`,`title`,`rawText`,`triggerAt`,`createdAt`,`repeatType`,`checklistText`,`checklistItemsJson`,`reviewType`,`reviewNote`,`reviewedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binding is identical to the REPLACE adapter; a change to one bind method must be copied to
      // the other.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReminderEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getRawText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getRawText());
        }
        statement.bindLong(4, entity.getTriggerAt());
        statement.bindLong(5, entity.getCreatedAt());
        if (entity.getRepeatType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getRepeatType());
        }
        if (entity.getChecklistText() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getChecklistText());
        }
        if (entity.getChecklistItemsJson() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getChecklistItemsJson());
        }
        if (entity.getReviewType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getReviewType());
        }
        if (entity.getReviewNote() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getReviewNote());
        }
        if (entity.getReviewedAt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getReviewedAt());
        }
      }
    };
  }

  // A null argument throws NullPointerException before any connection is opened. The flags false,
  // true ask for a writable connection and wrap the insert in a transaction.
  @Override
  public void upsert(final ReminderEntity reminder) {
    if (reminder == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfReminderEntity.insert(_connection, reminder);
      return null;
    });
  }

  // Every entity in the list is written inside a single transaction, so an exception partway
  // through rolls back the rows already written in that call.
  @Override
  public void upsertAll(final List<ReminderEntity> reminders) {
    if (reminders == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfReminderEntity.insert(_connection, reminders);
      return null;
    });
  }

  // Uses the IGNORE adapter. Rows whose keys already exist are left untouched, and only rows that
  // do not conflict are added.
  @Override
  public void insertAll(final List<ReminderEntity> reminders) {
    if (reminders == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfReminderEntity_1.insert(_connection, reminders);
      return null;
    });
  }

  // Read-only access with no transaction. Rows come back ordered by triggerAt ascending, so the
  // earliest trigger time is first; an empty table gives an empty list, not null.
  @Override
  public List<ReminderEntity> getAll() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM reminders ORDER BY triggerAt ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once per query rather than once per row.
        // getColumnIndexOrThrow fails if the table no longer has a column with that name.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfRawText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rawText");
        final int _columnIndexOfTriggerAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerAt");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfRepeatType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatType");
        final int _columnIndexOfChecklistText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checklistText");
        final int _columnIndexOfChecklistItemsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checklistItemsJson");
        final int _columnIndexOfReviewType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reviewType");
        final int _columnIndexOfReviewNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reviewNote");
        final int _columnIndexOfReviewedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reviewedAt");
        final List<ReminderEntity> _result = new ArrayList<ReminderEntity>();
        // step moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          final ReminderEntity _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpRawText;
          if (_stmt.isNull(_columnIndexOfRawText)) {
            _tmpRawText = null;
          } else {
            _tmpRawText = _stmt.getText(_columnIndexOfRawText);
          }
          // triggerAt and createdAt are read into primitive longs with no isNull check, which
          // matches how they are bound on insert.
          final long _tmpTriggerAt;
          _tmpTriggerAt = _stmt.getLong(_columnIndexOfTriggerAt);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpRepeatType;
          if (_stmt.isNull(_columnIndexOfRepeatType)) {
            _tmpRepeatType = null;
          } else {
            _tmpRepeatType = _stmt.getText(_columnIndexOfRepeatType);
          }
          final String _tmpChecklistText;
          if (_stmt.isNull(_columnIndexOfChecklistText)) {
            _tmpChecklistText = null;
          } else {
            _tmpChecklistText = _stmt.getText(_columnIndexOfChecklistText);
          }
          final String _tmpChecklistItemsJson;
          if (_stmt.isNull(_columnIndexOfChecklistItemsJson)) {
            _tmpChecklistItemsJson = null;
          } else {
            _tmpChecklistItemsJson = _stmt.getText(_columnIndexOfChecklistItemsJson);
          }
          final String _tmpReviewType;
          if (_stmt.isNull(_columnIndexOfReviewType)) {
            _tmpReviewType = null;
          } else {
            _tmpReviewType = _stmt.getText(_columnIndexOfReviewType);
          }
          final String _tmpReviewNote;
          if (_stmt.isNull(_columnIndexOfReviewNote)) {
            _tmpReviewNote = null;
          } else {
            _tmpReviewNote = _stmt.getText(_columnIndexOfReviewNote);
          }
          // A boxed Long keeps a stored NULL as null instead of turning it into a number.
          final Long _tmpReviewedAt;
          if (_stmt.isNull(_columnIndexOfReviewedAt)) {
            _tmpReviewedAt = null;
          } else {
            _tmpReviewedAt = _stmt.getLong(_columnIndexOfReviewedAt);
          }
          // The constructor arguments follow the table's column order, from id through reviewedAt.
          _item = new ReminderEntity(_tmpId,_tmpTitle,_tmpRawText,_tmpTriggerAt,_tmpCreatedAt,_tmpRepeatType,_tmpChecklistText,_tmpChecklistItemsJson,_tmpReviewType,_tmpReviewNote,_tmpReviewedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The finally block closes the statement whether mapping finishes normally or throws.
        _stmt.close();
      }
    });
  }

  // A null id is bound as SQL NULL. Because `id = NULL` is never true in SQL, that case matches no
  // row and the method returns null.
  @Override
  public ReminderEntity getById(final String id) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // With LIMIT 1 and a single step below, at most one row is read even if several rows share
      // the id.
      final String _sql = "SELECT * FROM reminders WHERE id = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfRawText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rawText");
        final int _columnIndexOfTriggerAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "triggerAt");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfRepeatType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatType");
        final int _columnIndexOfChecklistText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checklistText");
        final int _columnIndexOfChecklistItemsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checklistItemsJson");
        final int _columnIndexOfReviewType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reviewType");
        final int _columnIndexOfReviewNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reviewNote");
        final int _columnIndexOfReviewedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reviewedAt");
        final ReminderEntity _result;
        // When step returns false, no row matched and the result is null, so callers must handle a
        // missing reminder.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpRawText;
          if (_stmt.isNull(_columnIndexOfRawText)) {
            _tmpRawText = null;
          } else {
            _tmpRawText = _stmt.getText(_columnIndexOfRawText);
          }
          final long _tmpTriggerAt;
          _tmpTriggerAt = _stmt.getLong(_columnIndexOfTriggerAt);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpRepeatType;
          if (_stmt.isNull(_columnIndexOfRepeatType)) {
            _tmpRepeatType = null;
          } else {
            _tmpRepeatType = _stmt.getText(_columnIndexOfRepeatType);
          }
          final String _tmpChecklistText;
          if (_stmt.isNull(_columnIndexOfChecklistText)) {
            _tmpChecklistText = null;
          } else {
            _tmpChecklistText = _stmt.getText(_columnIndexOfChecklistText);
          }
          final String _tmpChecklistItemsJson;
          if (_stmt.isNull(_columnIndexOfChecklistItemsJson)) {
            _tmpChecklistItemsJson = null;
          } else {
            _tmpChecklistItemsJson = _stmt.getText(_columnIndexOfChecklistItemsJson);
          }
          final String _tmpReviewType;
          if (_stmt.isNull(_columnIndexOfReviewType)) {
            _tmpReviewType = null;
          } else {
            _tmpReviewType = _stmt.getText(_columnIndexOfReviewType);
          }
          final String _tmpReviewNote;
          if (_stmt.isNull(_columnIndexOfReviewNote)) {
            _tmpReviewNote = null;
          } else {
            _tmpReviewNote = _stmt.getText(_columnIndexOfReviewNote);
          }
          final Long _tmpReviewedAt;
          if (_stmt.isNull(_columnIndexOfReviewedAt)) {
            _tmpReviewedAt = null;
          } else {
            _tmpReviewedAt = _stmt.getLong(_columnIndexOfReviewedAt);
          }
          _result = new ReminderEntity(_tmpId,_tmpTitle,_tmpRawText,_tmpTriggerAt,_tmpCreatedAt,_tmpRepeatType,_tmpChecklistText,_tmpChecklistItemsJson,_tmpReviewType,_tmpReviewNote,_tmpReviewedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts the rows in a read-only connection. The long from SQLite is narrowed to int before it
  // is returned.
  @Override
  public int count() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM reminders";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // COUNT(*) returns exactly one row even for an empty table, for example 0 when nothing is
        // stored. The else branch is reached only if no row comes back.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Runs the DELETE in a write transaction. The number of deleted rows is not returned, so
  // deleting an unknown id, or a null id that matches nothing, completes without error.
  @Override
  public void deleteById(final String id) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM reminders WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // A single step runs the DELETE; no rows are read from it.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Returns an empty list because every column is stored directly as text or as an integer, so no
  // type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
