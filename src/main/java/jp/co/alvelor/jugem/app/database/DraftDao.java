/*
 * Stores and reads Entry drafts in the draft table, converting between Entry objects and rows.
 * Each row carries the entry fields and the entry's create and modify times in two text formats.
 * It also holds the draft's own create and update times as 17-digit timestamps. Writes resolve the
 * account through JUGEMUtil.getUser and store that user's jugem id, and reads return one account's
 * drafts, newest draft first. SimpleDateFormat is not thread-safe and the formats are instance
 * fields, so one DraftDao belongs to one thread at a time.
 */
package jp.co.alvelor.jugem.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.alvelor.jugem.api.bean.Entry;
import jp.co.alvelor.jugem.api.bean.EntryState;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.app.util.JUGEMUtil;

/**
 * 下書きの処理を行うDaoクラスです。
 */
public class DraftDao
{
    private static final String TABLE_NAME = "draft";

    private static final String COLUMN_NAME_DRAFT_ID = "draft_id";
    private static final String COLUMN_NAME_JUGEM_ID = "jugem_id";
    private static final String COLUMN_NAME_ENTRY_ID = "entry_id ";
    private static final String COLUMN_NAME_TITLE = "title";
    private static final String COLUMN_NAME_DESCRIPTION = "description";
    private static final String COLUMN_NAME_SEQUEL = "sequel";
    private static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    private static final String COLUMN_NAME_STATE = "state";
    private static final String COLUMN_NAME_CREATE_ON = "create_on";
    private static final String COLUMN_NAME_MODIFY_ON = "modify_on ";
    private static final String COLUMN_NAME_DRAFT_CREATE_ON = "draft_create_on";
    private static final String COLUMN_NAME_DRAFT_UPDATE_ON = "draft_update_on";
    
    /**
     * Order matters because createDraft reads by position: 0 is draft_id, 8 create_on, 9
     * modify_on, and 10 and 11 the two draft times.
     */
    private static final String[] COLUMN_NAMES = {
        COLUMN_NAME_DRAFT_ID, COLUMN_NAME_JUGEM_ID, COLUMN_NAME_ENTRY_ID,
        COLUMN_NAME_TITLE, COLUMN_NAME_DESCRIPTION, COLUMN_NAME_SEQUEL,
        COLUMN_NAME_CATEGORY_ID, COLUMN_NAME_STATE,
        COLUMN_NAME_CREATE_ON, COLUMN_NAME_MODIFY_ON,
        COLUMN_NAME_DRAFT_CREATE_ON, COLUMN_NAME_DRAFT_UPDATE_ON
    };
    
    /**
     * Fixed width of 17 digits (4+2+2+2+2+2+3), so comparing two values as text orders them by
     * time; findByJugemId relies on this for its descending sort.
     */
    private static final String DRAFT_DATE_FORMAT = "yyyyMMddHHmmssSSS";
    
    private Context context = null;
    private SQLiteDatabase database = null;
    /**
     * Each timestamp is parsed back with the same format instance that wrote it, so a format
     * change must keep reading rows already stored.
     */
    private SimpleDateFormat createDateFormat = null;
    private SimpleDateFormat modifyDateFormat = null;
    private SimpleDateFormat draftDateFormat = null;
    
    public DraftDao(SQLiteDatabase database, Context context)
    {
        this.context = context;
        this.database = database;
        this.createDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.modifyDateFormat =
            new SimpleDateFormat("yyyyMMddHHmmss");
        this.draftDateFormat =
            new SimpleDateFormat(DRAFT_DATE_FORMAT);
    }

    /**
     * Builds the columns shared by insert and update. draft_id is left out, so insert gets an
     * autoincremented id and update never changes it. A null create or modify time is left out
     * rather than stored as empty text.
     */
    private ContentValues createContentValues(Entry entry)
    {
        // jugem_id is taken from the resolved user rather than from the entry directly.
        User user = JUGEMUtil.getUser(entry.getJugemId(), context);
        
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_JUGEM_ID, user.getJugemId());
        values.put(COLUMN_NAME_ENTRY_ID, entry.getEntryId());
        values.put(COLUMN_NAME_TITLE, entry.getTitle());
        values.put(COLUMN_NAME_DESCRIPTION, entry.getDescription());
        values.put(COLUMN_NAME_SEQUEL, entry.getSequel());
        values.put(COLUMN_NAME_CATEGORY_ID, entry.getCategoryId());
        values.put(COLUMN_NAME_STATE, entry.getState().getValue());
        if (entry.getCreateOn() != null)
        {
            values.put(COLUMN_NAME_CREATE_ON, 
                this.createDateFormat.format(entry.getCreateOn()));
        }
        
        if (entry.getModifyOn() != null)
        {
            values.put(COLUMN_NAME_MODIFY_ON, 
                this.modifyDateFormat.format(entry.getModifyOn()));
        }
        
        return values;
    }
    
    /**
     * Both draft times start equal to the entry's create time, so getCreateOn must not be null
     * here. Returns the new draft_id, or -1 on failure.
     */
    public long insert(Entry entry)
    {
        String draftDate = this.draftDateFormat.format(entry.getCreateOn());
        ContentValues values = createContentValues(entry);
        values.put(COLUMN_NAME_DRAFT_CREATE_ON, draftDate);
        values.put(COLUMN_NAME_DRAFT_UPDATE_ON, draftDate);
        
        return this.database.insert(TABLE_NAME, null, values);
    }
    
    /**
     * Matches on both jugem id and draft id and sets only draft_update_on to now; draft_create_on
     * keeps its insert value. Returns the number of rows changed, 0 when no draft matches.
     */
    public int update(Entry entry)
    {
        User user = JUGEMUtil.getUser(entry.getJugemId(), context);
        ContentValues values = createContentValues(entry);
        values.put(COLUMN_NAME_DRAFT_UPDATE_ON, 
            new SimpleDateFormat(DRAFT_DATE_FORMAT).format(new Date()));
        return this.database.update(
            TABLE_NAME, values, 
            COLUMN_NAME_JUGEM_ID + " = ?" + 
            " and " + COLUMN_NAME_DRAFT_ID + " = " + entry.getDraftId(), 
            new String[] { String.valueOf(user.getJugemId()) });
    }
    
    /**
     * Maps a cursor row in COLUMN_NAMES order to an Entry. Column 7 is not read: every loaded
     * entry gets EntryState.Draft whatever state was stored.
     */
    private Entry createDraft(Cursor cursor)
    {
        Entry entry = new Entry();
        entry.setDraftId(cursor.getInt(0));
        entry.setJugemId(cursor.getString(1));
        entry.setEntryId(cursor.getInt(2));
        entry.setTitle(cursor.getString(3));
        entry.setDescription(cursor.getString(4));
        entry.setSequel(cursor.getString(5));
        entry.setCategoryId(cursor.getInt(6));
        entry.setState(EntryState.Draft);
        
        // An empty or unparsable entry timestamp leaves that field unset instead of failing the
        // whole load.
        String tmpDateStr = cursor.getString(8);
        if (tmpDateStr != null && tmpDateStr.length() > 0)
        {
            try
            {
                entry.setCreateOn(this.createDateFormat.parse(tmpDateStr));
            } catch (ParseException e) {}
        }
        tmpDateStr = cursor.getString(9);
        if (tmpDateStr != null && tmpDateStr.length() > 0)
        {
            try
            {
                entry.setModifyOn(this.modifyDateFormat.parse(tmpDateStr));
            } catch (ParseException e) {}
        }
        tmpDateStr = cursor.getString(10);
        try
        {
            entry.setDraftCreateOn(this.draftDateFormat.parse(tmpDateStr));
        } catch (ParseException e) {}
        tmpDateStr = cursor.getString(11);
        try
        {
            entry.setDraftModifyOn(this.draftDateFormat.parse(tmpDateStr));
        } catch (ParseException e) {}
        
        return entry;
    }
    
    /**
     * Returns an empty list when the account has no drafts; the cursor is closed only after all
     * rows are read.
     */
    public List<Entry> findByJugemId(String jugemId)
    {
        List<Entry> draftList = new ArrayList<Entry>();
        Cursor cursor = 
            this.database.query(
                TABLE_NAME, COLUMN_NAMES, 
                COLUMN_NAME_JUGEM_ID + " = ?",
                new String[] { String.valueOf(jugemId) }, null, null, 
                COLUMN_NAME_DRAFT_CREATE_ON + " desc");
        while (cursor.moveToNext())
        {
            draftList.add(createDraft(cursor));
        }
        cursor.close();
        
        return draftList;
    }
    
    /**
     * Deletes one draft of the account, matched the same way as update; returns 0 when nothing
     * matches.
     */
    public int delete(Entry entry)
    {
        User user = JUGEMUtil.getUser(entry.getJugemId(), context);
        return this.database.delete(
            TABLE_NAME, 
            COLUMN_NAME_JUGEM_ID + " = ?" + 
            " and " + COLUMN_NAME_DRAFT_ID + " = " + entry.getDraftId(), 
            new String[] { String.valueOf(user.getJugemId()) });
    }
    
    /**
     * Removes every draft of the account and returns how many were removed.
     */
    public int delete(String jugemId)
    {
        return this.database.delete(
            TABLE_NAME, 
            COLUMN_NAME_JUGEM_ID + " = ?", 
            new String[] { String.valueOf(jugemId) });
    }
}
