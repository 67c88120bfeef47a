// Stand-in for the Bmob IM SDK class OnReceiveListener, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.im.inteface;

import cn.bmob.im.bean.BmobMsg;

public abstract class OnReceiveListener {
	public abstract void onSuccess(BmobMsg message);

	public abstract void onFailure(int code, String msg);
}
