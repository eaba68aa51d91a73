/*
 * Keeps a short history of login account strings in the app-private "ZYouSDK" preferences, under
 * the key "itemKey". setMessage(Context, String) reads the current history through getMessage,
 * trims it and writes the new set. On SDK versions above 11 the platform string set is used;
 * otherwise putStringSet packs the set into one "|"-joined string and getStringSet unpacks it.
 * UpdateHistoryAccount filters the history and writes it back through setMessage(Context, Set),
 * which applies no size limit.
 */
package com.mirenix.zyousdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.mirenix.zyousdk.common.log.MTPLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SPUtil {
	private static SPUtil _spUtil = null;
	//存储Key
	private static final String key ="ZYouSDK";
	//存储账号Key
	private static final String itemKey = "setAccounts";
	//默认保存3条历史记录
	private static final int saveCount = 3;
	private MTPLog log = MTPLog.getInstance();
	/**
	 * Created lazily on the first call and reused after that.
	 */
	public static SPUtil getInstance() {
		if (_spUtil == null) {
			_spUtil = new SPUtil();
		}
		return _spUtil;
	}

	/**
	 * Appends each element followed by "|", in set order, so {"a","b"} becomes "a|b|". An empty
	 * set is written as "".
	 */
	private SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
		boolean hasStringSet = values != null;
		String join = "";

		if((!values.isEmpty()) | hasStringSet){
			Object[] objs = values.toArray();
			for (int i = 0, y = objs.length; i < y; i++) {
				join = join + objs[i].toString();
				join = join + "|";
			}
			editor.putString(key, join);
		}
		return editor;
	}

	private Set<String> getStringSet(SharedPreferences preferences, String key, Set<String> defaultValue) {
		String value = preferences.getString(key, "");
		Set<String> values = defaultValue;
		// An empty stored string returns defaultValue itself. split drops the trailing empty piece
		// and the isEmpty check skips inner ones, so "a||b|" reads back as {"a","b"}.
		if (!value.isEmpty()) {
			String[] splits = value.split("\\|");
			values= new HashSet<String>();
			for (int i = 0, y = splits.length; i < y; i++)
				if(!splits[i].isEmpty()){
					values.add(splits[i]);
				}
		}
		return values;
	}

	/**
	 * 保存登录账号
	 * @param act
	 * @param item
	 */
	public void setMessage(Context act, String item){
		SharedPreferences mySharePreferences = act.getSharedPreferences(key, Context.MODE_PRIVATE);
		//得到已经保存的账号列表
		Set<String> names = getMessage(act);
		Set<String> set = new HashSet<String>();
		int i = 0;// 计数
		if(names != null) {
			set.addAll(names);
			if (names.size() > 0) {
				// i counts the entries other than item, and once it reaches saveCount each later
				// entry is removed. With stored {a,b,c} and item d, whichever entry comes third in
				// HashSet order is dropped and d is added, leaving three. An entry equal to item
				// is removed, is not counted, and is re-added below.
				Iterator<String> it = names.iterator();
					while (it.hasNext()) {
					String temp = it.next();
					i++;
					if(temp.equals(item)) {
						set.remove(temp);
						i--;
					}
					if(i >= saveCount)
						set.remove(temp);
				}
			}
		}
		set.add(item);
		SharedPreferences.Editor editor = mySharePreferences.edit();
		if (getAndroidSDKVersion() > 11) {
			editor.putStringSet("itemKey",set);
		}else {
			putStringSet(editor,"itemKey",set);
		}

		editor.commit();
	}

	/**
	 * 将登录历史中包含该账号的记录删除
	 * @param act
	 * @param item
	 */
	public void UpdateHistoryAccount(Context act, String item){
		Set<String> names = getMessage(act);
		Set<String> set = new HashSet<String>();
		if(names != null) {
			set.addAll(names);
			if (names.size() > 0) {
				Iterator<String> it = names.iterator();
				while (it.hasNext()) {
					String temp = it.next();
					// Removes every entry that contains item with all "TU" taken out, so item
					// "TU42" drops both "42" and "x42y".
					if(temp.indexOf(item.replace("TU","")) >= 0)
						set.remove(temp);
				}
			}
		}
		setMessage(act,set);

	}
	/**
	 * 保存登录账号列表
	 * @param act
	 * @param item
	 */
	public void setMessage(Context act, Set<String> item){
		SharedPreferences mySharePreferences = act.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharePreferences.edit();
		if (getAndroidSDKVersion() > 11) {
			editor.putStringSet("itemKey",item);
		}else {
			putStringSet(editor,"itemKey",item);
		}
		editor.commit();
	}

	/**
	 * 获取记录过的账号（历史登录账号）
	 * @param act
	 * @return
	 */
	public Set<String> getMessage(Context act) {
		SharedPreferences mySharePreferences = act.getSharedPreferences(key, Context.MODE_PRIVATE);
		Set<String> names = null;
		if (getAndroidSDKVersion() > 11) {
			names = mySharePreferences.getStringSet("itemKey", null);
		} else {
			names = getStringSet(mySharePreferences, "itemKey", new HashSet<String>());
		}
		return names;
	}

	/**
	 * 获取内容
	 * @param getParam
	 * @return
	 */
	public String getSPContent(String getParam){
		// Returns the second comma-separated field, so "a,b,c" gives "b". Input with no comma
		// throws ArrayIndexOutOfBoundsException.
		String strArr[] = getParam.split(",");
		return strArr[1];
	}


	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			log.e(e);
		}
		return version;
	}
}
