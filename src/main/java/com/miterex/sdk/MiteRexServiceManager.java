/*
 * Shows a floating bubble over the game through the window manager, and a tap on it opens or
 * closes a menu of the SDK's screens beside it. Each menu item closes the menu and posts a
 * BaseEvent with its type on the shared bus. The class also shows a timed welcome text. It keeps
 * the unread badge current by hearing mailbox events on the bus and asking the server for the
 * count in the background. showBubble and showWelcomeMessage do nothing until initialize has run.
 * recycle takes everything down and unregisters from the bus, and initialize may run again after
 * it.
 */
package com.miterex.sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.ReadMessageEvent;
import com.miterex.sdk.model.local.event.RefreshMailBoxEvent;
import com.miterex.sdk.model.local.event.ResetMailBoxEvent;
import com.miterex.sdk.model.req.CategoryReq;
import com.miterex.sdk.model.res.CategoryRes;
import com.miterex.sdk.model.res.UserInfo;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

/**
 * 
 *	The floating bubble over the game: the app icon with the count of unread mail. A tap opens the
 *	menu of the SDK's screens; each item posts its event on the bus.
 *
 */
public class MiteRexServiceManager {
	/**
	 * Milliseconds the welcome text stays on screen: 3 seconds.
	 */
	private static final int WELCOME_DURATION = 3000;
	/**
	 * Created on the first getInstance call and then kept for the process.
	 */
	private static MiteRexServiceManager instance;

	private WindowManager windowManager;
	private View bubbleView;
	private TextView badgeView;
	private View menuView;
	private View welcomeView;
	/**
	 * Kept apart from the badge, so a count set before the bubble exists is drawn when initialize
	 * builds it; recycle leaves it as it is.
	 */
	private int unreadCount = 0;

	public static MiteRexServiceManager getInstance(){
		if(instance == null)
			instance = new MiteRexServiceManager();
		return instance;
	}

	private Context getContext() {
		return MiteRexSdkApplication.getMiteRexAppContext();
	}

	/**
	 * Makes the bubble once; it shows only through showBubble.
	 */
	public void initialize(){
		// A second call does nothing while the bubble exists, so the click listener and the bus
		// registration are not set up twice.
		if(bubbleView != null)
			return;
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bubble, null);
		((ImageView) bubbleView.findViewById(R.id.bubbleIcon)).setImageResource(AppUtils.getAppIcon(getContext()));
		badgeView = (TextView) bubbleView.findViewById(R.id.bubbleBadge);
		// Draws the held count, which hides the badge when it is 0.
		setUnreadCount(unreadCount);
		bubbleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A dialog such as the banner turns taps off while it is shown.
				if(CacheUtils.getSharedPreferenceBoolean(getContext(), Constant.PREF_KEY.BUBBLE_CLICKABLE, true)){
					// The same tap closes the menu when it is open and opens it when it is closed.
					if(menuView != null){
						removeView(menuView);
						menuView = null;
					}else{
						showMenu();
					}
				}
			}
		});
		// Registered so that onEvent hears the mailbox events; recycle unregisters it.
		EventBus.getInstance().register(this);
	}

	private WindowManager.LayoutParams getOverlayParams(int gravity){
		// From Android 8.0 (API 26) only the application overlay type may draw over other apps;
		// older versions use the phone type. FLAG_NOT_FOCUSABLE leaves key input with the game.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = gravity;
		return params;
	}

	private void addView(View view, int gravity){
		addView(view, getOverlayParams(gravity));
	}

	private void addView(View view, WindowManager.LayoutParams params){
		// A failure to add is logged as an error instead of thrown. The view then has no parent,
		// which is what showBubble and removeView test.
		try{
			windowManager.addView(view, params);
		}catch(Exception exp){
			MiteRexSDKDebug.error(this, "Could not show over the game: " + exp.getMessage());
		}
	}

	private void removeView(View view){
		// Only a view that is on screen, with a parent, is removed, so null or already removed
		// views are passed over.
		if(view != null && view.getParent() != null){
			windowManager.removeView(view);
		}
	}

	public void showBubble(){
		// Does nothing before initialize or while the bubble is already showing.
		if(bubbleView != null && bubbleView.getParent() == null){
			addView(bubbleView, Gravity.TOP | Gravity.START);
		}
	}

	public void hideBubble(){
		if(bubbleView != null){
			// The menu goes first and is forgotten, so the next tap after the bubble returns opens
			// a fresh menu.
			removeView(menuView);
			menuView = null;
			removeView(bubbleView);
		}
	}

	private void showMenu(){
		ViewGroup menu = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_bubble_menu, null);
		MiteRexSDK sdk = MiteRexSDK.getInstance();
		// Account, mail box and information are always listed; news, settings, coin and promotion
		// only when the SDK allows them.
		addMenuItem(menu, Constant.EVENT.EVENT_ACCOUNT, R.string.account, true);
		addMenuItem(menu, Constant.EVENT.EVENT_NEWS, R.string.news, sdk.allowShowNews());
		addMenuItem(menu, Constant.EVENT.EVENT_SETTINGS, R.string.settings, sdk.allowShowSettings());
		addMenuItem(menu, Constant.EVENT.EVENT_COIN, R.string.coin, sdk.allowPayment());
		addMenuItem(menu, Constant.EVENT.EVENT_PROMOTION, R.string.promotion, sdk.allowShowPromotion());
		addMenuItem(menu, Constant.EVENT.EVENT_MAIL_BOX, R.string.mail_box, true);
		addMenuItem(menu, Constant.EVENT.EVENT_INFORMATION, R.string.information, true);
		menuView = menu;
		// Beside the bubble, which stays free to be tapped again to close the menu.
		WindowManager.LayoutParams bubble = (WindowManager.LayoutParams) bubbleView.getLayoutParams();
		WindowManager.LayoutParams params = getOverlayParams(Gravity.TOP | Gravity.START);
		// Example: a bubble at x 0 and 120 px wide puts the menu at x 120, on the same row as the
		// bubble.
		params.x = bubble.x + bubbleView.getWidth();
		params.y = bubble.y;
		addView(menuView, params);
	}

	private void addMenuItem(ViewGroup menu, final int eventType, int textId, boolean enabled){
		// A disabled item is not added to the menu at all.
		if(!enabled)
			return;
		TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_bubble_menu, menu, false);
		item.setText(MessageStorage.getInstance().getString(textId));
		item.setTag(eventType);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is removed before the event is posted, so a handler that opens a screen
				// finds it already gone.
				removeView(menuView);
				menuView = null;
				EventBus.getInstance().post(new BaseEvent(eventType));
			}
		});
		menu.addView(item);
	}

	/**
	 * Removes the menu and the welcome message.
	 */
	public void removeAllView(){
		removeView(menuView);
		menuView = null;
		removeView(welcomeView);
		welcomeView = null;
	}

	/**
	 * Greets the user by name for a few seconds.
	 */
	public void showWelcomeMessage(){
		if(windowManager == null)
			return;
		// Any earlier welcome is taken down first, so only one shows at a time.
		removeView(welcomeView);
		UserInfo userInfo = SDKInfoManager.getInstance().getUserInfo();
		// Falls back to the user's id when the name is empty.
		String name = Utils.isEmpty(userInfo.getName()) ? SDKInfoManager.getInstance().getMyID() : userInfo.getName();
		TextView welcome = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_welcome, null);
		welcome.setText(MessageStorage.getInstance().getStringFormat(R.string.welcome_user, name));
		welcomeView = welcome;
		addView(welcome, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// The delayed removal is tied to this exact view. If another welcome replaced it, or
		// removeAllView cleared it, in the meantime, the task leaves things alone.
		final View shown = welcome;
		MiteRexSdkApplication.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(welcomeView == shown){
					removeView(welcomeView);
					welcomeView = null;
				}
			}
		}, WELCOME_DURATION);
	}

	/**
	 * Removes the bubble and everything it shows; initialize makes it again.
	 */
	public void recycle(){
		removeAllView();
		hideBubble();
		// Nulling the bubble lets initialize build a new one; the window manager and the unread
		// count are kept.
		bubbleView = null;
		badgeView = null;
		EventBus.getInstance().unregister(this);
	}

	private void setUnreadCount(int count){
		// The count is stored even when there is no badge yet.
		unreadCount = count;
		if(badgeView != null){
			badgeView.setText(String.valueOf(count));
			// Example: 3 shows "3" on the badge, and 0 hides it.
			badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The bus calls this on the poster's thread for every BaseEvent, subclasses included.
	 */
	@Subscribe
	public void onEvent(BaseEvent event){
		// A reset clears the badge at once, and a refresh or a read message asks the server again.
		// Other event types are ignored.
		if(event instanceof ResetMailBoxEvent){
			setUnreadCount(0);
		}else if(event instanceof RefreshMailBoxEvent || event instanceof ReadMessageEvent){
			refreshUnreadCount();
		}
	}

	private void refreshUnreadCount(){
		final String token = SDKInfoManager.getInstance().getMytoken();
		// Without a token there is nothing to ask, and the badge keeps its value.
		if(Utils.isEmpty(token))
			return;
		AppUtils.runAsyncCallbackInBackground(new AsynCallback() {
			// -1 marks "no answer": a failed request, an unsuccessful reply or an exception all
			// leave the badge unchanged.
			private int count = -1;

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				try{
					// The request blocks on this background thread.
					CategoryRes res = new CategoryRes(NetworkManager.getInstance().syncReq(new CategoryReq(token)));
					if(res.isSuccess())
						count = res.getMessageUnread();
				}catch(Exception exp){
					MiteRexSDKDebug.logMessage(exp.getMessage());
				}
			}

			@Override
			public void onPostExecute() {
				// Only a count from a successful reply reaches the badge, 0 included.
				if(count >= 0)
					setUnreadCount(count);
			}
		});
	}
}
