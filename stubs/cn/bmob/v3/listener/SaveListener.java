// Stand-in for the Bmob SDK class SaveListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.listener;

public abstract class SaveListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
