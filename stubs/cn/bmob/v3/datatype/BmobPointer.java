// Stand-in for the Bmob SDK class BmobPointer, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.datatype;

import java.io.Serializable;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobStore;

public class BmobPointer implements Serializable {
	private String className;
	private String objectId;

	public BmobPointer(BmobObject object) {
		className = BmobStore.table(object.getClass());
		objectId = object.getObjectId();
	}
}
