/*
 * Builds, checks and serves the app's local SQLite store, which holds two tables, reminders and
 * life_memories. Room drives it through the open delegate. createAllTables lays out a new file and
 * writes the identity hash into room_master_table, and onOpen starts change tracking. onPreMigrate
 * runs before migration steps, and onValidateSchema compares the live tables with the expected
 * ones. The invalidation tracker and clearAllTables name the same two tables, and each dao is
 * built at most once per database instance under a lock on the database object.
 */
package com.evtanor.lifesecretary.data.local;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Room database implementation for LifeSecretaryDatabase (schema version 8). Room finds this class
 * by name when the database is built.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class LifeSecretaryDatabase_Impl extends LifeSecretaryDatabase {
  // Set lazily by reminderDao. It is volatile so a thread reading it outside the lock sees a fully
  // built instance, which double-checked locking needs.
  private volatile ReminderDao _reminderDao;

  // Set lazily by lifeMemoryDao, with the same volatile double-checked pattern as _reminderDao.
  private volatile LifeMemoryDao _lifeMemoryDao;

  // Room compares version 8 with the version stored in the file to decide whether to create,
  // migrate or simply open, and then calls the hooks below on the connection it holds.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The identity hash is Room's hash of the entity schema (table names, primary keys, column
    // names, affinities and nullability); the second hash is Room's legacy form of it.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(8, "43a24efcca2ae92af544abf7a70692f5", "accffd4db4ddf7fb320597bab1724c51") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // The DEFAULT clauses are the ones the migrations use, so a new database and an upgraded
        // one end up with the same tables.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reminders` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `rawText` TEXT NOT NULL, `triggerAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `repeatType` TEXT NOT NULL DEFAULT 'NONE', `checklistText` TEXT NOT NULL DEFAULT '', `checklistItemsJson` TEXT NOT NULL DEFAULT '[]', `reviewType` TEXT NOT NULL DEFAULT 'NONE', `reviewNote` TEXT NOT NULL DEFAULT '', `reviewedAt` INTEGER, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `life_memories` (`id` TEXT NOT NULL, `content` TEXT NOT NULL, `happenedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `sourceType` TEXT NOT NULL DEFAULT 'MANUAL', `linkedReminderId` TEXT, `syncState` TEXT NOT NULL DEFAULT 'LOCAL_ONLY', `serverId` TEXT, `lastSyncedAt` INTEGER, `deletedAt` INTEGER, PRIMARY KEY(`id`))");
        // room_master_table holds a single row with a fixed id. INSERT OR REPLACE overwrites that
        // row instead of adding another, so a later open compares against exactly one stored hash.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43a24efcca2ae92af544abf7a70692f5')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the two entity tables are dropped, and room_master_table stays. Room calls this on
        // a destructive fallback and then rebuilds through createAllTables.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reminders`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `life_memories`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Sets up the tracker on this connection so that writes to reminders and life_memories
        // reach observers. Without it, queries that watch those tables would not refresh.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration step and removes Room's FTS content-sync triggers, of which
        // this schema declares none.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Column defaults are left null in the expected tables, so TableInfo does not compare them.
      // Tables created with or without the DEFAULT clauses both pass.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The capacity of 11 matches the eleven columns. Each Column holds the name, type
        // affinity, notNull, primary key position, default (null here) and origin. Only id has
        // position 1, and reviewedAt is the single nullable column, since it is the only one
        // passing false.
        final Map<String, TableInfo.Column> _columnsReminders = new HashMap<String, TableInfo.Column>(11);
        _columnsReminders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("rawText", new TableInfo.Column("rawText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("triggerAt", new TableInfo.Column("triggerAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("repeatType", new TableInfo.Column("repeatType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("checklistText", new TableInfo.Column("checklistText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("checklistItemsJson", new TableInfo.Column("checklistItemsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("reviewType", new TableInfo.Column("reviewType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("reviewNote", new TableInfo.Column("reviewNote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminders.put("reviewedAt", new TableInfo.Column("reviewedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReminders = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReminders = new HashSet<TableInfo.Index>(0);
        // TableInfo equality covers the table name, columns, foreign keys and indices. Both sets
        // are empty, so an index or foreign key added to the live table by hand would also fail
        // the check.
        final TableInfo _infoReminders = new TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
        final TableInfo _existingReminders = TableInfo.read(connection, "reminders");
        if (!_infoReminders.equals(_existingReminders)) {
          // Room treats an invalid result as a failed open. The text names the entity class and
          // prints both table layouts, so the differing column can be read straight from the
          // error.
          return new RoomOpenDelegate.ValidationResult(false, "reminders(com.evtanor.lifesecretary.data.local.ReminderEntity).\n"
                  + " Expected:\n" + _infoReminders + "\n"
                  + " Found:\n" + _existingReminders);
        }
        // Four columns here are nullable: linkedReminderId, serverId, lastSyncedAt and deletedAt.
        // No foreign key joins linkedReminderId to reminders, so the schema alone does not keep
        // that link pointing at an existing row.
        final Map<String, TableInfo.Column> _columnsLifeMemories = new HashMap<String, TableInfo.Column>(11);
        _columnsLifeMemories.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("happenedAt", new TableInfo.Column("happenedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("sourceType", new TableInfo.Column("sourceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("linkedReminderId", new TableInfo.Column("linkedReminderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("lastSyncedAt", new TableInfo.Column("lastSyncedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLifeMemories.put("deletedAt", new TableInfo.Column("deletedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysLifeMemories = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesLifeMemories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLifeMemories = new TableInfo("life_memories", _columnsLifeMemories, _foreignKeysLifeMemories, _indicesLifeMemories);
        final TableInfo _existingLifeMemories = TableInfo.read(connection, "life_memories");
        if (!_infoLifeMemories.equals(_existingLifeMemories)) {
          return new RoomOpenDelegate.ValidationResult(false, "life_memories(com.evtanor.lifesecretary.data.local.LifeMemoryEntity).\n"
                  + " Expected:\n" + _infoLifeMemories + "\n"
                  + " Found:\n" + _existingLifeMemories);
        }
        // Reached only when both tables matched. Checking stops at the first table that differs,
        // so a message never covers both.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. Only the table names
    // passed as varargs can trigger notifications, so a new entity table must be added here too.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminders", "life_memories");
  }

  // Empties both tables but leaves the schema and room_master_table in place. The false argument
  // tells performClear there are no foreign key checks to defer.
  @Override
  public void clearAllTables() {
    // No foreign keys, so the tables can be cleared in any order.
    super.performClear(false, "reminders", "life_memories");
  }

  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    // Maps each dao interface to the converter classes its implementation needs. Room uses this
    // map to check that every listed converter was supplied when the database was built.
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new HashMap<KClass<?>, List<KClass<?>>>();
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(ReminderDao.class), __toKotlinClasses(ReminderDao_Impl.getRequiredConverters()));
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(LifeMemoryDao.class), __toKotlinClasses(LifeMemoryDao_Impl.getRequiredConverters()));
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // No auto-migration specs and no auto-migrations, so schema upgrades to version 8 come only
    // from migrations supplied when the database is built.
    final Set<KClass<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<KClass<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(
      @NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ReminderDao reminderDao() {
    // The fast path reads the volatile field without locking. The second null check inside the
    // lock stops two threads that both saw null from creating two instances. Both dao getters lock
    // on this object, so a first creation of one briefly blocks the other.
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDao_Impl(this);
        }
        return _reminderDao;
      }
    }
  }

  @Override
  public LifeMemoryDao lifeMemoryDao() {
    // Same double-checked creation as reminderDao, sharing the same lock.
    if (_lifeMemoryDao != null) {
      return _lifeMemoryDao;
    } else {
      synchronized(this) {
        if(_lifeMemoryDao == null) {
          _lifeMemoryDao = new LifeMemoryDao_Impl(this);
        }
        return _lifeMemoryDao;
      }
    }
  }

  // The dao classes list their converters as Java classes; Room 2.7 wants Kotlin classes here.
  @NonNull
  private static List<KClass<?>> __toKotlinClasses(@NonNull final List<Class<?>> classes) {
    // The result keeps input order, so entry i is the Kotlin class of classes[i]. An empty list
    // gives an empty list.
    final List<KClass<?>> _result = new ArrayList<KClass<?>>(classes.size());
    for (Class<?> _class : classes) {
      _result.add(JvmClassMappingKt.getKotlinClass(_class));
    }
    return _result;
  }
}
