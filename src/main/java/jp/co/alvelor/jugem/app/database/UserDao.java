/*
 * Reads and writes account rows in the user table: jugem id, password, a default flag and a
 * creation timestamp. The default flag marks the account listed first, and setDefault moves it
 * from one account to another.
 */
package jp.co.alvelor.jugem.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.User;

/**
 * ユーザ情報処理を行うDaoクラスです。
 */
public class UserDao 
{
    private static final String TABLE_NAME = "user";

    private static final String COLUMN_JUGEM_ID = "jugem_id";
    private static final String COLUMN_PASSWORD = "password";
    private static final String COLUMN_DEFAULT_FLG = "default_flg";
    private static final String COLUMN_CREATE_DATE = "create_date";
    
    /**
     * Read by position in findAll: 0 is the id, 1 the password and 2 the flag.
     */
    private static final String[] COLUMNS = {
        COLUMN_JUGEM_ID, COLUMN_PASSWORD, COLUMN_DEFAULT_FLG, 
        COLUMN_CREATE_DATE
    };
    
    private SQLiteDatabase database = null;
    
    public UserDao(SQLiteDatabase database)
    {
        this.database = database;
    }

    /**
     * create_date is left out, so update never changes it.
     */
    private ContentValues createContentValues(User user)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_JUGEM_ID, user.getJugemId());
        values.put(COLUMN_PASSWORD, user.getPassword());
        values.put(COLUMN_DEFAULT_FLG, (user.isDefault()) ? 1 : 0);
        return values;
    }

    /**
     * The creation time is stored as a 17-digit yyyyMMddHHmmssSSS string, so text order equals
     * time order. Returns the row id, or -1 if the jugem id already exists or the insert fails.
     */
    public long insert(User user)
    {
        ContentValues values = createContentValues(user);
        values.put(COLUMN_CREATE_DATE, 
            new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        
        return this.database.insert(TABLE_NAME, null, values);
    }

    public int update(User user)
    {
        ContentValues values = createContentValues(user);
        return this.database.update(
            TABLE_NAME, values, 
            COLUMN_JUGEM_ID + " = ?", 
            new String[] { String.valueOf(user.getJugemId()) });
    }
    
    /**
     * Sorts the default account first (flag 1 before 0), then the rest oldest first by
     * create_date. Returns an empty list when no accounts exist.
     */
    public List<User> findAll()
    {
        List<User> userList = new ArrayList<User>();
        Cursor cursor = 
            this.database.query(
                TABLE_NAME, COLUMNS, null, null, null, null, 
                COLUMN_DEFAULT_FLG + " desc, " + COLUMN_CREATE_DATE);
        while (cursor.moveToNext())
        {
            User user = new User();
            user.setJugemId(cursor.getString(0));
            user.setPassword(cursor.getString(1));
            // Only 1 counts as default; any other stored value reads as false.
            user.setDefault(cursor.getInt(2) == 1);
            userList.add(user);
        }
        cursor.close();
        
        return userList;
    }
    
    /**
     * Clearing every flag before setting one leaves at most one default, since jugem_id is unique;
     * if the id matches no row, no account stays default.
     */
    public void setDefault(String jugemId)
    {
        // default_flg の更新
        
        // 一旦全ユーザの default_flg を 0 にする
        this.database.execSQL("update " + TABLE_NAME + " set " + 
        COLUMN_DEFAULT_FLG + " = 0");
        
        // 指定の JUGEM ID を 1 にする
        this.database.execSQL("update " + TABLE_NAME + " set " + 
            COLUMN_DEFAULT_FLG + " = 1" + 
            " where " + COLUMN_JUGEM_ID + " = ?",
            new Object[] { String.valueOf(jugemId) });
    }
    
    /**
     * Returns the number of rows removed, 0 or 1 given the primary key.
     */
    public int delete(String jugemId)
    {
        return this.database.delete(
            TABLE_NAME, 
            COLUMN_JUGEM_ID + " = ?", 
            new String[] { String.valueOf(jugemId) });
    }
}
