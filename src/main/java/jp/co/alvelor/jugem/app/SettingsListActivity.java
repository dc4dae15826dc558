/*
 * Builds a two-level settings menu of four groups (account, basic, user, image) and opens an input
 * dialog for whichever row the user taps. onCreate fills parallel lists of group maps and
 * per-group child maps, binds them through a SimpleExpandableListAdapter, and installs a
 * child-click listener. The listener turns each group and child position into a dialog label
 * through the index constants. Those constants, the add order in onCreate and the switch cases
 * must therefore stay aligned. A screen view is also reported to Google Analytics on creation.
 */
package jp.co.alvelor.jugem.app;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.alvelor.jugem.app.util.JUGEMUtil;

public class SettingsListActivity extends ExpandableListActivity {
	
    /**
     * Map keys shared by every group and child row map; the adapter binds the value under KEY_NAME
     * to text1 and the value under KEY_SUB to text2 of the two-line list item layout.
     */
    private static final String KEY_NAME = "NAME";
    private static final String KEY_SUB = "SUB";
    
    /**
     * Group positions as handed to onChildClick; they must follow the order in which onCreate adds
     * entries to groupData and childData, or a tap opens a dialog from another group.
     */
    private static final int GROUP_INDEX_ACCOUNT = 0;
    private static final int GROUP_INDEX_BASIC = 1;
    private static final int GROUP_INDEX_USER = 2;
    private static final int GROUP_INDEX_IMAGE = 3;
    
    /**
     * Child positions within the account group, matching the add order of its three rows in
     * onCreate.
     */
    private static final int ACCOUNT_CHILD_INDEX_JUGEMID = 0;
    private static final int ACCOUNT_CHILD_INDEX_BLOG_URL = 1;
    private static final int ACCOUNT_CHILD_INDEX_PASSWORD = 2;
    
    /**
     * Child positions within the basic group; the values 0 to 6 follow the add order of its seven
     * rows.
     */
    private static final int BASIC_CHILD_INDEX_BLOG_NAME = 0;
    private static final int BASIC_CHILD_INDEX_BLOG_INFO = 1;
    private static final int BASIC_CHILD_INDEX_NUMBER_OF_ENTRY = 2;
    private static final int BASIC_CHILD_INDEX_NUMBER_OF_CATEGORY = 3;
    private static final int BASIC_CHILD_INDEX_NUMBER_OF_ARCHIVES = 4;
    private static final int BASIC_CHILD_INDEX_SORT_DIRECTION_OF_COMMENTS = 5;
    private static final int BASIC_CHILD_INDEX_SORT_DIRECTION_OF_TRACKBACK = 6;
    
    /**
     * User and image child positions follow the add order of their rows in the same way.
     */
    private static final int USER_CHILD_INDEX_NICKNAME = 0;
    private static final int USER_CHILD_INDEX_INTRODUCTION = 1;
    private static final int USER_CHILD_INDEX_TWITTER = 2;
    
    private static final int IMAGE_CHILD_INDEX_QUALITY = 0;
    private static final int IMAGE_CHILD_INDEX_SIZE = 1;
    
    /**
     * Built once in onCreate; the list reads all group and child rows from it.
     */
    private ExpandableListAdapter expandableListAdapter;
    
    /**
     * Assigned in onCreate and used there once to start a session and report the screen view.
     */
    private Tracker tracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    
        super.onCreate(savedInstanceState);
        // Get the tracker object
        tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-00000000-0");
        // Set start session true
        tracker.setStartSession(true);
        // Send a screen view
        tracker.trackView("/SettingListActivity");

        
        // groupData holds one map per group, and childData holds, at the same index, the list of
        // row maps for that group, so both lists must grow in the same order.
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
        
        
        groupData.add(createGroupMap(new String[] 
        		{"アカウント情報", "JUGEMアカウント情報を編集します。"}));
        groupData.add(createGroupMap(new String[] 
        		{"基本設定", "基本設定を編集します。"}));
        groupData.add(createGroupMap(new String[] 
        		{"ユーザ設定", "ユーザ設定を編集します。"}));
        groupData.add(createGroupMap(new String[] 
        		{"画像設定", "画像設定を編集します。"}));

        // AccountSettings
        List<String[]> childInfoList = new ArrayList<String[]>();
        childInfoList.add(new String[]{"JUGEM ID", "JUGEM IDを設定します。"});
        childInfoList.add(new String[]{"ブログURL", "ブログURLを設定します。"});
        childInfoList.add(new String[]{"パスワード", "パスワードを設定します。"});
        childData.add(createGroupChildren(childInfoList));
        
        // BasicSettings
        childInfoList = new ArrayList<String[]>();
        // Basic rows carry an empty subtitle, so their second text line is blank.
        childInfoList.add(new String[]{"ブログ名", ""});
        childInfoList.add(new String[]{"ブログ説明文", ""});
        childInfoList.add(new String[]{"記事の表示件数", ""});
        childInfoList.add(new String[]{"カテゴリ表示件数", ""});
        childInfoList.add(new String[]{"アーカイブ(月別/日別)の表示件数", ""});
        childInfoList.add(new String[]{"コメントの並び順", ""});
        childInfoList.add(new String[]{"トラックバックの並び順", ""});
        childData.add(createGroupChildren(childInfoList));
        
        // UserSettings
        childInfoList = new ArrayList<String[]>();
        childInfoList.add(new String[]{"ニックネーム", "記事の投稿者名などに使用されます。"});
        childInfoList.add(new String[]{"自己紹介", "自己紹介を設定します。"});
        childInfoList.add(new String[]{"twitter", "twitterのアカウント情報を設定します。"});
        childData.add(createGroupChildren(childInfoList));
        
        // ImageSettings
        childInfoList = new ArrayList<String[]>();
        childInfoList.add(new String[]{"画質", "投稿する画質を設定します。"});
        childInfoList.add(new String[]{"サイズ", "投稿する画像サイズを設定します。"});
        childData.add(createGroupChildren(childInfoList));
        
        // Group and child rows use the same layout, keys and view ids, so each map's name shows on
        // the first line and its subtitle on the second.
        expandableListAdapter = new SimpleExpandableListAdapter(
                this,
                groupData,
                android.R.layout.simple_expandable_list_item_2,
                new String[] { KEY_NAME, KEY_SUB },
                new int[] { android.R.id.text1, android.R.id.text2 },
                childData,
                android.R.layout.simple_expandable_list_item_2,
                new String[] { KEY_NAME, KEY_SUB },
                new int[] { android.R.id.text1, android.R.id.text2 }
                );
          setListAdapter(expandableListAdapter);

          ExpandableListView lv = getExpandableListView();
          lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions are resolved first by group, then by child; a pair with no case, for
				// example group 0 with child 3, matches no inner case and shows nothing.
				switch(groupPosition) {
				case GROUP_INDEX_ACCOUNT:
					switch(childPosition) {
					case ACCOUNT_CHILD_INDEX_JUGEMID:
						JUGEMUtil.showDialog("ブログ設定", "JUGEM ID", SettingsListActivity.this);
						break;
					case ACCOUNT_CHILD_INDEX_BLOG_URL:
						JUGEMUtil.showDialog("ブログ設定", "ブログURL", SettingsListActivity.this);
						break;
					case ACCOUNT_CHILD_INDEX_PASSWORD:
						JUGEMUtil.showDialog("ブログ設定", "パスワード", SettingsListActivity.this);
						break;
					}
					break;
				case GROUP_INDEX_BASIC:
					switch(childPosition) {
					case BASIC_CHILD_INDEX_BLOG_NAME:
						JUGEMUtil.showDialog("ブログ設定", "ブログ名", SettingsListActivity.this);
						break;
					case BASIC_CHILD_INDEX_BLOG_INFO:
						JUGEMUtil.showDialog("ブログ設定", "ブログ紹介文", SettingsListActivity.this);
						break;
					case BASIC_CHILD_INDEX_NUMBER_OF_ENTRY:
						JUGEMUtil.showDialog("ブログ設定", "記事の表示件数", SettingsListActivity.this);
						break;
					case BASIC_CHILD_INDEX_NUMBER_OF_CATEGORY:
						JUGEMUtil.showDialog("ブログ設定", "カテゴリ表示件数", SettingsListActivity.this);
						break;
					case BASIC_CHILD_INDEX_NUMBER_OF_ARCHIVES:
						JUGEMUtil.showDialog("ブログ設定", "アーカイブ(月別/日別)の表示件数", SettingsListActivity.this);
						break;
					case BASIC_CHILD_INDEX_SORT_DIRECTION_OF_COMMENTS:
						JUGEMUtil.showDialog("ブログ設定", "コメントの並び順", SettingsListActivity.this);
						break;
					case BASIC_CHILD_INDEX_SORT_DIRECTION_OF_TRACKBACK:
						JUGEMUtil.showDialog("ブログ設定", "トラックバックの並び順", SettingsListActivity.this);
						break;
					}
					break;
				case GROUP_INDEX_USER:
					switch(childPosition) {
					case USER_CHILD_INDEX_NICKNAME:
						JUGEMUtil.showDialog("ブログ設定", "ニックネーム", SettingsListActivity.this);
						break;
					case USER_CHILD_INDEX_INTRODUCTION:
						JUGEMUtil.showDialog("ブログ設定", "自己紹介", SettingsListActivity.this);
						break;
					case USER_CHILD_INDEX_TWITTER:
						JUGEMUtil.showDialog("ブログ設定", "twitter設定", SettingsListActivity.this);
						break;
					}
					break;
				case GROUP_INDEX_IMAGE:
					switch(childPosition) {
					case IMAGE_CHILD_INDEX_QUALITY:
						JUGEMUtil.showDialog("ブログ設定", "画質", SettingsListActivity.this);
						break;
					case IMAGE_CHILD_INDEX_SIZE:
						JUGEMUtil.showDialog("ブログ設定", "画像サイズ", SettingsListActivity.this);
						break;
					}
					break;
				}
				
				// Returning false reports the click as not handled, so the list view's own click
				// handling still runs.
				return false;
			}
        });
    }

    /**
     * Builds one row map from a two-element array, element 0 as the name and element 1 as the
     * subtitle; an array shorter than two throws ArrayIndexOutOfBoundsException. Each call makes a
     * new HashMap, so no two rows share a map.
     */
    private Map<String, String> createGroupMap(String[] groupInfo) 
    {
        Map<String, String> groupMap = new HashMap<String, String>();
        groupMap.put(KEY_NAME, groupInfo[0]);
        groupMap.put(KEY_SUB, groupInfo[1]);
        return groupMap;
    }

    /**
     * Turns each name/subtitle pair into its own row map, keeping list order; the account list of
     * three pairs yields three maps at positions 0 to 2. A null or empty list yields null, not an
     * empty list, and the caller stores that as the group's children.
     */
    private List<Map<String, String>> createGroupChildren(List<String[]> childInfoList) 
    {
        if (childInfoList == null || childInfoList.size() == 0) return null;
        
        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
        for (int i = 0; i < childInfoList.size(); i++) {
        	String[] childInfo = childInfoList.get(i);
        	Map<String, String> childMap = new HashMap<String, String>();
            childMap.put(KEY_NAME, childInfo[0]);
            childMap.put(KEY_SUB, childInfo[1]);
            children.add(childMap);
        }
        
        return children;
    }
    
    /**
     * Only delegates to the superclass; nothing is released here.
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
}
