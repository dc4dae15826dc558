/*
 * Loads, creates, updates and deletes per-account user settings. Each call opens a database
 * through DBUtil, hands it to a new UserSettingsDao, and closes it before returning. It also maps
 * stored integer indexes back to ImageQuality and ImageSize values, falling back to the defaults
 * in UserSettings for unknown indexes. The two lookup maps are static but are filled only by the
 * private constructor. So getInstance must have run before the static getImageQuality or
 * getImageSize is used, including from UserSettingsDao.findByJugemId.
 */
package jp.co.alvelor.jugem.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import jp.co.alvelor.jugem.app.bean.ImageQuality;
import jp.co.alvelor.jugem.app.bean.ImageSize;
import jp.co.alvelor.jugem.app.bean.UserSettings;
import jp.co.alvelor.jugem.app.database.UserSettingsDao;
import jp.co.alvelor.jugem.app.util.DBUtil;

public class UserSettingsManager
{
    /**
     * Lazily created single instance; getInstance is synchronized so concurrent first calls build
     * only one.
     */
    private static UserSettingsManager instance = null;
    
    /**
     * Index-to-enum tables whose keys match each enum's own getIndex value, which is the number
     * UserSettingsDao writes to the database.
     */
    private static Map<Integer, ImageQuality> imageQualityIndexes = null;
    private static Map<Integer, ImageSize> imageSizeIndexes = null;
    
    private UserSettingsManager()
    {
        imageQualityIndexes = new HashMap<Integer, ImageQuality>();
        imageQualityIndexes.put(new Integer(0), ImageQuality.Highest);
        imageQualityIndexes.put(new Integer(1), ImageQuality.High);
        imageQualityIndexes.put(new Integer(2), ImageQuality.Middle);
        imageQualityIndexes.put(new Integer(3), ImageQuality.Low);
        imageQualityIndexes.put(new Integer(4), ImageQuality.Lowest);
        
        imageSizeIndexes = new HashMap<Integer, ImageSize>();
        imageSizeIndexes.put(new Integer(0), ImageSize.W640);
        imageSizeIndexes.put(new Integer(1), ImageSize.W480);
        imageSizeIndexes.put(new Integer(2), ImageSize.W320);
        imageSizeIndexes.put(new Integer(3), ImageSize.W120);
    }
    
    public static synchronized UserSettingsManager getInstance()
    {
        if (instance == null)
        {
            instance = new UserSettingsManager();
        }
        
        return instance;
    }
    
    /**
     * Returns the stored row, or when none exists builds a default record, inserts it and returns
     * it, so a second call for the same id finds the row. The defaults resolve index 0 to Highest
     * quality and index 2 to W320, with automatic line breaks on and no Instagram data.
     */
    public UserSettings getUserSettings(String jugemId, Context context)
    {
        SQLiteDatabase db = DBUtil.getDatabase(context);
        UserSettingsDao userSettingsDao = new UserSettingsDao(db);
        UserSettings userSettings = userSettingsDao.findByJugemId(jugemId);
        if (userSettings == null)
        {
            userSettings = new UserSettings();
            userSettings.setJugemId(jugemId);
            userSettings.setImageQuality(
                getImageQuality(UserSettings.DEFAULT_IMAGE_QUALITY_INDEX));
            userSettings.setImageSize(
                getImageSize(UserSettings.DEFAULT_IMAGE_SIZE_INDEX));
            userSettings.setAutoBreakFlg(true);
            userSettings.setInstagramToken(null);
            userSettings.setInstagramUserName(null);
            userSettingsDao.insert(userSettings);
        }
        
        // The database is closed on both the found and the newly inserted path, so the returned
        // object is not tied to an open connection.
        db.close();
        
        return userSettings;
    }
    
    /**
     * Returns the row id from the insert, or -1 when SQLiteDatabase.insert fails, such as for a
     * jugem id that already has a row.
     */
    public long save(UserSettings userSettings, Context context)
    {
        SQLiteDatabase db = DBUtil.getDatabase(context);
        UserSettingsDao userSettingsDao = new UserSettingsDao(db);
        long result = userSettingsDao.insert(userSettings);
        db.close();
        return result;
    }
    
    public int update(UserSettings userSettings, Context context)
    {
        SQLiteDatabase db = DBUtil.getDatabase(context);
        UserSettingsDao userSettingsDao = new UserSettingsDao(db);
        int result = userSettingsDao.update(userSettings);
        db.close();
        return result;
    }
    
    /**
     * Changes a single column of the account's row; column is used as a column name and value is
     * stored as text.
     */
    public int update(
        String jugemId, String column, String value, Context context)
    {
        SQLiteDatabase db = DBUtil.getDatabase(context);
        UserSettingsDao userSettingsDao = new UserSettingsDao(db);
        int result = userSettingsDao.update(jugemId, column, value);
        db.close();
        return result;
    }
    
    public int delete(String jugemId, Context context)
    {
        SQLiteDatabase db = DBUtil.getDatabase(context);
        UserSettingsDao userSettingsDao = new UserSettingsDao(db);
        int result = userSettingsDao.delete(jugemId);
        db.close();
        return result;
    }
    
    /**
     * Unknown indexes fall back to the default: getImageQuality(7) finds no key 7 and returns the
     * value for index 0, Highest.
     */
    public static ImageQuality getImageQuality(int index)
    {
        Integer key = new Integer(index);
        return (imageQualityIndexes.containsKey(key)) 
            ? imageQualityIndexes.get(key) 
            : imageQualityIndexes.get(
                UserSettings.DEFAULT_IMAGE_QUALITY_INDEX);
    }
    
    /**
     * Same fallback as getImageQuality: index 9 yields index 2, W320, while index 3 yields W120.
     */
    public static ImageSize getImageSize(int index)
    {
        Integer key = new Integer(index);
        return (imageSizeIndexes.containsKey(key)) 
            ? imageSizeIndexes.get(key) 
            : imageSizeIndexes.get(UserSettings.DEFAULT_IMAGE_SIZE_INDEX);
    }
}
