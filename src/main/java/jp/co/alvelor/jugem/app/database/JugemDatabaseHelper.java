/*
 * Creates and migrates the local SQLite database holding accounts, drafts and per-account
 * settings. SQLiteOpenHelper calls onCreate for a new database and calls onUpgrade with the stored
 * version when it is older than 4, the version passed to the constructor. Upgrades apply the
 * schema steps from the stored version forward, so each listed path ends with the same
 * user_settings columns that onCreate gives.
 */
package jp.co.alvelor.jugem.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * JUGEMのデータベースヘルパークラスです。
 */
public class JugemDatabaseHelper extends SQLiteOpenHelper
{
    // データベース定数
    
    private static final int DATABASE_VERSION_NEW = 1;
    /**
     * Each constant is the schema version reached after the named change; version 4 is the current
     * one.
     */
    private static final int DATABASE_VERSION_AUTO_BR_REPLACE = 2;
    private static final int DATABASE_VERSION_INSTAGRAM_TOKEN = 3;
    private static final int DATABASE_VERSION_INSTAGRAM_USER_NAME = 4;
    

    private static final String DATABASE_NAME = "jugem";
    /**
     * jugem_id is the primary key, so there is one row per account.
     */
    private static final String CREATE_USER_TABLE_SQL = 
        "create table user (" + 
        "jugem_id text primary key, " + 
        "password text not null, " + 
        "default_flg integer not null default 0, " + 
        "create_date text not null)";
    /**
     * draft_id autoincrements, and only the two draft timestamps are required.
     */
    private static final String CREATE_DRAFT_TABLE_SQL = 
        "create table draft (" + 
        "draft_id integer primary key autoincrement, " + 
        "jugem_id text, " + 
        "entry_id integer, " + 
        "title text, " + 
        "description text, " + 
        "sequel text, " + 
        "category_id integer, " + 
        "state integer, " + 
        "create_on text, " + 
        "modify_on text, " + 
        "draft_create_on text not null, " + 
        "draft_update_on text not null )";
    /**
     * Already includes both Instagram columns, so tables created from this statement need none of
     * the alter steps.
     */
    private static final String CREATE_USER_SETTINGS_TABLE_SQL =
        "create table user_settings (" + 
        "jugem_id text primary key, " + 
        "image_quality integer not null default 2, " + 
        "image_size integer not null default 2, " + 
        "auto_break_flg integer not null default 0, " + 
        "instagram_access_token text, " + 
        "instagram_user_name text " +     
        ")";
    
    /**
     * Column names come from UserSettingsDao so the migration and the DAO use the same names.
     */
    private static final String ALTER_USER_SETTINGS_ADD_INSTAGRAM_ACCESS_TOKEN_SQL =
            "alter table user_settings add column " +
            UserSettingsDao.COLUMN_NAME_INSTAGRAM_ACCESS_TOKEN +
            " text";
    
    private static final String ALTER_USER_SETTINGS_ADD_INSTAGRAM_USER_NAME_SQL =
            "alter table user_settings add column " +
            UserSettingsDao.COLUMN_NAME_INSTAGRAM_USER_NAME +
            " text";
    
    public JugemDatabaseHelper(Context context) 
    {
        // version: 4
        super(context, DATABASE_NAME, null, DATABASE_VERSION_INSTAGRAM_USER_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_USER_TABLE_SQL);
        db.execSQL(CREATE_DRAFT_TABLE_SQL);
        db.execSQL(CREATE_USER_SETTINGS_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Stored version 2 runs the token alter, falls into the user name alter, then stops at
        // version 4's columns, and version 3 adds only the user name. Version 1 creates
        // user_settings with all columns at once and breaks, since the later alters would fail on
        // columns that already exist.
        switch (oldVersion)
        {
        case DATABASE_VERSION_NEW:
            
            // Version2: 「ユーザ設定」テーブル追加 (今のカラムすべて)
            
            db.execSQL(CREATE_USER_SETTINGS_TABLE_SQL);
            break;
            
        case DATABASE_VERSION_AUTO_BR_REPLACE:
            
            // Version3: 「Instagramトークン」カラム追加
            
            db.execSQL(ALTER_USER_SETTINGS_ADD_INSTAGRAM_ACCESS_TOKEN_SQL);
            // fall through
            
        case DATABASE_VERSION_INSTAGRAM_TOKEN:
            
            // Version4: 「Instagramユーザ名」カラム追加
            
            db.execSQL(ALTER_USER_SETTINGS_ADD_INSTAGRAM_USER_NAME_SQL);
            break;
            
        // Any other stored version runs onCreate to build the tables.
        default:
            
            // 初期化
            onCreate(db);
            break;
        }
    }

}
