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

/**
 * Room-backed implementation of LifeMemoryDao. Every method blocks the calling thread until its SQL
 * finishes, and each one opens and closes its own statement.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LifeMemoryDao_Impl implements LifeMemoryDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<LifeMemoryEntity> __insertAdapterOfLifeMemoryEntity;

  public LifeMemoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter for upsert and upsertAll. OR REPLACE deletes the row with the same id and
    // writes the new one, so every column is overwritten.
    this.__insertAdapterOfLifeMemoryEntity = new EntityInsertAdapter<LifeMemoryEntity>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `life_memories` (`id`,`content`,`happenedAt`,`createdAt`,`updatedAt`,`sourceType`,`linkedReminderId`,`syncState`,`serverId`,`lastSyncedAt`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // The bind positions 1 to 11 follow the column order in createQuery.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LifeMemoryEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getContent() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getContent());
        }
        statement.bindLong(3, entity.getHappenedAt());
        statement.bindLong(4, entity.getCreatedAt());
        statement.bindLong(5, entity.getUpdatedAt());
        if (entity.getSourceType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getSourceType());
        }
        if (entity.getLinkedReminderId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLinkedReminderId());
        }
        if (entity.getSyncState() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getSyncState());
        }
        if (entity.getServerId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getServerId());
        }
        if (entity.getLastSyncedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastSyncedAt());
        }
        if (entity.getDeletedAt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getDeletedAt());
        }
      }
    };
  }

  @Override
  public void upsert(final LifeMemoryEntity memory) {
    if (memory == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfLifeMemoryEntity.insert(_connection, memory);
      return null;
    });
  }

  @Override
  public void upsertAll(final List<LifeMemoryEntity> memories) {
    if (memories == null) throw new NullPointerException();
    // The whole list is written in one transaction. An empty list writes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfLifeMemoryEntity.insert(_connection, memories);
      return null;
    });
  }

  @Override
  public List<LifeMemoryEntity> getRecent(final int limit) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM life_memories WHERE deletedAt IS NULL ORDER BY happenedAt DESC, updatedAt DESC, id ASC LIMIT ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfHappenedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "happenedAt");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceType");
        final int _columnIndexOfLinkedReminderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkedReminderId");
        final int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLastSyncedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncedAt");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deletedAt");
        final List<LifeMemoryEntity> _result = new ArrayList<LifeMemoryEntity>();
        while (_stmt.step()) {
          final LifeMemoryEntity _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final long _tmpHappenedAt;
          _tmpHappenedAt = _stmt.getLong(_columnIndexOfHappenedAt);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpSourceType;
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null;
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType);
          }
          final String _tmpLinkedReminderId;
          if (_stmt.isNull(_columnIndexOfLinkedReminderId)) {
            _tmpLinkedReminderId = null;
          } else {
            _tmpLinkedReminderId = _stmt.getText(_columnIndexOfLinkedReminderId);
          }
          final String _tmpSyncState;
          if (_stmt.isNull(_columnIndexOfSyncState)) {
            _tmpSyncState = null;
          } else {
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState);
          }
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final Long _tmpLastSyncedAt;
          if (_stmt.isNull(_columnIndexOfLastSyncedAt)) {
            _tmpLastSyncedAt = null;
          } else {
            _tmpLastSyncedAt = _stmt.getLong(_columnIndexOfLastSyncedAt);
          }
          final Long _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt);
          }
          _item = new LifeMemoryEntity(_tmpId,_tmpContent,_tmpHappenedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSourceType,_tmpLinkedReminderId,_tmpSyncState,_tmpServerId,_tmpLastSyncedAt,_tmpDeletedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countActiveMemories() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM life_memories WHERE deletedAt IS NULL";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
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

  @Override
  public LifeMemoryEntity getById(final String id) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // deletedAt is not checked, so soft-deleted rows are returned too.
      final String _sql = "SELECT * FROM life_memories WHERE id = ? LIMIT 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfHappenedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "happenedAt");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceType");
        final int _columnIndexOfLinkedReminderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkedReminderId");
        final int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLastSyncedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncedAt");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deletedAt");
        final LifeMemoryEntity _result;
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final long _tmpHappenedAt;
          _tmpHappenedAt = _stmt.getLong(_columnIndexOfHappenedAt);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpSourceType;
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null;
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType);
          }
          final String _tmpLinkedReminderId;
          if (_stmt.isNull(_columnIndexOfLinkedReminderId)) {
            _tmpLinkedReminderId = null;
          } else {
            _tmpLinkedReminderId = _stmt.getText(_columnIndexOfLinkedReminderId);
          }
          final String _tmpSyncState;
          if (_stmt.isNull(_columnIndexOfSyncState)) {
            _tmpSyncState = null;
          } else {
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState);
          }
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final Long _tmpLastSyncedAt;
          if (_stmt.isNull(_columnIndexOfLastSyncedAt)) {
            _tmpLastSyncedAt = null;
          } else {
            _tmpLastSyncedAt = _stmt.getLong(_columnIndexOfLastSyncedAt);
          }
          final Long _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt);
          }
          _result = new LifeMemoryEntity(_tmpId,_tmpContent,_tmpHappenedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSourceType,_tmpLinkedReminderId,_tmpSyncState,_tmpServerId,_tmpLastSyncedAt,_tmpDeletedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<LifeMemoryEntity> getPendingSync() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM life_memories WHERE syncState IN ('LOCAL_ONLY', 'PENDING_SYNC') ORDER BY updatedAt ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfHappenedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "happenedAt");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfSourceType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceType");
        final int _columnIndexOfLinkedReminderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "linkedReminderId");
        final int _columnIndexOfSyncState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncState");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfLastSyncedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncedAt");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deletedAt");
        final List<LifeMemoryEntity> _result = new ArrayList<LifeMemoryEntity>();
        while (_stmt.step()) {
          final LifeMemoryEntity _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final long _tmpHappenedAt;
          _tmpHappenedAt = _stmt.getLong(_columnIndexOfHappenedAt);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpSourceType;
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null;
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType);
          }
          final String _tmpLinkedReminderId;
          if (_stmt.isNull(_columnIndexOfLinkedReminderId)) {
            _tmpLinkedReminderId = null;
          } else {
            _tmpLinkedReminderId = _stmt.getText(_columnIndexOfLinkedReminderId);
          }
          final String _tmpSyncState;
          if (_stmt.isNull(_columnIndexOfSyncState)) {
            _tmpSyncState = null;
          } else {
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState);
          }
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          final Long _tmpLastSyncedAt;
          if (_stmt.isNull(_columnIndexOfLastSyncedAt)) {
            _tmpLastSyncedAt = null;
          } else {
            _tmpLastSyncedAt = _stmt.getLong(_columnIndexOfLastSyncedAt);
          }
          final Long _tmpDeletedAt;
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null;
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt);
          }
          _item = new LifeMemoryEntity(_tmpId,_tmpContent,_tmpHappenedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpSourceType,_tmpLinkedReminderId,_tmpSyncState,_tmpServerId,_tmpLastSyncedAt,_tmpDeletedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int pendingSyncCount() {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM life_memories WHERE syncState IN ('LOCAL_ONLY', 'PENDING_SYNC')";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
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

  @Override
  public void hardDeleteById(final String id) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM life_memories WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
