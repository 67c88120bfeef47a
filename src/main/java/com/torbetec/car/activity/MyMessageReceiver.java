/*
 * Handles broadcasts whose "msg" extra is a JSON push, turning it into system notifications or
 * calls on the registered EventListeners. When the network is up, parseMessage first shows a
 * notification for each of the admin, chadangadmin, chadang and service keys that is present. It
 * then branches on "tag": an empty tag is a chat message, "add" a friend request, "agree" an
 * accepted request and "readed" a read receipt, while "offline" is ignored. Whenever listeners are
 * registered in the static ehList, the chat, friend-request and read-receipt branches hand their
 * events to them instead of posting a notification. The static mNewNum counts chat notifications
 * and appears in their titles.
 */
package com.torbetec.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobNotifyManager;
import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.EventListener;
import cn.bmob.im.inteface.OnReceiveListener;
import cn.bmob.im.util.BmobJsonUtil;
import cn.bmob.im.util.BmobLog;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.CollectionUtils;
import com.torbetec.car.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyMessageReceiver extends BroadcastReceiver {

    public static final int NOTIFY_ID = 0;
    
	/**
	 * Shared static registry. Every broadcast walks it, and a non-empty list suppresses chat and
	 * friend-request notifications.
	 */
	public static ArrayList<EventListener> ehList = new ArrayList<EventListener>();

	public static int mNewNum = 0;	//新消息条数

	BmobUserManager userManager;
	/**
	 * Refreshed on every onReceive. showOtherNotify and the chat branch read it, so they see the
	 * user current when the broadcast arrived.
	 */
	User currentUser;
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("收到的message = intent");
		String json = intent.getStringExtra("msg");
		BmobLog.i("收到的message = " +json);
		System.out.println("收到的message = " + json);

		userManager = BmobUserManager.getInstance(context);
		currentUser = userManager.getCurrentUser(User.class);
		boolean isNetConnected = CommonUtils.isNetworkAvailable(context);
		// Offline, the push is not parsed at all, and listeners only receive onNetChange(false).
		if(isNetConnected) {
			parseMessage(context,json);
		} else {
			for (int i = 0; i < ehList.size(); i++) {
				((EventListener)ehList.get(i)).onNetChange(isNetConnected);
			}
		}

	}

	private void parseMessage(final Context context, final String json) {
		try {
			JSONObject jo = new JSONObject(json);
			
			// The four notification keys are checked independently, so one push can raise several
			// notifications before the tag handling below runs.
			String adminMess = BmobJsonUtil.getString(jo, "admin");
			if (!TextUtils.isEmpty(adminMess)) {
				showAdminNotify(context,adminMess);
			}
			
			String chadangAdminMess =  BmobJsonUtil.getString(jo,"chadangadmin");
			if (!TextUtils.isEmpty(chadangAdminMess)) {
				showChadangAdminNotify(context,chadangAdminMess);
			}
			
			String chadangMess =  BmobJsonUtil.getString(jo,"chadang");
			if (!TextUtils.isEmpty(chadangMess)) {
				showChadangNotify(context,chadangMess);
			}
			
			String serviceMess = BmobJsonUtil.getString(jo,"service");
			if (!TextUtils.isEmpty(serviceMess)) {
				showServiceNotify(context,serviceMess);
			}
			
			String tag = BmobJsonUtil.getString(jo,"tag");		//服务器自定义的标识，主要用来判断是否客户端发送过来的离线消息
			if(tag.equals("offline")){

			}else{
				final String fromId = BmobJsonUtil.getString(jo,"fId");
				final String toId = BmobJsonUtil.getString(jo, "tId");
				final String msgTime = BmobJsonUtil.getString(jo,"ft");			//消息发送的时间
				final String content = BmobJsonUtil.getString(jo,"mc");
				// A null sender or empty content only marks the message read by sender and time,
				// and nothing else is done with it.
				if(fromId == null || TextUtils.isEmpty(content)){
						BmobChatManager.getInstance(context).updateMsgReaded(true,fromId, msgTime);	
						BmobLog.i("该消息发送方为黑名单用户");
				}else{//接受普通消息
					// Content containing this keyword is dropped with no save, listener call or
					// notification. The same test is repeated on the saved message's content
					// below.
					if (content.contains("微信")) {
					}else {
						if (tag.equals("")) {
							BmobChatManager.getInstance(context).createReceiveMsg(json,new OnReceiveListener() {
								public void onSuccess(BmobMsg msg) {
									if (msg != null) {
										String content = msg.getContent();
										if (!TextUtils.isEmpty(content)) {
											if (!content.contains("微信")) {
												// Registered listeners get the message and no
												// notification is posted.
												if(ehList.size()>0){//有监听的时候，传入过去
													for (int i = 0; i < ehList.size(); i++) {
														((EventListener) ehList.get(i)).onMessage(msg);
													}
												}
												else{
													// The setting is turned into text and compared with
													// "true", so only an enabled push setting continues.
													String is=CarApp.getmInstance().getSpUtil().isAllowPushNotify()+ "";
													System.out.println("  isAllow = "+is);
													if(is.equals("true")){
														if(currentUser!=null){
															// Only messages addressed to the current user raise
															// the count and notify. After two such messages,
															// mNewNum is 2 and the title reads "<sender>
															// (2条新消息)".
															if(currentUser.getObjectId().equals(toId)){
																mNewNum++;
																System.out.println("  mNewNum = "+mNewNum);
																showMsgNotify(context,msg);			
															}
														}
													}
												}
												
											}
										}
									}
								}

								@Override
								public void onFailure(int code, String msg) {
									BmobLog.i("获取接收的消息失败："+msg);
								}
							});
						}else if(tag.equals("add")){			//接收到的添加好友请求
							// The invitation is saved locally before any user check, so it is
							// stored even when no user is logged in.
							BmobInvitation message = BmobChatManager.getInstance(context).saveReceiveInvite(json,toId);
							if(currentUser!=null){
								if(toId.equals(currentUser.getObjectId())){
									if(ehList.size()>0){//有监听的时候，传入过去
										//不再发送通知到通知栏
										for (EventListener handler : ehList){
											handler.onAddUser(message);	
										}	
									}else{
										
										// Without listeners, the request goes to the tray through
										// showOtherNotify, which applies the push setting and
										// recipient checks again.
										showOtherNotify(context,message.getFromname(),toId,message.getFromname()+"请求添加好友",NewFriendActivity.class);	
									}
								}
							}
						}else if(tag.equals("agree")){//接收到的对方同意添加自己为好友
							final String username = BmobJsonUtil.getString(jo,"fu");
							//根据用户名添加对方为好友，成功后刷新本地好友列表
							BmobUserManager.getInstance(context).addContactAfterAgree(username, new FindListener<BmobChatUser>() {
								@Override
								public void onError(int arg0, String arg1) {
									BmobLog.i("addContactAfterAgree失败："+arg0+" "+arg1);
								}
				
								@Override
								public void onSuccess(List<BmobChatUser> arg0) {
									// Runs only after the contact is added, and rebuilds the app's
									// contact map from the local database.
									CarApp.getmInstance().setContactList(CollectionUtils.list2map(BmobDB.create(context).getContactList()));	//重新更新
								}
							});
							// Posted right away, without waiting for the asynchronous contact add
							// to finish.
							showOtherNotify(context,username,toId,username+"同意添加您为好友",MainActivity.class);
							//已经添加了好友了，再保存同意信息到本地
							BmobMsg.createAndSaveRecentAfterAgree(context,json);		//保存会话
						}else if(tag.equals("readed")){//消息已读回执
							String conversionId = BmobJsonUtil.getString(jo,"mId");
							if(currentUser!=null){
								//1、修改某条消息为已读状态
								BmobChatManager.getInstance(context).updateMsgStatus(conversionId,msgTime);
								//接收方是当前用户时，通知监听者该条消息已读
								if(toId.equals(currentUser.getObjectId())){
									if(ehList.size()>0){//有监听的时候，传入
										for (EventListener handler : ehList){
											handler.onReaded(conversionId,msgTime);	
										}	
									}
								}
							}
						}
					}
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
			BmobLog.i("parseMessage错误："+e.getMessage());
		}
	}

	/** 显示消息通知
	* @Title: showMsgNotify
	* @param context    
	*/
	public void showMsgNotify(Context context,BmobMsg msg){
		int icon = R.drawable.logo;
		CharSequence tickerText;
		if( msg.getMsgType() == 1 && msg.getContent().contains("\\ue")){
			tickerText = "[表情]";
		} else if(msg.getMsgType() == 2  ){
			tickerText = "[图片]";
		} else if ( msg.getMsgType() == 4) {
			tickerText = "[语音]";
		} else if ( msg.getMsgType() == 3) {
			tickerText = "[位置]";
		} else {
			tickerText = msg.getContent();
		}
		
		// Both ticker and body become "sender:label", so an image from X reads "X:[图片]".
		tickerText = msg.getBelongUsername()+":"+tickerText;
		String contentTitle = msg.getBelongUsername() + " ("+mNewNum+"条新消息)";
		String contentText = tickerText.toString();
		System.out.println("  showMsgNotify = "+contentTitle);
		Intent intent = new Intent(context, MainActivity.class);
		// With SINGLE_TOP, a MainActivity already at the top of the task receives the intent
		// instead of a new copy being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		//允许声音
		boolean isAllowVoice = CarApp.getmInstance().getSpUtil().isAllowVoice();
		boolean isAllowVibrate = CarApp.getmInstance().getSpUtil().isAllowVibrate();
		BmobNotifyManager.getInstance(context).showNotifyWithExtras(isAllowVoice,isAllowVibrate,icon, tickerText.toString(), contentTitle, contentText.toString(), intent);
	}
	
	/**显示服务消息通知
	 * @Title: showServiceNotify
	 * @param context
	 * @param ticker 
	 */
	public void showServiceNotify(Context context,String ticker){
		// Always sounds and vibrates and ignores the push setting, and tapping it targets
		// ReserveFragment.
		BmobNotifyManager.getInstance(context).showNotify(true,true,R.drawable.logo,ticker,"服务消息",ticker.toString(),ReserveFragment.class);
	}
	
	/** 显示查档消息通知
	 * @Title: showChadangNotify
	 * @param context
	 * @param ticker 
	 */
	public void showChadangNotify(Context context,String ticker){
		// Same fixed sound and vibration, and it opens QueryCarInfoHistoryActivity.
		BmobNotifyManager.getInstance(context).showNotify(true, true,R.drawable.logo,ticker,"查档消息",ticker.toString(), QueryCarInfoHistoryActivity.class);
	}
	
	/** 显示查档消息通知
	 * @Title: showChadangAdminNotify
	 * @param context
	 * @param ticker 
	 */
	public void showChadangAdminNotify(Context context,String ticker){
		BmobNotifyManager.getInstance(context).showNotify(true, true,R.drawable.logo,ticker,"查档消息",ticker.toString(), MainActivity.class);
	}
	
	/**显示管理员消息通知
	 * @Title: showAdminNotify
	 * @param context
	 * @param ticker 
	 */
	public void showAdminNotify(Context context,String ticker){
		BmobNotifyManager.getInstance(context).showNotify(true, true,R.drawable.logo,ticker,"管理员消息",ticker.toString(), MainActivity.class);
	}
	
	/**显示其他的通知
	* @Title: showOtherNotify
	* @param userName
	* @param ticker
	* @param cls    
	*/
	public void showOtherNotify(Context context, String userName, String toId,String ticker,Class<?> cls){
		// Unlike the fixed notifiers above, this one honours all three settings and shows only
		// when the push is addressed to the current user.
		boolean isAllow = CarApp.getmInstance().getSpUtil().isAllowPushNotify();
		boolean isAllowVoice = CarApp.getmInstance().getSpUtil().isAllowVoice();
		boolean isAllowVibrate =  CarApp.getmInstance().getSpUtil().isAllowVibrate();
		if(isAllow){
			if(currentUser!=null){
				if(currentUser.getObjectId().equals(toId)){
					 
					BmobNotifyManager.getInstance(context).showNotify(isAllowVoice,isAllowVibrate,R.drawable.logo,ticker,userName,ticker.toString(),cls);
				}
			}
		}
	}
}
