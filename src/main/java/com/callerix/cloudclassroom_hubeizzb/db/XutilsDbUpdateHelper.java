/*
 * Upgrades an xUtils-managed SQLite database when its stored version differs from the requested
 * one. It builds a fresh temporary database, copies rows over table by table, then puts the
 * temporary file in place of the original. The caller's listener must create each table through
 * createTable, which records the entity class in the static tabClassArr. updateDatabase later
 * walks that list to copy data. tabClassArr is null until build first runs and is reset on every
 * build, so createTable belongs inside the listener.
 */
package com.callerix.cloudclassroom_hubeizzb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * xUtils数据库升级助手(使用临时数据库迁移数据的方式进行升级,但需要手动实现创建表的接口)
 */
public class XutilsDbUpdateHelper{
    private static List<Class<?>> tabClassArr;

    private XutilsDbUpdateHelper() {
    }

    /**
     * 创建/更新数据库
     */
    public static DbUtils build(Context context, String dbname, int newVersion, XutilsCreateTabListener listener) throws Exception{
        // Reset per build so only classes registered by this build's listener get copied.
        tabClassArr = Collections.synchronizedList(new ArrayList<Class<?>>());

        // Example: newVersion 3 and dbname "app.db" give "temp_3_app.db".
        String temp_dbname = "temp_" + newVersion + "_" + dbname;   //临时数据库名(需要唯一)
        // Opened raw only to read the stored user_version; a database that did not exist is
        // created here and reports 0.
        SQLiteDatabase createDatabase = context.openOrCreateDatabase(dbname, 0, null);
        int oldVersion = createDatabase.getVersion();
        createDatabase.close();

        final DbUtils dbUtils;
        // Example: stored 2 and new 3 migrate, and so does stored 4 with new 3; stored 0 or stored
        // 3 with new 3 just create tables in place.
        if(oldVersion != newVersion && oldVersion != 0){
            Log.d("print", "发现数据库更新：OldVersion：" + oldVersion + " -- NewVersion：" + newVersion);
            DbUtils old_db_utils = DbUtils.create(context, dbname, oldVersion, null);    //旧版本数据库
            DbUtils temp_db_utils = DbUtils.create(context, temp_dbname, newVersion, null);     //临时的新版本数据库

            try{
                listener.createTab(temp_db_utils);      //创建新版本表(全部)
                updateDatabase(old_db_utils, temp_db_utils);       //更新旧版数据到临时数据库
            }catch(Exception e){
                old_db_utils.close();
                temp_db_utils.close();
                context.deleteDatabase(temp_dbname);    //删除临时数据库
                throw e;
            }

            // Both handles must be closed before the files are deleted and renamed underneath
            // them.
            old_db_utils.close();
            temp_db_utils.close();
            context.deleteDatabase(dbname);     //删除原数据库
            context.getDatabasePath(temp_dbname).renameTo(context.getDatabasePath(dbname));    //将临时数据库名改为原数据库名
            // Clears any companion files still carrying the temporary name after the rename.
            context.deleteDatabase(temp_dbname);    //删除临时数据库
            dbUtils = DbUtils.create(context, dbname, newVersion, null);
        }else{
            dbUtils = DbUtils.create(context, dbname, newVersion, null);
            listener.createTab(dbUtils);
        }
        return dbUtils;
    }

    /**
     * 更新数据库内的数据
     */
    static void updateDatabase(DbUtils old, DbUtils temp){
        // A table whose copy throws DbException is logged and skipped, and the loop goes on, so
        // build still swaps databases.
        for(int i = 0; i < tabClassArr.size(); i++){
            Class<?> typeClass = tabClassArr.get(i);
            Log.d("print", "======================================================");
            try{
                Log.d("print", "准备更新表: " + typeClass.getName());
                List<?> findAll = old.findAll(typeClass);
                // Null or empty results copy nothing.
                if(findAll != null && findAll.size() >= 1){
                    temp.saveAll(findAll);
                    Log.d("print", "更新表: " + typeClass.getName() +" " + findAll.size() + "条 成功");
                }
            }catch(DbException e){
                e.printStackTrace();
                Log.d("print", "更新表: " + typeClass.getName() +" 失败");
            }
        }
    }

    /**
     * 创建表
     */
    public static void createTable(DbUtils dbUtils, Class<?> classObj) throws DbException{
        dbUtils.createTableIfNotExist(classObj);
        // The same class registered twice is copied only once.
        if(! tabClassArr.contains(classObj)){
            tabClassArr.add(classObj);
        }
    }

    /**
     * 创建表的接口
     */
    public static interface XutilsCreateTabListener{
        void createTab(DbUtils dbUtils) throws Exception;
    }
}
