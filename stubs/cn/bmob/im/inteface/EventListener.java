// Stand-in for the Bmob IM SDK interface EventListener, fed by the local JSON store's deliveries (cn.bmob.v3.BmobStore).
package cn.bmob.im.inteface;

import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;

public interface EventListener {
	void onMessage(BmobMsg message);

	void onReaded(String conversionId, String msgTime);

	void onNetChange(boolean isNetConnected);

	void onAddUser(BmobInvitation invitation);

	void onOffline();
}
