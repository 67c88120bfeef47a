// Stand-in for the Bmob SDK class FindListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
	public abstract void onSuccess(List<T> list);

	public abstract void onError(int code, String msg);
}
