// Stand-in for the Bmob SDK class BmobObject, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3;

import android.content.Context;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
	String objectId;
	String createdAt;
	String updatedAt;
	transient Map<String, Number> incs;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/** Adds n to the stored number key on the next save or update. */
	public void increment(String key, Number n) {
		if (incs == null) {
			incs = new LinkedHashMap<String, Number>();
		}
		incs.put(key, n);
	}

	public void save(final Context context, SaveListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				BmobStore.insert(context, BmobObject.this);
				return null;
			}
		});
	}

	public void update(Context context, UpdateListener listener) {
		update(context, objectId, listener);
	}

	public void update(final Context context, final String id, UpdateListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				BmobStore.update(context, BmobObject.this, id);
				return null;
			}
		});
	}

	public void delete(final Context context, DeleteListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				BmobStore.delete(context, BmobStore.table(BmobObject.this.getClass()), objectId);
				return null;
			}
		});
	}

	public void insertBatch(final Context context, final List<BmobObject> objects, SaveListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				for (BmobObject o : objects) {
					BmobStore.insert(context, o);
				}
				return null;
			}
		});
	}
}
