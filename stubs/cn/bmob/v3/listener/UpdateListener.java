// Stand-in for the Bmob SDK class UpdateListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.listener;

public abstract class UpdateListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
