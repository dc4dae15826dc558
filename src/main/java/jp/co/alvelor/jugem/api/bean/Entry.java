/*
 * Serializable holder for one blog entry's fields, the type that postNewEntry and updateEntry
 * take. Most members are plain accessors. getCategoryName and getCategory store nothing; they look
 * the category up through JUGEMUtil from jugemId and categoryId, so both must be set for either to
 * find a match.
 */
package jp.co.alvelor.jugem.api.bean;

import java.io.Serializable;
import java.util.Date;

import jp.co.alvelor.jugem.app.util.JUGEMUtil;

public class Entry implements Serializable {
	
	private static final long serialVersionUID   = 2409408911565766452L;
	/**
	 * Initial draftId of every new Entry; comparing against it tells whether setDraftId has since
	 * assigned another id.
	 */
	public static final int   DEFAULT_DRAFT_ID   = -999;

	private String    jugemId        = null;
	private int       draftId        = DEFAULT_DRAFT_ID;
	/**
	 * Starts at the same -999 literal as the draft id, but written out rather than through
	 * DEFAULT_DRAFT_ID, so changing the constant leaves this default as it is.
	 */
	private int       entryId        = -999;
	/**
	 * These numeric fields all read 0 until their setters are called.
	 */
	private int       blogId         = 0;
	private int       categoryId     = 0;
	private int       themeId        = 0;
	private int       userId         = 0;
	private int       entryType      = 0;
	private String    title          = null;
	private String    description    = null;
	private String    sequel         = null;
	private int       acceptComment  = 0;
	private int       acceptTrackBack = 0;
	/**
	 * A new entry starts as Close, not Draft, unless setState changes it.
	 */
	private EntryState state         = EntryState.Close;
	/**
	 * All four timestamps start null; the entry's own creation and modification times are kept
	 * apart from the draft's.
	 */
	private Date      createOn       = null;
	private Date      modifyOn       = null;
	private Date      draftCreateOn  = null;
	private Date      draftModifyOn  = null;
	private int       lineBreak      = 0;
	private String    imageUrl       = null;
	private String    dateLabel      = null;

	public Date getDraftCreateOn() {
		return draftCreateOn;
	}
	public void setDraftCreateOn(Date draftCreateOn) {
		this.draftCreateOn = draftCreateOn;
	}
	public Date getDraftModifyOn() {
		return draftModifyOn;
	}
	public void setDraftModifyOn(Date draftModifyOn) {
		this.draftModifyOn = draftModifyOn;
	}
	public void setJugemId(String id) {
		this.jugemId = id;
	}
	public String getJugemId() {
		return jugemId;
	}
	public int getDraftId() {
		return draftId;
	}
	public void setDraftId(int draftId) {
		this.draftId = draftId;
	}	
	public int getEntryId() {
		return entryId;
	}
	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}
	public int getBlogId() {
		return blogId;
	}
	public void setBlogId(int blogId) {
		this.blogId = blogId;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	/**
	 * Resolved on each call from jugemId and categoryId rather than cached, so the name follows
	 * whatever JUGEMUtil returns at that moment.
	 */
	public String getCategoryName() {
		return JUGEMUtil.getCategoryName(jugemId, categoryId);
	}
	/**
	 * Same lookup as getCategoryName, but returns the whole Category; a null jugemId or an unset
	 * categoryId of 0 is passed through as is.
	 */
	public Category getCategory() {
		return JUGEMUtil.getCategory(jugemId, categoryId);
	}
	public int getThemeId() {
		return themeId;
	}
	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getEntryType() {
		return entryType;
	}
	public void setEntryType(int entryType) {
		this.entryType = entryType;
	}
	public String getSequel() {
		return sequel;
	}
	public void setSequel(String sequel) {
		this.sequel = sequel;
	}
	public int getAcceptComment() {
		return acceptComment;
	}
	public void setAcceptComment(int acceptComment) {
		this.acceptComment = acceptComment;
	}
	public int getAcceptTrackBack() {
		return acceptTrackBack;
	}
	public void setAcceptTrackBack(int acceptTrackBack) {
		this.acceptTrackBack = acceptTrackBack;
	}
	public EntryState getState() {
		return state;
	}
	public void setState(EntryState state) {
		this.state = state;
	}
	public Date getModifyOn() {
		return modifyOn;
	}
	public void setModifyOn(Date modifyOn) {
		this.modifyOn = modifyOn;
	}
	public int getLineBreak() {
		return lineBreak;
	}
	public void setLineBreak(int lineBreak) {
		this.lineBreak = lineBreak;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Date getCreateOn() {
		return createOn;
	}
	public void setCreateOn(Date createOn) {
		this.createOn = createOn;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setDateLabel(String dateLabel) {
		this.dateLabel = dateLabel;
	}
	public String getDateLabel() {
		return dateLabel;
	}
		
}
