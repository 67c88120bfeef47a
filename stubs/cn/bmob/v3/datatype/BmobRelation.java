// Stand-in for the Bmob SDK class BmobRelation, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobStore;

/** Pending adds (true) and removes (false) by objectId, applied to the owner's row on save or update. */
public class BmobRelation implements Serializable {
	private String className;
	private Map<String, Boolean> ops = new LinkedHashMap<String, Boolean>();

	public void add(BmobObject object) {
		className = BmobStore.table(object.getClass());
		ops.put(object.getObjectId(), true);
	}

	public void remove(BmobObject object) {
		className = BmobStore.table(object.getClass());
		ops.put(object.getObjectId(), false);
	}
}
