// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: stores beans in the app's SQLite database
// (android.database.sqlite). A bean's table is named after its class and has a column per
// non-static field (int/long as INTEGER, the rest as TEXT); the @Id field is the row id.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbUtils {
    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
    private final SQLiteDatabase database;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        database.setVersion(config.dbVersion);
    }

    /**
     * One instance per database file.
     */
    public static synchronized DbUtils create(DaoConfig daoConfig) {
        String path = daoConfig.context.getDatabasePath(daoConfig.dbName).getPath();
        DbUtils dao = daoMap.get(path);
        if (dao == null) {
            dao = new DbUtils(daoConfig);
            daoMap.put(path, dao);
        }
        return dao;
    }

    public static DbUtils create(Context context) {
        return create(new DaoConfig(context));
    }

    public synchronized void save(Object entity) throws DbException {
        try {
            List<Field> columns = columns(entity.getClass(), false);
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field field : columns) {
                names.append(names.length() > 0 ? "," : "").append(field.getName());
                marks.append(marks.length() > 0 ? ",?" : "?");
            }
            SQLiteStatement statement = database.compileStatement("INSERT INTO " + table(entity.getClass())
                    + " (" + names + ") VALUES (" + marks + ")");
            for (int i = 0; i < columns.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, columns.get(i).get(entity));
            }
            statement.executeInsert();
            statement.close();
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            Field id = idField(entity.getClass());
            database.delete(table(entity.getClass()), id.getName() + " = ?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * If the table is not there yet, this stub creates it and returns null. xUtils 2 checks first
     * and returns null without creating anything.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        ArrayList<T> list = new ArrayList<T>();
        try {
            Class<?> type = selector.getEntityType();
            Cursor cursor = selector.query(database, table(type));
            try {
                while (cursor.moveToNext()) {
                    Object entity = type.getDeclaredConstructor().newInstance();
                    for (Field field : columns(type, true)) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (cursor.isNull(index)) continue;
                        if (field.getType() == int.class || field.getType() == Integer.class) {
                            field.set(entity, cursor.getInt(index));
                        } else if (field.getType() == long.class || field.getType() == Long.class) {
                            field.set(entity, cursor.getLong(index));
                        } else {
                            field.set(entity, cursor.getString(index));
                        }
                    }
                    list.add((T) entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    public synchronized long count(Selector selector) throws DbException {
        try {
            return selector.count(database, table(selector.getEntityType()));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * The table's name, created on first use.
     */
    private String table(Class<?> type) {
        // This stub names the table by the class's simple name. xUtils 2, when there is no @Table
        // annotation, uses the full class name with dots turned into underscores.
        String name = type.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        Field id = idField(type);
        sql.append(id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type, false)) {
            boolean integer = field.getType() == int.class || field.getType() == Integer.class
                    || field.getType() == long.class || field.getType() == Long.class;
            sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : " TEXT");
        }
        database.execSQL(sql.append(")").toString());
        return name;
    }

    private static List<Field> columns(Class<?> type, boolean withId) {
        ArrayList<Field> list = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
            if (!withId && field.isAnnotationPresent(Id.class)) continue;
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static Field idField(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Id.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        // Here a bean must have an @Id field. xUtils 2 also accepts a field named id or _id with
        // no annotation.
        throw new IllegalArgumentException(type + " has no @Id field");
    }
}
