// Stand-in for the Bmob SDK class BmobInstallation, backed by the local JSON store (table _Installation; this device's id in _local.json).
package cn.bmob.v3;

import android.content.Context;

import java.util.UUID;

public class BmobInstallation extends BmobObject {
	private String installationId;
	private String deviceType = "android";
	private transient Context context;

	public static BmobInstallation getCurrentInstallation(Context context) {
		BmobInstallation i = new BmobInstallation();
		i.context = context;
		i.installationId = getInstallationId(context);
		return i;
	}

	public static synchronized String getInstallationId(Context context) {
		String id = BmobStore.local(context, "installationId");
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			BmobStore.setLocal(context, "installationId", id);
		}
		return id;
	}

	/** Registers this device once in _Installation. */
	public void save() {
		if (BmobStore.row(BmobStore.load(context, "_Installation"), "installationId", installationId) == null) {
			BmobStore.insert(context, this);
		}
	}
}
