/*
 * Turns a tapped page item or a menu choice into the list of Page objects that the next screen
 * renders. Each Page holds SuperPageItem wrappers around PageItem records, and each record's
 * forward type and style are stored as decimal strings of enum indexes. The two
 * getPageByForwardType overloads switch on the forward type and hand off to private builders;
 * where a title is needed, the item-driven overload appends it to the caller's StringBuffer. Every
 * builder that needs text reads resources through the RingtonesBoxApplication singleton, so that
 * instance must exist before any call. Separate helpers resolve a ringtone's display name and read
 * the device contacts together with their phones and emails.
 */
package org.galdalin.kwjzew.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;

import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.kwjzew.AppConfig;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.Contact;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.service.AWConfig;

/**
 * Holds no state: every member is static, so the only thing calls share is the application
 * singleton they read resources from.
 */
public class PageItemForwardManager {
	
	/**
	 * Entry point for forwards that start from an existing item. It returns null when the wrapper
	 * or its PageItem is null, or when the forward type matches no case. The title is appended to
	 * activityTitle, so any text already in the buffer stays in front. position picks an entry
	 * from the item's categories, and -1 means none.
	 */
	public static ArrayList<Page> getPageByForwardType(PageItemForwardTypeEnum forwardTypeEnum,SuperPageItem superPageItem, int position,StringBuffer activityTitle)
	{
		ArrayList<Page> list = null;
		if(superPageItem == null || superPageItem.getPageItem() == null){
			return list;
		}
		PageItem pageItem =superPageItem.getPageItem();
		
		switch (forwardTypeEnum) {
		case PageItemForwardTypeToList: {
			list = buildPagesForList(pageItem, position,forwardTypeEnum);
			activityTitle.append(pageItem.getTitle());
			break;

		}
		// Both branches build the same rank list; they differ only in where the title comes from,
		// which is the wrapper's category when one is attached and otherwise the item itself.
		case PageItemForwardTypeToRankList: {
			if(superPageItem.getCategory() != null)
			{
				list = buildPagesForRankList(pageItem, position,forwardTypeEnum);
				activityTitle.append(superPageItem.getCategory().getTitle());
			}
			else{
				list = buildPagesForRankList(pageItem, position,forwardTypeEnum);
				activityTitle.append(pageItem.getTitle());
			}
			break;

		}
		case PageItemForwardTypeToTopic: {
			list = buildPagesForTopic(pageItem, position);
			activityTitle.append(pageItem.getTitle());
			break;

		}
		// A category at position is used only when position is not -1 and is inside the list. For
		// example, with three categories, position 2 builds from the third one, while position 3
		// or -1 falls back to a category built from the item's own fields.
		case PageItemForwardTypeToCategory: {
			//build new pages
			if(pageItem.getCategories() != null && pageItem.getCategories().size() > position && position != -1){
				list = buildPagesForCategory(pageItem.getCategories().get(position));
				activityTitle.append(pageItem.getCategories().get(position).getTitle());
			}else{
				list = buildPagesForCategory(superPageItem);
				activityTitle.append(pageItem.getTitle());
			}
			break;
		}
		// The three set-current-ringtone types share one builder, which appends the matching title
		// and chooses the page name itself.
		case PageItemForwardTypeSetCurrentCallRingtone:
		case PageItemForwardTypeSetCurrentNotificationRingtone:
		case PageItemForwardTypeSetCurrentAlarmRingtone:
		{
			list = buildChangeSetRingtonePages(forwardTypeEnum,activityTitle);
			break;
		}

		// Unmatched forward types leave list null, so callers have to handle a null result.
		default:

			break;

		}
		return list;
		
	}
	    
	/**
	 * Overload for menu destinations that need no source item. This overload never writes
	 * activityTitle, because each builder puts its title on the Page. Any other forward type
	 * returns null.
	 */
	public static ArrayList<Page> getPageByForwardType(PageItemForwardTypeEnum forwardTypeEnum, StringBuffer activityTitle) {
		ArrayList<Page> list = null;
		switch (forwardTypeEnum) {
		case PageItemForwardTypeToSetting: {
			list = buildSettingPages();
			break;
		}
		case PageItemForwardTypeToContactUs: {
			list = buildContactUsPages();
			break;
		}
		case PageItemForwardTypeToAboutUs: {
			list = buildAboutUsPages();
			break;
		}
		case PageItemForwardTypeToReport: {
			list = buildReportPages();
			break;
		}
		default:

			break;

		}
		return list;

	}
	
	/**
	 * Builds a single search-result page for the keyword. The iw flag goes into the wrapper's user
	 * info under the key "iw" so the screen that shows the list can read it, and preload 0 marks
	 * the list as not preloaded.
	 */
	public static ArrayList<Page> buildPagesForKeyword(Keyword keyword, boolean iw){
		ArrayList<Page> list = new ArrayList<>();
		// build page
		Page page = new Page();

		page.setName(keyword.getName());
		page.setTitle(keyword.getName());

		SuperPageItem superPageItem = new SuperPageItem();
		LinkedTreeMap<String, Object> info = new LinkedTreeMap<>();
		info.put("iw", iw);
		superPageItem.setUserInfo(info);
		superPageItem.setPageName(page.getName());
		PageItem pageItem = new PageItem();
		// set default information
		pageItem.setPreload(0);
		pageItem.setName(keyword.getName());
		// Forward type and style are kept as the enum index written in decimal;
		// isSupportForwardType reads this form back with Integer.valueOf.
		pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToSearchList.getIndex()));
		pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
		superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
		// set page item
		superPageItem.setPageItem(pageItem);
		page.getSuperPageItems().add(superPageItem);
		list.add(page);
		return list;
	}

	/**
	 * Builds one page with a single report-style item that has preload 1, an empty name and the
	 * NotFound forward type.
	 */
	private static ArrayList<Page> buildReportPages()
	{
		ArrayList<Page> list = new ArrayList<>();

		// build page
		Page page = new Page();

		page.setName("Report");
		page.setTitle(RingtonesBoxApplication.getInstance().getResources().getString(R.string.ringtone_info_report));

		SuperPageItem superPageItem = new SuperPageItem();
		superPageItem.setPageName(page.getName());
		PageItem pageItem = new PageItem();
		// set default information
		pageItem.setPreload(1);
		pageItem.setName("");
		pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
		pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeReport.getIndex()));
		superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeReport.getIndex()));
		// set page item

		superPageItem.setPageItem(pageItem);
		page.getSuperPageItems().add(superPageItem);

		list.add(page);

		return list;
	}


	public static String getRingtoneName(String soundPath){
		RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
		String result = "";
		File newSoundFile = new File(soundPath);
		if(soundPath.startsWith("content://")){
			Uri playuri = Uri.parse(soundPath);	
			Cursor cursor = app.getContentResolver().query(playuri, new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
			if(cursor != null){
				if(cursor.getCount() != 0){
					// getColumnIndexOrThrow throws IllegalArgumentException if the provider's
					// result has no TITLE column.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
					cursor.moveToFirst();
					result = cursor.getString(column_index);
				}
				// The cursor is closed whether or not it had rows, so an empty result does not
				// leak it.
				cursor.close();
			}			
		}else{

			result = newSoundFile.getName();
		}
		return result;		
	}

	/**
	 * Reads every device contact into a Contact, running one query for all contacts and then two
	 * more per contact, one for phone rows and one for email rows. A contact with N entries
	 * therefore costs 2N+1 queries. It needs contacts read permission at run time.
	 */
	private static ArrayList<Contact> getAllContacts() {
		ArrayList<Contact> contactsList = new ArrayList<>();
		RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
		ContentResolver cr = app.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);

		int columnIndexID = 0;
		int columnIndexName = 0;
		int columnIndexRingtone = 0;
		// Column indexes are looked up only when there are rows. With zero rows the loop below
		// never runs, so the default index 0 is never used.
		if (cur.getCount() > 0) {
			columnIndexID = cur.getColumnIndex(ContactsContract.Contacts._ID);
			columnIndexName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			columnIndexRingtone = cur.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
			
		}		
		while (cur.moveToNext()) {
			Contact contact = new Contact();
			String id = cur.getString(columnIndexID);
			String name = cur.getString(columnIndexName);
			String customRingone = cur.getString(columnIndexRingtone);
			// _ID holds the numeric row id, so Long.valueOf parses it. The same id string is
			// reused below in the phone and email selections.
			contact.setContactID(Long.valueOf(id));
			contact.setName(name);
			contact.setCustomRingtone(customRingone);
			
			// The display name is resolved only for a non-null, non-empty custom ringtone;
			// otherwise customRingtoneName stays unset.
			if(customRingone != null && !"".equalsIgnoreCase(customRingone)){		
				String customRingtoneName = getRingtoneName(customRingone);
				contact.setCustomRingtoneName(customRingtoneName);
			}

			Cursor phonesCursor = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ id, null, null);
			if(phonesCursor != null){
				int columnIndex = 0;
				if (phonesCursor.getCount() > 0) {
					columnIndex = phonesCursor.getColumnIndex(Phone.NUMBER);
					
				}
				// Each row overwrites the phone, so a contact with several numbers ends up with
				// the last one the cursor returns.
				while (phonesCursor.moveToNext()) {
					String phone = phonesCursor.getString(columnIndex);
					contact.setPhone(phone);
				}
				phonesCursor.close();
			}


			Cursor emailCursor = cr.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "="
							+ id, null, null);
			
			if(emailCursor != null){
				int columnIndex = 0;
				if (emailCursor.getCount() > 0) {
					columnIndex = emailCursor.getColumnIndex(Email.ADDRESS);
				}
				// As with phones, each email row replaces the previous one, so only the last
				// address is kept.
				while (emailCursor.moveToNext()) {
					String email = emailCursor.getString(columnIndex);
					contact.setEmail(email);
				}			
				emailCursor.close();
			}
			contactsList.add(contact);
			
		}
		cur.close();
		return contactsList;
		
	}

	/**
	 * Builds the tab pages for choosing a ringtone to set as call, notification or alarm sound. It
	 * appends the matching title to activityTitle and builds one page per entry of the titles
	 * array, pairing titles[i] with names[i] by index. The first page lists the recommended source
	 * and the rest list the history tables.
	 */
	private static ArrayList<Page> buildChangeSetRingtonePages(PageItemForwardTypeEnum forwardTypeEnum, StringBuffer activityTitle)
	{
		ArrayList<Page> list = new ArrayList<>();
		Context c = RingtonesBoxApplication.getInstance();
		// Stays empty when forwardTypeEnum is none of the three handled types, so every page then
		// gets an empty name.
		String pageName = "";
		switch (forwardTypeEnum) {
		case PageItemForwardTypeSetCurrentCallRingtone:
		{
			// getText returns a CharSequence, and this cast relies on the resource being a plain,
			// unstyled string.
			activityTitle.append((String)c.getResources().getText(R.string.set_call_list_title));
			pageName = "SetCall";
			break;
		}
		case PageItemForwardTypeSetCurrentNotificationRingtone:
		{
			activityTitle.append((String)c.getResources().getText(R.string.set_message_list_title));
			pageName = "SetMessage";
			break;
		}
		case PageItemForwardTypeSetCurrentAlarmRingtone:
		{
			activityTitle.append((String)c.getResources().getText(R.string.set_alarm_list_title));
			pageName = "SetAlarm";
			break;
		}
		}
		
		
		String[] tilteStrs = { 
				c.getResources().getString(R.string.title_recommand),
				c.getResources().getString(R.string.mine_like),
				c.getResources().getString(R.string.mine_share),
				c.getResources().getString(R.string.mine_download),
				c.getResources().getString(R.string.mine_listen),
				c.getResources().getString(R.string.mine_before_set_call),
				c.getResources().getString(R.string.mine_before_set_message),
				c.getResources().getString(R.string.mine_before_set_alarm)
				};
		
		// Only the recommended source is sorted by "hot"; every history list is sorted by "new".
		String recommandStr = "auto_weekly_sync";
		String recommandSort = "hot";
		String[] names = { recommandStr,
				DBRingtonesManager.LikeHistory,
				DBRingtonesManager.ShareHistory,
				DBRingtonesManager.DownloadHistory,
				DBRingtonesManager.ListenHistory,
				DBRingtonesManager.SetCallHistory,
				DBRingtonesManager.SetNotificationHistory,
				DBRingtonesManager.SetAlarmHistory,
				DBRingtonesManager.SetCrbtHistory};
		for (int i = 0; i < tilteStrs.length; i++) {
					
			// build page
			Page page = new Page();				
			page.setName(pageName);
			page.setTitle(tilteStrs[i]);
			
			SuperPageItem superPageItem = new SuperPageItem();	
			superPageItem.setPageName(pageName);						
			
			PageItem pageItem = new PageItem();			
			pageItem.setName(names[i]);
			// Only the first entry has this name, so only page 0 gets the "hot" sort.
			if(pageItem.getName().equals(recommandStr)){
				pageItem.setSort(recommandSort);
			}else{
				pageItem.setSort("new");
			}
			pageItem.setPreload(0);
			pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToList.getIndex()));
			pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
			// set page item
			superPageItem.setPageItem(pageItem);
			// The local style is copied from the item's style so the two always agree.
			superPageItem.setLocalStyleType(pageItem.getStyle());
			page.getSuperPageItems().add(superPageItem);
			list.add(page);
		}

		return list;
	}

	/**
	 * Builds one page with one entry per row of AppConfig.settingItems, where row[0] is an icon
	 * resource id and row[1] a string resource id. A row whose icon equals the placeholder id
	 * becomes a separator and resets the child counter. Every other row becomes a setting cell
	 * numbered within its section, so rows placeholder, A, B, placeholder, C get indexes none, 0,
	 * 1, none, 0.
	 */
	private static ArrayList<Page> buildSettingPages()
	{
		
		ArrayList<Page> list = new ArrayList<>();
		
		// build page
		Page page = new Page();				
		page.setName("Setting");
				
		int settingArray[][] = AppConfig.settingItems;
		Context c = RingtonesBoxApplication.getInstance();

		int i = 0;
		for(int[] item : settingArray){
			// The title is set inside the loop, so an empty settingItems array leaves the page
			// without a title.
			page.setTitle(c.getResources().getString(R.string.title_setting));
			SuperPageItem superPageItem = new SuperPageItem();		
			superPageItem.setPageName(page.getName());
			
			PageItem pageItem = new PageItem();
			
			pageItem.setPreload(1);
			pageItem.setName("");
			pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
			if(item[0] == R.id.setting_placeholder){			
				pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingSeparatedCell.getIndex()));
				superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingSeparatedCell.getIndex()));
				i = 0;
				
			}else{
				pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
				superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
				superPageItem.setChildIndex(i);
				LinkedTreeMap<String, String> infoForDisplay = new LinkedTreeMap<>();	
				// The icon id is stored as a decimal string and the title as resolved text; both
				// go into the wrapper's user info under "ItemInfo".
				infoForDisplay.put("icon", String.valueOf(item[0]));
				infoForDisplay.put("title", c.getResources().getString(item[1]));
				superPageItem.getUserInfo().put("ItemInfo", infoForDisplay);
				i++;
			}
			// set page item
			superPageItem.setPageItem(pageItem);
			page.getSuperPageItems().add(superPageItem);
		}
		list.add(page);
	
		return list;
		
	
	}
	
	/**
	 * Builds the contact page from AppConfig.contactUsItems with the same section numbering as the
	 * settings page. Placeholder rows become section headers titled by row[1], and every other row
	 * gets a child index. Only rows with exactly three elements also get display info.
	 */
	private static   ArrayList<Page> buildContactUsPages() {
		ArrayList<Page> list = new ArrayList<>();
		
		// build page
		Page page = new Page();				
		page.setName("ContactUs");
		int contactUsArray[][] = AppConfig.contactUsItems;
		Context c = RingtonesBoxApplication.getInstance();
		
		int i = 0;
		for(int[] item : contactUsArray){
			page.setTitle(c.getResources().getString(R.string.title_contact_us));
			SuperPageItem superPageItem = new SuperPageItem();		
			superPageItem.setPageName(page.getName());
			
			PageItem pageItem = new PageItem();
			
			pageItem.setPreload(1);
			pageItem.setName("");
			pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));

			if(item[0] == R.id.contactUs_placeholder){			                                                           
				pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtoneSeparated.getIndex()));
				superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtoneSeparated.getIndex()));
				pageItem.setTitle(c.getString(item[1]));
				i = 0;
				
			}else{				
				pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
				superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSettingCell.getIndex()));
				
				superPageItem.setChildIndex(i);
					LinkedTreeMap<String, String> infoForDisplay = new LinkedTreeMap<>();	
					if(item.length == 3){
						infoForDisplay.put("icon", String.valueOf(item[0]));

						// The title comes from AWConfig.getStringByName, called with the resolved
						// strings of row[2] and row[1] in that order.
						String title = AWConfig.getStringByName(c.getResources().getString(item[2]), c.getResources().getString(item[1]));
						infoForDisplay.put("title", title);
						superPageItem.getUserInfo().put("ItemInfo", infoForDisplay);
					}
					// The counter advances even for rows without display info, so numbering stays
					// aligned with row order inside the section.
					i++;
			}
			// set page item
			superPageItem.setPageItem(pageItem);
			page.getSuperPageItems().add(superPageItem);
		}
		list.add(page);
	
		return list;
	}
	
	/**
	 * Builds one page with a single about-style item that has preload 1 and the NotFound forward
	 * type.
	 */
	private static   ArrayList<Page> buildAboutUsPages()
	{
		ArrayList<Page> list = new ArrayList<>();
		
		// build page
		Page page = new Page();				
		page.setName("AboutUs");
		Context c = RingtonesBoxApplication.getInstance();
		page.setTitle(c.getResources().getString(R.string.title_about_us));
			
		SuperPageItem superPageItem = new SuperPageItem();	
		superPageItem.setPageName(page.getName());
		PageItem pageItem = new PageItem();
		// set default information
		pageItem.setPreload(1);
		pageItem.setName("");
		pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
		pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeAboutUs.getIndex()));
		superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeAboutUs.getIndex()));
		// set page item
		
		superPageItem.setPageItem(pageItem);
		page.getSuperPageItems().add(superPageItem);
		list.add(page);	
		
		return list;
	}
	/**
	 * Builds three tab pages for a category: tab 0 sorts by "new", tab 1 by "hot" and tab 2 by
	 * "random". Each tab has its own PageItem and wrapper, but all three share the same Category
	 * object. The category's title is placed on each page first and then replaced by the tab
	 * label, and the category's own sort is not read here.
	 */
	public static  ArrayList<Page> buildPagesForCategory(Category category){
		ArrayList<Page> list = new ArrayList<>();
		for(int i = 0; i < 3; i++){
			// build page
			Page page = new Page();				
			page.setName(category.getName());
			Context c = RingtonesBoxApplication.getInstance();
			
			page.setTitle(category.getTitle());
								
			SuperPageItem superPageItem = new SuperPageItem();		
			superPageItem.setPageName(page.getName());
			
			PageItem pageItem = new PageItem();
			// set default information
			pageItem.setName(category.getName());
			pageItem.setIcon(category.getIcon());
			pageItem.setPreload(0);
			pageItem.setTitle(category.getTitle());
			pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToCategory.getIndex()));
			pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
			superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
			
			if(i == 0){
				pageItem.setSort("new");
				page.setTitle((String)c.getResources().getText(R.string.category_new));
			}else if(i == 1){
				pageItem.setSort("hot");
				page.setTitle((String)c.getResources().getText(R.string.category_hot));
			}else if(i == 2){
				pageItem.setSort("random");
				page.setTitle((String)c.getResources().getText(R.string.category_random));
			}
			
			// set page item
			
			superPageItem.setPageItem(pageItem);
			superPageItem.setCategory(category);
			page.getSuperPageItems().add(superPageItem);
			list.add(page);
		}
		return list;
	}

	/**
	 * Builds a Category from the item's name, title, icon and sort, then produces the same three
	 * new/hot/random tabs as the public overload. The copied sort stays on the category, but each
	 * tab's PageItem gets its own fixed sort.
	 */
	private static   ArrayList<Page> buildPagesForCategory(SuperPageItem sourceSuperPageItem) {
		ArrayList<Page> list = new ArrayList<>();
		PageItem sourcePageItem = sourceSuperPageItem.getPageItem();
		Category category = new Category();
		category.setName(sourcePageItem.getName());
		category.setTitle(sourcePageItem.getTitle());
		category.setIcon(sourcePageItem.getIcon());
		category.setSort(sourcePageItem.getSort());
		for(int i = 0; i < 3; i++){
			// build page
			Page page = new Page();				
			page.setName(category.getName());
			Context c = RingtonesBoxApplication.getInstance();
			
			page.setTitle(category.getTitle());
								
			SuperPageItem superPageItem = new SuperPageItem();		
			superPageItem.setPageName(page.getName());
			
			PageItem pageItem = new PageItem();
			// set default information
			pageItem.setName(category.getName());
			pageItem.setIcon(category.getIcon());
			pageItem.setPreload(0);
			pageItem.setTitle(category.getTitle());
			pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToCategory.getIndex()));
			pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
			superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
			
			if(i == 0){
				pageItem.setSort("new");
				page.setTitle((String)c.getResources().getText(R.string.category_new));
			}else if(i == 1){
				pageItem.setSort("hot");
				page.setTitle((String)c.getResources().getText(R.string.category_hot));
			}else if(i == 2){
				pageItem.setSort("random");
				page.setTitle((String)c.getResources().getText(R.string.category_random));
			}
			
			// set page item
			
			superPageItem.setPageItem(pageItem);
			superPageItem.setCategory(category);
			page.getSuperPageItems().add(superPageItem);
			list.add(page);
		}
		return list;
		
	}
	/**
	 * Wraps a copy of the item in a single-list page. The copy keeps the name, sort, title, icon
	 * and the forward fields, while the style is forced to the single flow list and preload to 0.
	 */
	private static   ArrayList<Page> buildPagesForList(PageItem pageItem,
			int position, PageItemForwardTypeEnum forwardTypeEnum) {
		ArrayList<Page> list = new ArrayList<>();
		// build page
		Page page = new Page();				
		page.setName(pageItem.getName());
		page.setTitle(pageItem.getTitle());
							
		SuperPageItem superPageItem = new SuperPageItem();		
		superPageItem.setPageName(page.getName());
		PageItem newPageItem = new PageItem();
		// set default information
		
		newPageItem.setPreload(0);
		newPageItem.setName(pageItem.getName());
		newPageItem.setSort(pageItem.getSort());
		newPageItem.setTitle(pageItem.getTitle());
		newPageItem.setIcon(pageItem.getIcon());
		newPageItem.setIsforward(pageItem.getIsforward());
		newPageItem.setForwardType(pageItem.getForwardType());
		newPageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
		superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
		
			
		// set page item
		superPageItem.setPageItem(newPageItem);
		page.getSuperPageItems().add(superPageItem);
		list.add(page);
		return list;
	}
	/**
	 * Builds a single rank-list page. When position points inside the item's categories, name,
	 * sort, title and icon come from that category; otherwise they come from the item. For
	 * example, position 1 with two categories uses the second one, while position 2 or -1 uses the
	 * item. The forward fields always come from the item.
	 */
	private static ArrayList<Page> buildPagesForRankList(PageItem pageItem,
			int position, PageItemForwardTypeEnum currentForwardTypeEnum) {
		ArrayList<Page> list = new ArrayList<>();
		// build page
		Page page = new Page();				
		page.setName(pageItem.getName());
		page.setTitle(pageItem.getTitle());
							
		SuperPageItem superPageItem = new SuperPageItem();		
		superPageItem.setPageName(page.getName());
		PageItem newPageItem = new PageItem();
		// set default information
		
		newPageItem.setPreload(0);
		// Checking -1 and null before size() keeps get() from running with an index that is
		// negative or out of range.
		if(position == -1 || pageItem.getCategories() == null || pageItem.getCategories().size() <= position){
			newPageItem.setName(pageItem.getName());
			newPageItem.setSort(pageItem.getSort());
			newPageItem.setTitle(pageItem.getTitle());
			newPageItem.setIcon(pageItem.getIcon());
		}else{
			Category category = pageItem.getCategories().get(position);
			newPageItem.setName(category.getName());
			newPageItem.setSort(category.getSort());
			newPageItem.setTitle(category.getTitle());
			newPageItem.setIcon(category.getIcon());
		}
		newPageItem.setIsforward(pageItem.getIsforward());
		newPageItem.setForwardType(pageItem.getForwardType());
		newPageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex()));
		superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex()));
		
			
		// set page item
		superPageItem.setPageItem(newPageItem);
		page.getSuperPageItems().add(superPageItem);
		list.add(page);
		return list;
	}

	/**
	 * Builds one topic page with three stacked parts: a header image, a description and a song
	 * list. All three carry the category chosen by position, or null when position is -1 or out of
	 * range. Each part also receives the source item's categories.
	 */
	public static ArrayList<Page> buildPagesForTopic(PageItem pageItem, int position){
		ArrayList<Page> list = new ArrayList<>();
		// build page
		Page page = new Page();				
		page.setName(pageItem.getName());
		page.setTitle(pageItem.getTitle());

		Category cate = null;
		if(position != -1 && pageItem.getCategories() != null && pageItem.getCategories().size() > position){
			cate = pageItem.getCategories().get(position);
		}

		SuperPageItem superPageItem = new SuperPageItem();		
		superPageItem.setPageName(page.getName());
		superPageItem.setCategory(cate);

		PageItem newPageItem = new PageItem();
		newPageItem.setCategories(pageItem.getCategories());
		// set default information
		newPageItem.setPreload(1);
		newPageItem.setIcon(pageItem.getIcon());
		newPageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
		newPageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderImage.getIndex()));
		superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderImage.getIndex()));

		// set page item
		superPageItem.setPageItem(newPageItem);
		page.getSuperPageItems().add(superPageItem);

		SuperPageItem superPageForTopicDescription = new SuperPageItem();		
		superPageForTopicDescription.setPageName(page.getName());
		superPageForTopicDescription.setCategory(cate);

		PageItem topicDes = new PageItem();
		topicDes.setCategories(pageItem.getCategories());
		// set default information
		topicDes.setPreload(1);
		topicDes.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
		topicDes.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderDes.getIndex()));
		superPageForTopicDescription.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderDes.getIndex()));

		// The category's description wins only when a category was chosen and its description is
		// non-null; otherwise the item's description is used, even if it is null.
		if(cate != null && cate.getDescription() != null){

			topicDes.setDescription(cate.getDescription());
		}else{

			topicDes.setDescription(pageItem.getDescription());
		}
		superPageForTopicDescription.setPageItem(topicDes);
		page.getSuperPageItems().add(superPageForTopicDescription);

		SuperPageItem superPageForTopicList = new SuperPageItem();		
		superPageForTopicList.setPageName(page.getName());
		superPageForTopicList.setCategory(cate);

		PageItem topicList = new PageItem();
		topicList.setCategories(pageItem.getCategories());
		topicList.setPreload(0);
		topicList.setName(pageItem.getName());
		topicList.setSort(pageItem.getSort());
		topicList.setTitle(pageItem.getTitle());
		topicList.setIcon(pageItem.getIcon());
		topicList.setIsforward(pageItem.getIsforward());
		topicList.setForwardType(pageItem.getForwardType());
		topicList.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
		superPageForTopicList.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
		// The fields set just above are replaced by the chosen category's name, sort, title and
		// icon when one exists, so the list shows that category's songs instead of the topic's.
		if(cate != null){
			topicList.setName(cate.getName());
			topicList.setSort(cate.getSort());
			topicList.setTitle(cate.getTitle());
			topicList.setIcon(cate.getIcon());
		}else{
			topicList.setName(pageItem.getName());
			topicList.setSort(pageItem.getSort());
			topicList.setTitle(pageItem.getTitle());
			topicList.setIcon(pageItem.getIcon());
		}
		superPageForTopicList.setPageItem(topicList);
		page.getSuperPageItems().add(superPageForTopicList);
		list.add(page);	
		return list;
	}
	
	/**
	 * Reports whether the string is the decimal index of a known forward type by parsing it and
	 * asking the enum for a match. A null or non-numeric string makes Integer.valueOf throw
	 * NumberFormatException instead of returning false.
	 */
	public static Boolean isSupportForwardType(String forwardType)
	{
		PageItemForwardTypeEnum forwardTypeEnum = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(forwardType));
		if(forwardTypeEnum != null)
			return true;
		else
			return false;
	}
}
