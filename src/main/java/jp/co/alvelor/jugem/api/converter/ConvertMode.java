/*
 * Names the API operations whose responses ConverterManager converts; only some of them have a
 * registered converter.
 */
package jp.co.alvelor.jugem.api.converter;

public enum ConvertMode {
	SetupBlog,
	HasID,
	UserInformation,
	HasTwitterID,
	TwitterxAuthToken,
	DeleteTwitterToken,
	Moblog,
	Entry,
	Entries,
	Category,
	AddCategory,
	NewEntry,
	UpdateEntry,
	DeleteEntry,
	UploadImage,
	TweetEntry,
	UpdatePassword,
	UpdateBlogName,
	UpdateBlogDescription,
	UpdateUserNickname,
	UpdateUserDescription
}
