// Stand-in for the Bmob SDK class CountListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.listener;

public abstract class CountListener {
	public abstract void onSuccess(int count);

	public abstract void onFailure(int code, String msg);
}
