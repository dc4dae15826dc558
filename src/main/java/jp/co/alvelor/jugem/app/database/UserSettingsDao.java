/*
 * Maps UserSettings objects to rows of user_settings, one per jugem id. Enum settings are stored
 * as their getIndex values and read back through UserSettingsManager's static lookups, so an
 * out-of-range stored index becomes the default rather than an error. The auto-break flag is
 * written as "1" or "0" and read as true only for 1. findByJugemId returns null for a missing row,
 * which UserSettingsManager.getUserSettings turns into a new default record.
 */
package jp.co.alvelor.jugem.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.alvelor.jugem.app.UserSettingsManager;
import jp.co.alvelor.jugem.app.bean.UserSettings;

public class UserSettingsDao
{
    private static final String TABLE_NAME = "user_settings";
    
    /**
     * Public so JugemDatabaseHelper's alter statements and callers of update(jugemId, column,
     * value) use the same names.
     */
    public static final String COLUMN_NAME_JUGEM_ID = "jugem_id";
    public static final String COLUMN_NAME_IMAGE_QUALITY = "image_quality";
    public static final String COLUMN_NAME_IMAGE_SIZE = "image_size";
    public static final String COLUMN_NAME_AUTO_BREAK_FLG = "auto_break_flg";
    public static final String COLUMN_NAME_INSTAGRAM_ACCESS_TOKEN = "instagram_access_token";
    public static final String COLUMN_NAME_INSTAGRAM_USER_NAME = "instagram_user_name";

    /**
     * Read by position in findByJugemId, 0 through 5.
     */
    private static final String[] COLUMN_NAMES = {
        COLUMN_NAME_JUGEM_ID, COLUMN_NAME_IMAGE_QUALITY,
        COLUMN_NAME_IMAGE_SIZE, COLUMN_NAME_AUTO_BREAK_FLG, 
        COLUMN_NAME_INSTAGRAM_ACCESS_TOKEN, COLUMN_NAME_INSTAGRAM_USER_NAME
    };
    
    private SQLiteDatabase database = null;
    
    public UserSettingsDao(SQLiteDatabase database)
    {
        this.database = database;
    }

    /**
     * Needs non-null imageQuality and imageSize, since getIndex is called on both; null Instagram
     * fields are stored as SQL null.
     */
    private ContentValues createContentValue(UserSettings userSettings)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_JUGEM_ID, userSettings.getJugemId());
        values.put(
            COLUMN_NAME_IMAGE_QUALITY, 
            userSettings.getImageQuality().getIndex());
        values.put(
            COLUMN_NAME_IMAGE_SIZE, 
            userSettings.getImageSize().getIndex());
        // Text "1" or "0" goes into an integer column; findByJugemId reads it with getInt and
        // tests for 1.
        values.put(
            COLUMN_NAME_AUTO_BREAK_FLG, 
            (userSettings.getAutoBreakFlg() == true) ? "1" : "0");
        values.put(
            COLUMN_NAME_INSTAGRAM_ACCESS_TOKEN, 
            userSettings.getInstagramToken());
        values.put(
            COLUMN_NAME_INSTAGRAM_USER_NAME, 
            userSettings.getInstagramUserName());
        
        return values;
    }
    
    /**
     * Returns the new row id, or -1 when a row for this jugem id already exists or the insert
     * fails.
     */
    public long insert(UserSettings userSettings)
    {
        ContentValues values = createContentValue(userSettings);
        return this.database.insert(TABLE_NAME, null, values);
    }
    
    /**
     * Rewrites every column of the account's row and returns the number of rows changed, 0 if the
     * row does not exist.
     */
    public int update(UserSettings userSettings)
    {
        ContentValues values = createContentValue(userSettings);
        return this.database.update(
            TABLE_NAME, 
            values, 
            COLUMN_NAME_JUGEM_ID + " = ?", 
            new String[] { String.valueOf(userSettings.getJugemId()) });
    }
    
    /**
     * Writes one column as text, for example column auto_break_flg with value "1"; the other
     * columns keep their values.
     */
    public int update(String jugemId, String column, String value)
    {
        ContentValues values = new ContentValues();
        values.put(column, value);
        
        return this.database.update(
            TABLE_NAME, 
            values, 
            COLUMN_NAME_JUGEM_ID + " = ?", 
            new String[] { String.valueOf(jugemId) });
    }
    
    /**
     * Only the first matching row is read, and the primary key allows at most one. Stored quality
     * 4 and size 5 give Lowest and, since 5 is not a key, the default W320.
     */
    public UserSettings findByJugemId(String jugemId)
    {
        UserSettings userSettings = null;
        Cursor cursor = 
            this.database.query(
                TABLE_NAME, COLUMN_NAMES,          
                COLUMN_NAME_JUGEM_ID + " = ?", 
                new String[] { String.valueOf(jugemId) }, null, null, null);
        if (cursor.moveToNext())
        {
            int imageQualityIdx = cursor.getInt(1);
            int imageSizeIdx = cursor.getInt(2);
            int autoBrkFlg = cursor.getInt(3);
            
            userSettings = new UserSettings();
            userSettings.setJugemId(cursor.getString(0));
            userSettings.setImageQuality(
                UserSettingsManager.getImageQuality(imageQualityIdx));
            userSettings.setImageSize(
                UserSettingsManager.getImageSize(imageSizeIdx));
            userSettings.setAutoBreakFlg(autoBrkFlg == 1);
            userSettings.setInstagramToken(cursor.getString(4));
            userSettings.setInstagramUserName(cursor.getString(5));
        }
        // Closed on both the found and the not-found paths.
        cursor.close();
        
        return userSettings;
    }
    
    /**
     * Returns the number of rows removed, 0 or 1.
     */
    public int delete(String jugemId)
    {
        return this.database.delete(
            TABLE_NAME, 
            COLUMN_NAME_JUGEM_ID + " = ?", 
            new String[] { String.valueOf(jugemId) });
    }
}
