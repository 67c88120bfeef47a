// Stand-in for the Bmob SDK class FindStatisticsListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.listener;

public abstract class FindStatisticsListener {
	public abstract void onSuccess(Object result);

	public abstract void onFailure(int code, String msg);
}
