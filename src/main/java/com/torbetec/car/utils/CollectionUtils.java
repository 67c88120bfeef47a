/*
 * Indexes chat users by username into a new HashMap. A null list gives an empty map, and a
 * repeated username keeps the later user.
 */
package com.torbetec.car.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.im.bean.BmobChatUser;

public class CollectionUtils {
	public static Map<String, BmobChatUser> list2map(List<BmobChatUser> users) {
		Map<String, BmobChatUser> map = new HashMap<String, BmobChatUser>();
		if (users != null) {
			for (BmobChatUser user : users) {
				map.put(user.getUsername(), user);
			}
		}
		return map;
	}
}
