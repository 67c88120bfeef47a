// Stand-in for the Bmob SDK class DeleteListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.listener;

public abstract class DeleteListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
