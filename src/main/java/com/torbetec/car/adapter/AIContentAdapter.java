/*
 * Binds a list of Feed posts to rows of the ai_item layout and wires every tap on a row to an
 * action. getConvertView inflates a row once, keeps its child views in a ViewHolder stored as the
 * view tag, and then fills in the author, time, text, images and the love and favourite state for
 * the post at that position. The avatar, name, love, comment and favourite taps need the inherited
 * currentUser; with no user they open LoginActivity instead. Love and favourite changes show at
 * once and are then written to the server through Bmob update calls, and showShare builds the
 * OnekeyShare panel for a post.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.UpdateListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torbetec.car.activity.ChatActivity;
import com.torbetec.car.activity.CommentFeedActivity;
import com.torbetec.car.activity.ImageBrowserActivity;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.ActivityUtil;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.utils.DatabaseUtil;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.utils.UtilTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AIContentAdapter extends BaseContentAdapter<Feed> {
	public static final String TAG = "AIContentAdapter";
	/**
	 * Static, and set to the application context by every constructor call, so the last adapter
	 * built wins. The binding code itself uses the inherited mContext.
	 */
	public static Context mcontext;
	
	private BitmapCacheManager carBitmapCacheManager;

	public AIContentAdapter(Context context, List<Feed> dataList) {
		super(context, dataList);
		this.mcontext = context.getApplicationContext();
		// Each adapter owns its own cache manager. generateBitmapCacheWork runs once here, before
		// any loadFormCache call from getConvertView.
		carBitmapCacheManager=new BitmapCacheManager(context,true,0,0);
		carBitmapCacheManager.generateBitmapCacheWork();	
	}
	
	public static final int SAVE_FAVOURITE = 2;

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A row is inflated and its views are looked up only when no recycled view is passed in.
		// Otherwise the holder comes back from the view tag, so every field set below must be
		// reset on each bind.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ai_item, null);
			
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_public_time);
			
			viewHolder.userLogo = (ImageView) convertView
					.findViewById(R.id.user_logo);
			viewHolder.favMark = (ImageView) convertView
					.findViewById(R.id.item_action_fav);
			
			
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.content_text);
			viewHolder.contentImage = (ImageView) convertView
					.findViewById(R.id.content_image);
			viewHolder.gvShowPic = (GridView)convertView.findViewById(R.id.mygridview);
			
			viewHolder.love = (LinearLayout) convertView
					.findViewById(R.id.item_action_love);
			viewHolder.tvLove = (TextView) convertView
					.findViewById(R.id.tv_item_action_love);
			
			viewHolder.share = (LinearLayout) convertView
					.findViewById(R.id.item_action_share);
			
			viewHolder.comment = (LinearLayout) convertView
					.findViewById(R.id.item_action_comment);// comment

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Feed entity = dataList.get(position);
		// The fav flag is cleared on every bind and reloaded from the local database further down.
		// The love flag is loaded from the local database here.
		entity.setMyFav(false);
		entity.setMyLove(DatabaseUtil.getInstance(mContext).isLoved(entity));
		final User user = entity.getAuthor(); 
		
		// The author's contact, not the user name, is shown. An empty or null contact sets an
		// empty string so a recycled row doesn't keep the previous post's name.
		String nick = entity.getAuthor().getContact();
		if (!TextUtils.isEmpty(nick))
			viewHolder.userName.setText(nick);
		else
			viewHolder.userName.setText("");
		// getTimeSpan returns markup, which Html.fromHtml turns into styled text.
		viewHolder.tvTime.setText(Html.fromHtml(TimeUtil.getTimeSpan(
				entity.getCreatedAt(), true)));

		
		
		
		String avator = user.getAvatar();
		// The avatar loads asynchronously into the recycled ImageView, using the shared display
		// options from UtilTools.
		ImageLoader.getInstance().displayImage(avator, viewHolder.userLogo, UtilTools.options);
		
		// Listeners are set again on every bind so each closure holds this row's entity. A
		// recycled view would otherwise open the author of an earlier post.
		viewHolder.userLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (currentUser == null) {
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					// The author object travels as a Serializable extra under the key "user".
					Intent to_center_Intent = new Intent(mContext,ChatActivity.class);
					User author = entity.getAuthor();
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", author);
					to_center_Intent.putExtras(bundle);
					mContext.startActivity(to_center_Intent);
				}
			}
		});

		viewHolder.userName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentUser == null) {
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent to_center_Intent = new Intent(mContext,ChatActivity.class);
					User author = entity.getAuthor();
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", author);
					to_center_Intent.putExtras(bundle);
					mContext.startActivity(to_center_Intent);
				}
			}
		});		
		// 展示文字
		viewHolder.contentText.setText(entity.getContent());
		
		// The cast needs getPicList to return an ArrayList, because putStringArrayListExtra takes
		// one.
		final ArrayList<String> picList=(ArrayList<String>) entity.getPicList();
		// Three layouts: no pictures hides both image views, one picture uses the single
		// ImageView, and two or more use the grid. For example, with three URLs the grid shows
		// three cells, and tapping the third opens the browser at position 2.
		if(picList==null||picList.size()<=0){
			viewHolder.contentImage.setVisibility(View.GONE);
			viewHolder.gvShowPic.setVisibility(View.GONE);
			//展示图片
		}else if(picList.size()==1){
			viewHolder.contentImage.setVisibility(View.VISIBLE);
			viewHolder.gvShowPic.setVisibility(View.GONE);
			String url=picList.get(0);
			viewHolder.contentImage.setVisibility(View.VISIBLE);
			// The single image goes through the bitmap cache manager, not through ImageLoader as
			// the avatar does.
			carBitmapCacheManager.loadFormCache(url, viewHolder.contentImage);
			viewHolder.contentImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					Intent mIntent=new Intent(mContext, ImageBrowserActivity.class);
					mIntent.putStringArrayListExtra("photos",picList); 
					mIntent.putExtra("position",0);  
					mContext.startActivity(mIntent);
				}
				
		   });

		}else{//不止一张图片
			viewHolder.contentImage.setVisibility(View.GONE);
			viewHolder.gvShowPic.setVisibility(View.VISIBLE);
			viewHolder.gvShowPic.setFocusable(false);//使子holder可以响应用户点击事件~
			// A fresh FeedGridAdapter is built on every bind, so the grid always shows this post's
			// list even in a recycled row.
			viewHolder.adapter = new FeedGridAdapter(mContext, picList);
			viewHolder.gvShowPic.setAdapter(viewHolder.adapter);
			
			viewHolder.gvShowPic.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent mIntent=new Intent(mContext, ImageBrowserActivity.class);
					mIntent.putStringArrayListExtra("photos",picList); 
					// This position is the tapped grid cell, not the list row; it shadows the
					// outer parameter.
					mIntent.putExtra("position", position);  
					mContext.startActivity(mIntent);  	
				}				 
			 });
		}

		// The count is turned into text by concatenation. The colour marks whether the local
		// database records this post as loved.
		viewHolder.tvLove.setText("" + entity.getLove());
		if (!entity.getMyLove())
			viewHolder.tvLove.setTextColor(Color.parseColor("#828282"));
		else
			viewHolder.tvLove.setTextColor(Color.parseColor("#D95555"));

		// A final copy of the holder, so the anonymous listeners below can reach it.
		final ViewHolder holder = viewHolder;

		// Love is optimistic: the count and colour change first, then entity.update sends the
		// change. For example, with a count of 5 on a post not yet loved, a tap shows 6 and sends
		// +1; on failure onFailure restores 5 and the grey colour.
		viewHolder.love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				User localUser = currentUser;
				if (localUser != null) {
					// The button stays disabled until update reports back, so a second tap can't
					// send another delta while the first is pending.
					holder.love.setEnabled(false);
					// The new state is the inverse of what the database holds, not of the flag on
					// the entity.
					entity.setMyLove(!DatabaseUtil.getInstance(mContext)
							.isLoved(entity));
					if (entity.getMyLove()) {
						holder.tvLove.setTextColor(Color.parseColor("#D95555"));
						entity.setLove(entity.getLove() + 1);
						// increment asks the server to add the delta to its stored value. setLove
						// only changes the local number used for display.
						entity.increment("love", 1);
						holder.tvLove.setText("" + entity.getLove());
						com.torbetec.car.utils.ActivityUtil.show(mContext,"点赞成功~");
					} else {
						holder.tvLove.setTextColor(Color.parseColor("#828282"));
						entity.setLove(entity.getLove() - 1);
						entity.increment("love", -1);
						holder.tvLove.setText("" + entity.getLove());
						com.torbetec.car.utils.ActivityUtil.show(mContext,"取消点赞。");
					}
					entity.update(mContext, new UpdateListener() {

						@Override
						public void onFailure(int arg0, String arg1) {
							// If myLove is now true, the failed change was +1, so 1 is taken away;
							// otherwise 1 is added back. The flag is then flipped to match.
							entity.setLove(entity.getLove() + (entity.getMyLove() ? -1 : 1));
							entity.setMyLove(!entity.getMyLove());
							holder.tvLove.setText("" + entity.getLove());
							holder.tvLove.setTextColor(Color.parseColor(entity.getMyLove() ? "#D95555" : "#828282"));
							holder.love.setEnabled(true);
							com.torbetec.car.utils.ActivityUtil.show(mContext,"操作失败。请检查网络~"+arg0);
						}

						@Override
						public void onSuccess() {
							// This writes the entity to the local database through insertFav and
							// re-enables the button.
							DatabaseUtil.getInstance(mContext).insertFav(entity);
							holder.love.setEnabled(true);
						}
					});
				} else {
					com.torbetec.car.utils.ActivityUtil.show(mContext,"点赞前请先登录。");
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}

			}
		});
		
		
		viewHolder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser == null) {
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, CommentFeedActivity.class);
					intent.putExtra("data", entity);
					mContext.startActivity(intent);
				}
			}
		});
		
		viewHolder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs no login, unlike the other actions on the row.
				showShare(entity);
			}
		});

		entity.setMyFav(DatabaseUtil.getInstance(mContext).isFaved(entity));
		if (entity.getMyFav())
			viewHolder.favMark
					.setImageResource(R.drawable.ic_action_fav_choose);
		else
			viewHolder.favMark.setImageResource(R.drawable.ic_action_fav_normal);

		// The favourite tap changes the icon and the local database at once, then sends the
		// relation change to the server. On failure only a message is shown; the icon and the
		// database stay changed.
		viewHolder.favMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser != null) {
					// The relation holds just this one add or remove, so the update changes only
					// this post's link in the user's favourites.
					BmobRelation favRelaton = new BmobRelation();
					entity.setMyFav(DatabaseUtil.getInstance(mContext).isFaved(
							entity));
					if (!entity.getMyFav()) {
						((ImageView) v)
								.setImageResource(R.drawable.ic_action_fav_choose);
						entity.setMyFav(true);
						favRelaton.add(entity);
						DatabaseUtil.getInstance(mContext).insertFav(entity);
						com.torbetec.car.utils.ActivityUtil.show(mContext,"收藏成功。");
					} else {
						((ImageView) v)
								.setImageResource(R.drawable.ic_action_fav_normal);
						entity.setMyFav(false);
						favRelaton.remove(entity);
						DatabaseUtil.getInstance(mContext).deleteFav(entity);
						com.torbetec.car.utils.ActivityUtil.show(mContext,"取消收藏。");
					}
					// A new User with only the favourite field set, updated by the current user's
					// objectId, so no other user fields are sent.
					User newUser = new User();
					newUser.setFavorite(favRelaton);
					newUser.update(mContext,
							currentUser.getObjectId(), new UpdateListener() {

								@Override
								public void onSuccess() {
								}

								@Override
								public void onFailure(int arg0, String arg1) {
									com.torbetec.car.utils.ActivityUtil.show(mContext,"操作失败。请检查网络~"+arg0);
								}
							});
				} else {
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views of one row so findViewById runs only when the row is inflated. adapter
	 * keeps the grid adapter built for the current post.
	 */
	public static class ViewHolder {
		public ImageView userLogo;
		public TextView userName;
		private TextView tvTime;
		/**
		 * 私信
		 */
		public Button btnChat;

		public TextView contentText;
		public ImageView contentImage;
		private GridView gvShowPic;
		
		public TextView tvLove;
		public LinearLayout love;

		public LinearLayout comment;
		public LinearLayout share;

		public ImageView favMark;
		private FeedGridAdapter adapter;
	}
	
	/**
	 * ShareSDK is initialised on every call before the panel is built. Title and text come from
	 * the post content, and the links carry the post's objectId. The image is the first picture
	 * URL, or the local AppConstants.ShareIcon path when there are no pictures.
	 */
	private void showShare(Feed feed) {
	
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		
		
		oks.disableSSOWhenAuthorize();
		// 关闭sso授权
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo, "同行说分享");

		
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(feed.getContent());

		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://www.carshare.example/h5/pinglun.html?objectId="+feed.getObjectId());
		// text是分享文本，所有平台都需要这个字段
		
		oks.setText("来自同行车APP  " + feed.getContent());
		// 有图片时分享第一张，否则使用本地分享图标
		
		if(feed.getPicList()!=null&&feed.getPicList().size()>0){
			oks.setImageUrl(feed.getPicList().get(0));
		} else{
			oks.setImagePath(AppConstants.ShareIcon);
		}
		 

		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.carshare.example/h5/pinglun.html?objectId="+feed.getObjectId());
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("同行车，同行有你，一路同行！");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("同行车");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.carshare.example/h5/pinglun.html?objectId="+feed.getObjectId());

		// 启动分享GUI
		oks.show(mContext);
	}
}
