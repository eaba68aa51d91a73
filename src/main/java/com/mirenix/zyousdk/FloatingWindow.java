/*
 * Shows a draggable floating button over an Activity, plus a side panel of sub buttons and a
 * bottom "drop to close" area. The views are added to the Activity's WindowManager, and also to a
 * static FrameLayout or RelativeLayout group when one is set. Position lives in wmParams, and
 * every move is copied into the matching group LayoutParams before updateFloatViewLayout applies
 * it. A static Handler drives the timed work: the stepwise snap to the nearest edge after a drag,
 * the idle countdown that dims and tucks the button, and an alpha fade. Callers construct the
 * object, call init() to inflate and attach the views, then call showFloating(); refreshActivity
 * and screenChange keep it in step with the host.
 */
package com.mirenix.zyousdk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.MTClickListener;
import com.mirenix.utils.NavigationBarTool;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.functions.Func0;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：FloatingWindow <br/>
 * 类描述：悬浮窗 <br/>
 */
public class FloatingWindow extends FrameLayout implements View.OnTouchListener {

	private static final String TAG = FloatingWindow.class.getSimpleName();
	private Activity mContext;
	/**
	 * Static and reassigned by every constructor, so all instances post to the most recently built
	 * handler. Every runnable and message in this class goes through it.
	 */
	private static Handler handler;
	/**
	 * System.nanoTime() taken at ACTION_DOWN. A later move more than 0.3 s after it shows the
	 * close area, and a release less than 0.3 s after it lets the click through.
	 */
	long touchDownTime;
	/**
	 * handler what
	 */
	private static final int PROCESS_MOVE_SIDE = 0;
	/**
	 * 透明化
	 */
	private static final int PROCESS_TO_HIDE = 1;
	/**
	 * Message codes handled by the handler's switch. PROCESS_TAKE_UP acts only as a queue marker:
	 * timerForHide checks for it and time2hide removes it.
	 */
	private static final int PROCESS_TO_RESET_ALPHA = 2;
	private static final int PROCESS_FADE_SHOW = 3;
	/**
	 * 界面更新
	 */
	private static final int PROCESS_TO_RESET_FLOAT = 4;
	private static final int PROCESS_TO_SET_FLOAT_SIZE = 5;
	private static final int PROCESS_TAKE_UP = 99;

	/**
	 * Number of one-second ticks for time2hide. It counts 3, 2, 1, 0 and fires below zero, so the
	 * hide message goes out about three seconds after timerForHide.
	 */
	private static final int HIDE_WAIT_TIME = 3;	//自动隐藏等待时间
	/**
	 * Taken from the current Activity in initRootView and used for all add and update calls when
	 * no root group is set.
	 */
	private static WindowManager mWindowManager;
	/**
	 * Built by getParams in init. Its x and y are the button's position, and they are also the
	 * source for the left, right and top margins written into the group params.
	 */
	WindowManager.LayoutParams wmParams;
	/**
	 * 隐藏View
	 */
	View viewHiddenArea;
	/**
	 * 控制隐藏View显示的shadow背景
	 */
	View viewShadow;
	/**
	 * 移除按钮
	 */
	ImageView ivCloseFloating;
	/**
	 * 最底层窗口
	 */
	FrameLayout viewFloating;		//父布局
	/**
	 * 悬浮按钮大小(dp)
	 */
	public static final int FLOAT_BUTTON_SIZE = 61;
	/**
	 * FLOAT_BUTTON_SIZE converted to pixels in init, before initView and resetFloatButton read it.
	 */
	int _d2pFloatSize;
	/**
	 * Size in dp of the button while the sub-button panel is open; _d2pSize holds it in pixels.
	 */
	public static final int SIZE = 43;
	/**
	 * 按钮盒子
	 */
	FrameLayout relButtonBox;
	/**
	 * 悬浮按钮容器
	 */
	FrameLayout relButtonWrapper;
	/**
	 * Row holding the panel; its margins, padding and background are mirrored per side by
	 * refreshFloatSubButtons.
	 */
	LinearLayout linButtons;
	/**
	 * The two slots swap contents with the side: on the left, slot 0 holds the user button and
	 * slot 1 the screenshot button, and on the right this order is reversed.
	 */
	LinearLayout linPlaceHolder0;
	LinearLayout linPlaceHolder1;
	/**
	 * 功能按钮
	 */
	ImageView ivButUser;
	ImageView ivButForum;
	ImageView ivButShot;
	ImageView ivButCamera;
	/**
	 * 悬浮按钮
	 */
	ImageView ivFloat;
	/**
	 * 分割线
	 */
	ImageView ivSplit0;
	ImageView ivSplit1;
	/**
	 * 外框
	 */
	ImageView ivOutFrame;

	//=======
	boolean _subButtonsShown;	//点击按钮弹窗开启
	/**
	 * Set by initShowing so showFloating positions the button only on its first call.
	 */
	boolean _initShow;//初始化完成，显示
	/**
	 * True while the panel shows only the camera button; the next tap on the float leaves this
	 * mode.
	 */
	boolean _camMode = false;
	boolean _subBack = false;//选择的按钮的返回
	/**
	 * Set by ACTION_UP from the press duration and cleared after one click, so only a short tap
	 * opens or closes the panel.
	 */
	boolean _floatCanClick = true;//当点击时，需要抛出第二次点击，使用这个判断滑动
	int _d2pSize;

	/**
	 * Optional host groups. When either is non-null, getIsRootViewShow is true, the WindowManager
	 * path is skipped, and the views live in that group.
	 */
	private static RelativeLayout mShowFloatRelativeGroup;
	private static FrameLayout mShowFloatFrameGroup;
	private static FrameLayout.LayoutParams mFrameGroupParams;
	private static RelativeLayout.LayoutParams mRelativeGroupParams;
	private static FrameLayout.LayoutParams mFrameHideGroupParams;
	private static RelativeLayout.LayoutParams mRelativeHideGroupParams;
	/**
	 * Created by the constructor and stored statically, but not read anywhere in this class.
	 */
	private static ActivityRootViewGetter mRootViewGetter;    // RootView获取类
	/**
	 * Side the button snaps to. It is set on release from which half of the screen the finger is
	 * in, and it drives icons, panel mirroring and snap direction.
	 */
	boolean isLeft = false;  //是否在左边
	boolean isAnimation = false;
	int left;
	int top;
	int _screenWidth;
	int _screenHeight;
	/**
	 * Cleared by any horizontal movement over 1 px; ACTION_UP starts a snap only when it is false,
	 * and move2Side sets it back when the edge is reached.
	 */
	boolean floatingKeepBySide = true;        //是否移动到边界
	/**
	 * Guards initFloatingShow so the right-edge pinning runs once until clearFloatLocation resets
	 * it.
	 */
	private boolean isFloatingShowDataInit = false;        //是否初始化过floatingwindow的坐标
	private boolean showRootView = true;// 是否添加到Activity根布局
	private boolean rootViewInit = false;
	/**
	 * 处理边界吸附的移动
	 */
	boolean reachPoint;
	/**
	 * Each 10 ms tick moves x 70 px toward the side and mirrors it into the group margins. The
	 * tick after x passes endPos it snaps to the edge. Example on the left with endPos 0 from x
	 * 300: 230, 160, 90, 20, -50, then the next tick sets 0 and stops. On the right the final x is
	 * the display width minus the button width, not endPos.
	 */
	private Runnable move2Side = new Runnable() {
		@Override
		public void run() {
			if (!reachPoint) {
				Log.i(TAG, "move2Side." + targetPos);
				if (isLeft && wmParams.x < endPos) {
					wmParams.x = endPos;
					if (mFrameGroupParams != null) {
						mFrameGroupParams.leftMargin = 0;
						mFrameGroupParams.rightMargin = 0;
						mFrameGroupParams.gravity = Gravity.LEFT;
					}
					if (mRelativeGroupParams != null) {
						mRelativeGroupParams.leftMargin = 0;
						mRelativeGroupParams.rightMargin = 0;
						mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					}
					reachPoint = true;
					isMove = false;
					floatingKeepBySide = true;
				} else if (!isLeft && wmParams.x > endPos) {
					wmParams.x = getScreenWidth() - ivFloat.getWidth();
					if (mFrameGroupParams != null) {
						mFrameGroupParams.leftMargin = 0;
						mFrameGroupParams.rightMargin = 0;
						mFrameGroupParams.gravity = Gravity.RIGHT;
					}
					if (mRelativeGroupParams != null) {
						mRelativeGroupParams.leftMargin = 0;
						mRelativeGroupParams.rightMargin = 0;
						mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					reachPoint = true;
					isMove = false;
					floatingKeepBySide = true;
				} else {
					if (isLeft) {
						wmParams.x = wmParams.x - 70;
						if (mFrameGroupParams != null) {
							if (mFrameGroupParams.gravity != Gravity.LEFT) {
								mFrameGroupParams.gravity = Gravity.LEFT;
							}
							mFrameGroupParams.leftMargin = wmParams.x;
							mFrameGroupParams.rightMargin = 0;
						}
						if (mRelativeGroupParams != null) {
							mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							mRelativeGroupParams.leftMargin = wmParams.x;
							mRelativeGroupParams.rightMargin = 0;
						}
					} else {
						wmParams.x = wmParams.x + 70;
						if (mFrameGroupParams != null) {
							if (mFrameGroupParams.gravity != Gravity.RIGHT) {
								mFrameGroupParams.gravity = Gravity.RIGHT;
							}
							// With right gravity the distance from the right edge is used, so x
							// 900 on a 1080 px screen gives a right margin of 180.
							mFrameGroupParams.rightMargin = (_screenWidth - wmParams.x);
							mFrameGroupParams.leftMargin = 0;
						}
						if (mRelativeGroupParams != null) {
							mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							mRelativeGroupParams.rightMargin = (_screenWidth - wmParams.x);
							mRelativeGroupParams.leftMargin = 0;
						}
					}
				}
				// Applies the step before the next tick is queued; without the repost the button
				// would stay partway.
				updateFloatViewLayout();
				handler.postDelayed(move2Side, 10);
			} else {
				handler.removeCallbacksAndMessages(0);
				handler.removeCallbacksAndMessages(move2Side);
			}
		}
	};
	/**
	 * targetPos is the raw release X used as the start of the snap; endPos is the edge x that ends
	 * it, set by autoBySide before the message is sent.
	 */
	private int targetPos, endPos;
	/**
	 * 自动隐藏计时
	 */
	private int hideTime = HIDE_WAIT_TIME;
	/**
	 * Counts down once a second. At the end it dims and tucks the button, unless the panel is open
	 * or a drag is in progress; in that case only the counter is reset and the next timerForHide
	 * starts again.
	 */
	private Runnable time2hide = new Runnable() {
		@Override
		public void run() {
			hideTime--;
			if (hideTime < 0) {
				hideTime = HIDE_WAIT_TIME;
				if (!_subButtonsShown && !isMove) {
					Message message = handler.obtainMessage();
					message.what = PROCESS_TO_HIDE;
					message.sendToTarget();
				}
				// Dropping the marker lets the next timerForHide start a fresh countdown.
				handler.removeMessages(PROCESS_TAKE_UP);
				handler.removeCallbacksAndMessages(time2hide);
				return;
			}
			handler.postDelayed(time2hide, 1000);
		}
	};
	float fadeVal = 0F;
	/**
	 * Raises the panel alpha by 0.1 every 10 ms from fadeVal and stops once it passes 1.0.
	 * hideSubButtons resets fadeVal to 0 so the next fade starts transparent.
	 */
	private Runnable fadeIn = new Runnable() {
		@Override
		public void run() {
			fadeVal += 0.1;
			Log.i(TAG, "fade: " + fadeVal);
			if (fadeVal > 1.0F) {
				handler.removeCallbacks(fadeIn);
				return;
			}
			relButtonBox.setAlpha(fadeVal);
			handler.postDelayed(fadeIn, 10);
		}
	};
	/**
	 * 点击悬浮窗
	 */
	private MTClickListener clickFloat = new MTClickListener() {
		@Override
		public void onMTClick(View v) {
			if (_floatCanClick) {
				{//-----相机时功能不同
					if (_camMode) {
						_camMode = false;
						_subBack = true;
						switchCamMode();
					} else {
						//-----弹出 开关
						if (!_subButtonsShown) {
							showSubButtons();
						} else {
							hideSubButtons();
						}
					}
				}
				// Cleared after use so a repeated click with no new touch does nothing.
				_floatCanClick = false;
			}
		}
	};
	/**
	 * 隐藏View位置及大小
	 */
	int[] hiddenArealocation = new int[2];
	private boolean hideAreaShow = false;
	private int hiddenArealocationWidth = 0;
	private int hiddenArealocationHeight = 0;
	/**
	 * 长按悬浮窗
	 */
	private OnLongClickListener clickFloatLong = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Log.i(TAG, "long click.");
			viewHiddenArea.setVisibility(VISIBLE);
			hideAreaShow = true;
			return false;
		}
	};
	/**
	 * 点击用户信息
	 */
	private MTClickListener clickUser = new MTClickListener() {
		@Override
		public void onMTClick(View v) {
			try {
				if (!accountUpgrade()) {
					Intent intent = new Intent(getContext(), MTPUsercenterRootAty.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					getContext().startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				HandleException.showWrong(mContext, e.toString());
			}
		}
	};
	/**
	 * 点击截图分享
	 */
	private MTClickListener clickCam = new MTClickListener() {
		@Override
		public void onMTClick(View v) {
			int sdkver = Build.VERSION.SDK_INT;
			if (!HandleException.getActivityDestoryed(mContext)) {
				try {
					SharePictureActivity fragment = new SharePictureActivity();
					FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
					transaction.add(fragment, "createPost");
					transaction.commitAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
					MtCore.log.i("change Fragment failed:" + e.toString());
					HandleException.showWrong(mContext, "change Fragment failed:" + e.toString());
				}
			} else {
				MtCore.log.i("activity destoryed");
				HandleException.showWrong(mContext, "activity destoryed");
			}
		}
	};
	/**
	 * 点击社区
	 */
	private MTClickListener clickForum = new MTClickListener() {
		@Override
		public void onMTClick(View v) {
			if (!accountUpgrade()) {
				checkForumIsMaintenance(new Callable() {
					@Override
					public Object call() throws Exception {
						MtCore.log.i("jump2Forum.");
						MtCore.instance().jump2GRing(getContext(), null, null, new Func0() {
							@Override
							public Object call() {
								HandleException.showWrong(mContext);
								return null;
							}
						}, false);
						return null;
					}
				});
			}
		}
	};
	/**
	 * 点击截屏
	 */
	private MTClickListener clickShot = new MTClickListener() {
		@Override
		public void onMTClick(View v) {
			if (!accountUpgrade()) {
				checkForumIsMaintenance(new Callable() {
					@Override
					public Object call() throws Exception {
						_camMode = true;
						switchCamMode();
						return null;
					}
				});
			}
		}
	};
	/**
	 * mTouchStart* holds the last raw point that moved the button. It advances only when a move is
	 * applied, so small moves below the threshold add up.
	 */
	private int mTouchStartX;
	private int mTouchStartY;
	private int mTouchCurrentX;
	private int mTouchCurrentY;
	private int mStartX;
	private int mStartY;
	private int mStopX;
	private int mStopY;
	private boolean isMove;
	/**
	 * Touch slop from ViewConfiguration, set in init; ACTION_UP snaps only when the button's right
	 * edge is further than this from the screen edge.
	 */
	private int mMoveJudgeValue = 0;
	private boolean sizeChangeInit = false;
	/**
	 * isAnimation marks a running panel animation. At the end, if the panel was closed meanwhile,
	 * the box is hidden and the button shown again.
	 */
	private Animation.AnimationListener floatAnim = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			Log.i(TAG, "anim start.");
			isAnimation = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Log.i(TAG, "anim end.");
			isAnimation = false;
			if (!_subButtonsShown) {
				relButtonBox.setVisibility(GONE);
				ivFloat.setVisibility(VISIBLE);
			}
		}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	};

	/**
	 * @param context Activity Context
	 */
	public FloatingWindow(Context context, WindowManager wm) {
		super(context);
		mContext = (Activity) context;
		mRootViewGetter = new ActivityRootViewGetter();
		initRootView(mContext);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PROCESS_MOVE_SIDE :
					{//吸附到边界
						// msg.obj is the boxed int passed by autoBySide. The button first jumps to
						// the release X, then move2Side steps it to the edge.
						targetPos = (int) msg.obj;
						wmParams.x = targetPos;
						if (mFrameGroupParams != null) {
							mFrameGroupParams.leftMargin = wmParams.x;
							if (isLeft) {
								mFrameGroupParams.gravity = Gravity.LEFT;
							} else {
								mFrameGroupParams.gravity = Gravity.RIGHT;
								// Keeps the button's right edge at x plus its width under right
								// gravity. Example: screen 1080, x 800, width 150 gives a margin
								// of 130.
								mFrameGroupParams.rightMargin = _screenWidth - wmParams.x - ivFloat.getWidth();
							}
						}
						if (mRelativeGroupParams != null) {
							mRelativeGroupParams.leftMargin = wmParams.x;
							if (isLeft) {
								mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							} else {
								mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							}
						}
						reachPoint = false;
						handler.postDelayed(move2Side,10);
					}
					break;
				// Tucks the idle button into the bottom corner of its side with the side-specific
				// icon and 0.7 alpha; resetFloatButton on the next touch undoes it.
				case PROCESS_TO_HIDE :{
					//-----自动隐藏到侧边
					FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) ivFloat.getLayoutParams();
					if(isLeft){
						flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
						ivFloat.setImageResource(ResUtil.getDrawable("tip3"));
					}else{
						flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
						ivFloat.setImageResource(ResUtil.getDrawable("tip4"));
					}
					ivFloat.setLayoutParams(flp);
					viewFloating.setAlpha(0.7F);
					updateFloatViewLayout();
				} break;
				case PROCESS_TO_RESET_ALPHA:
					{
						viewFloating.setAlpha(1F);
						updateFloatViewLayout();
					}
					break;
				case PROCESS_FADE_SHOW:
					{
						// Starts the alpha ramp after a 100 ms delay.
						handler.postDelayed(fadeIn, 100);
					}
					break;
				case PROCESS_TO_RESET_FLOAT :
					{
						updateFloatViewLayout();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Captures the Activity's WindowManager. showRootView is cleared when no group exists, but the
	 * add and update paths check the groups directly through getIsRootViewShow.
	 */
	private void initRootView(Activity activity) {
		mContext = activity;
		mWindowManager = activity.getWindowManager();
		if (mShowFloatFrameGroup == null && mShowFloatRelativeGroup == null) {
			showRootView = false;
		}
		rootViewInit = true;
	}

	/**
	 * When the Activity changes after the first setup, init() rebuilds and re-adds fresh views,
	 * then the window manager is taken from the new Activity. init runs first, so it uses the
	 * window manager of the previous Activity.
	 */
	public void refreshActivity(Activity activity) {
		Activity old = mContext;
		this.mContext = activity;
		if (old != activity && rootViewInit) {
			init();
			initRootView(mContext);
		}
		if (!getIsRootViewShow()) {
			mContext = activity;
		}
	}

	/**
	 * Restarts the idle countdown at HIDE_WAIT_TIME. A new tick chain is posted only when no
	 * PROCESS_TAKE_UP marker is queued, so repeated calls do not start parallel chains.
	 */
	private void timerForHide() {
		hideTime = HIDE_WAIT_TIME;
		handler.removeCallbacks(time2hide);
		if (!handler.hasMessages(PROCESS_TAKE_UP)) {
			handler.sendEmptyMessage(PROCESS_TAKE_UP);
			handler.postDelayed(time2hide, 0);
		}
	}

	/**
	 * 注销销毁
	 */
	public void destroyFloating() {
		handler.removeCallbacks(move2Side);
		handler.removeCallbacks(time2hide);
		handler.removeCallbacks(fadeIn);
	}

	/**
	 * @return 获取LayoutParams
	 */
	public WindowManager.LayoutParams getParams() {
		wmParams = new WindowManager.LayoutParams();
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		wmParams.windowAnimations = android.R.style.Animation_Translucent;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		wmParams.width = LayoutParams.FILL_PARENT;
		wmParams.height = LayoutParams.FILL_PARENT;
		wmParams.alpha = 1;
		return wmParams;
	}

	/**
	 * Recreates the static params each init. The close area spans the width along the bottom, and
	 * the button starts at wrap size.
	 */
	private void getViewGroupParams() {
		mFrameGroupParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mRelativeGroupParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mFrameHideGroupParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mFrameHideGroupParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		mRelativeHideGroupParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRelativeHideGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	// 初始化显示的内容
	public void init() {
		// 手势间隔
		mMoveJudgeValue = ViewConfiguration.get(mContext).getScaledTouchSlop();
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		_screenWidth = dm.widthPixels;
		_screenHeight = dm.heightPixels;

		try {
			if(NavigationBarTool.isHighThanOrEqual4point0()) {
				// From Android 4.0 on, the navigation bar height is added to the width; if the
				// lookup throws, the plain display width is kept.
				_screenWidth = dm.widthPixels + NavigationBarTool.getNavigationBarHeight(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//-----
		wmParams = getParams();
		getViewGroupParams();

		viewHiddenArea = LayoutInflater.from(getContext()).inflate(
				ResUtil.getLayout("mtp_module_float_button_hide_view"), null);
		viewShadow = viewHiddenArea.findViewById(ResUtil.getId("view_shadow"));
		ivCloseFloating = (ImageView) viewHiddenArea.findViewById(ResUtil
				.getId("iv_float_close"));
		// Width is FILL_PARENT just before the hidden area is added and WRAP_CONTENT just before
		// the float view is added.
		wmParams.width = LayoutParams.FILL_PARENT;
		if (mFrameGroupParams != null) {
			mFrameGroupParams.width = LayoutParams.FILL_PARENT;
		}
		if (mRelativeGroupParams != null) {
			mRelativeGroupParams.width = LayoutParams.FILL_PARENT;
		}
		addFloatHidenView();
		viewHiddenArea.setVisibility(View.GONE);
		hideAreaShow = false;

		//父布局容器
		viewFloating = (FrameLayout) LayoutInflater.from(getContext()).inflate(ResUtil.getLayout("mtp_float_window"), null);
		//悬浮按钮容器
		relButtonBox = (FrameLayout) viewFloating.findViewById(ResUtil.getId("rel_button_box"));
		relButtonWrapper =(FrameLayout) viewFloating.findViewById(ResUtil.getId("rel_float_but_wrapper"));
		linButtons = (LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_buttons"));
		linPlaceHolder0 =(LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_placeholder_0"));
		linPlaceHolder1 =(LinearLayout) viewFloating.findViewById(ResUtil.getId("lin_placeholder_1"));
		//功能按钮
		ivButUser = createSubButton(ResUtil.getDrawable("usercenter"));
		ivButShot = createSubButton(ResUtil.getDrawable("screenshot"));
		ivButCamera = createSubButton(ResUtil.getDrawable("camera"));
		//将功能按钮添加进去
		linPlaceHolder0.addView(ivButUser);
		linPlaceHolder1.addView(ivButShot);

		ivFloat = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_float"));	//悬浮按钮
		ivButForum = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_item_forum"));
		ivSplit0 = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_split_line0"));
		ivSplit1 = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_split_line1"));
		ivOutFrame = (ImageView) viewFloating.findViewById(ResUtil.getId("iv_out_frame"));
		wmParams.width = LayoutParams.WRAP_CONTENT;
		if (mFrameGroupParams != null) {
			mFrameGroupParams.width = LayoutParams.WRAP_CONTENT;
		}
		if (mRelativeGroupParams != null) {
			mRelativeGroupParams.width = LayoutParams.WRAP_CONTENT;
		}

		addFloatView();
		// Hidden until showFloating sets it visible.
		viewFloating.setVisibility(View.GONE);

		_d2pFloatSize = Utils.dip2px(getContext(), FLOAT_BUTTON_SIZE);
		_d2pSize = Utils.dip2px(getContext(), SIZE);

		initView();
		initEvent();
	}

	/**
	 * Builds an image button sized to fill its placeholder slot.
	 */
	private ImageView createSubButton(int resId) {
		ImageView iv = new ImageView(getContext());
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setImageResource(resId);
		return iv;
	}

	/**
	 * Resets the float button, sets fixed icons, and starts with the panel box hidden.
	 */
	private void initView() {
		resetFloatButton();

		//-----
		ivButUser.setImageResource(ResUtil.getDrawable("usercenter"));
		ivButForum.setImageResource(ResUtil.getDrawable("gring"));
		ivButShot.setImageResource(ResUtil.getDrawable("screenshot"));

		ivSplit0.setImageResource(ResUtil.getDrawable("line"));
		ivSplit1.setImageResource(ResUtil.getDrawable("line"));

		ivOutFrame.setImageResource(ResUtil.getDrawable("box_left_outside"));

		relButtonBox.setVisibility(GONE);

		viewShadow.setBackgroundResource(ResUtil.getDrawable("close_float_button_view_bg"));

		ivCloseFloating.setImageResource(ResUtil.getDrawable("close2"));
	}

	/**
	 * Restores the full-size button at the bottom centre with the default icon. The alpha reset
	 * goes through the handler, so it takes effect on the next message loop. This runs on every
	 * ACTION_DOWN.
	 */
	private void resetFloatButton() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_d2pFloatSize, _d2pFloatSize);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		ivFloat.setImageResource(ResUtil.getDrawable("tip1"));
		ivFloat.setLayoutParams(layoutParams);
		handler.sendEmptyMessage(PROCESS_TO_RESET_ALPHA);
	}

	/**
	 * 刷新参数
	 */
	private void refreshFloatSubButtons() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_d2pSize, _d2pSize);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		linPlaceHolder0.removeAllViews();
		linPlaceHolder1.removeAllViews();
		//-----控制显示
		if(_camMode) {
			// In camera mode only the camera button is added; the side branches below add nothing
			// more.
			linPlaceHolder0.addView(ivButCamera);
			linPlaceHolder1.setVisibility(GONE);
			ivButForum.setVisibility(GONE);
			ivSplit0.setVisibility(GONE);
			ivSplit1.setVisibility(GONE);
		} else {
			linPlaceHolder1.setVisibility(VISIBLE);
			ivButForum.setVisibility(VISIBLE);
			ivSplit0.setVisibility(VISIBLE);
			ivSplit1.setVisibility(VISIBLE);
		}

		// When the forum is hidden, the forum, screenshot and divider views go, and only the slot
		// that holds the user button stays: slot 0 on the left, slot 1 on the right.
		if (!MtConfig.isShowG) {//社区隐藏
			ivButForum.setVisibility(GONE);
			ivButShot.setVisibility(GONE);
			ivSplit0.setVisibility(GONE);
			ivSplit1.setVisibility(GONE);
			if (!isLeft) {
				linPlaceHolder0.setVisibility(GONE);
				if (!_camMode) {
					linPlaceHolder1.setVisibility(View.VISIBLE);
				}
			} else {
				linPlaceHolder1.setVisibility(GONE);
				linPlaceHolder0.setVisibility(View.VISIBLE);
			}
		} else {
			if (!_camMode) {
				ivButForum.setVisibility(View.VISIBLE);
				ivSplit0.setVisibility(VISIBLE);
				ivSplit1.setVisibility(VISIBLE);
			}
			ivButShot.setVisibility(VISIBLE);
			if (isLeft) {
				if (!_camMode) {
					linPlaceHolder1.setVisibility(View.VISIBLE);
				}
			} else {
				linPlaceHolder0.setVisibility(View.VISIBLE);
			}
		}
		// When the screenshot is hidden, the screenshot slot goes, and the divider next to the
		// forum stays only if the forum is shown.
		if (!MtConfig.isShowCamera) {//截屏隐藏
			ivButShot.setVisibility(GONE);
			if (!isLeft) {
				linPlaceHolder0.setVisibility(GONE);
				if (!_camMode) {
					linPlaceHolder1.setVisibility(View.VISIBLE);
				}
				ivSplit0.setVisibility(GONE);
				if (MtConfig.isShowG) {
					ivSplit1.setVisibility(View.VISIBLE);
				}
			} else {
				linPlaceHolder0.setVisibility(View.VISIBLE);
				linPlaceHolder1.setVisibility(GONE);
				if (MtConfig.isShowG) {
					ivSplit0.setVisibility(View.VISIBLE);
				}
				ivSplit1.setVisibility(GONE);
			}
		}

		//-----添加显示组件
		if (isLeft) {
			ivFloat.setImageResource(ResUtil.getDrawable("mode_back_left"));
			if (!_camMode) {
				linPlaceHolder0.addView(ivButUser);
				linPlaceHolder1.addView(ivButShot);
			}

			FrameLayout.LayoutParams linButtonsLayoutParams = (FrameLayout.LayoutParams) linButtons.getLayoutParams();
			linButtonsLayoutParams.setMargins(
					Utils.dip2px(getContext(), 34F),
					0,
					Utils.dip2px(getContext(), 21F),
					0);
			linButtons.setLayoutParams(linButtonsLayoutParams);
			linButtons.setBackgroundResource(ResUtil.getDrawable("box_left_middle"));
			linButtons.setPadding(Utils.dip2px(getContext(), 26F), 0, 0, 0);

			FrameLayout.LayoutParams relButtLayoutParams = (FrameLayout.LayoutParams) relButtonWrapper.getLayoutParams();
			relButtLayoutParams.gravity = Gravity.LEFT;
			relButtonWrapper.setLayoutParams(relButtLayoutParams);

			FrameLayout.LayoutParams ivOutFrameLayoutParams = (FrameLayout.LayoutParams) ivOutFrame.getLayoutParams();
			ivOutFrameLayoutParams.gravity = Gravity.RIGHT;
			ivOutFrame.setImageResource(ResUtil.getDrawable("box_left_outside"));
			ivOutFrame.setLayoutParams(ivOutFrameLayoutParams);
		} else {
			ivFloat.setImageResource(ResUtil.getDrawable("mode_back_right"));
			Log.i("tag", "rightShow:" + _camMode);
			if (!_camMode) {
				linPlaceHolder0.addView(ivButShot);

				linPlaceHolder1.addView(ivButUser);
			}
			FrameLayout.LayoutParams linButtonsLayoutParams = (FrameLayout.LayoutParams) linButtons.getLayoutParams();
			linButtonsLayoutParams.setMargins(
					Utils.dip2px(getContext(), 21F),
					0,
					Utils.dip2px(getContext(), 34F),
					0);
			linButtons.setLayoutParams(linButtonsLayoutParams);
			linButtons.setBackgroundResource(ResUtil.getDrawable("box_right_middle"));
			linButtons.setPadding(0, 0, Utils.dip2px(getContext(), 26F), 0);

			FrameLayout.LayoutParams relButtLayoutParams = (FrameLayout.LayoutParams) relButtonWrapper.getLayoutParams();
			relButtLayoutParams.gravity = Gravity.RIGHT;
			relButtonWrapper.setLayoutParams(relButtLayoutParams);

			FrameLayout.LayoutParams ivOutFrameLayoutParams = (FrameLayout.LayoutParams) ivOutFrame.getLayoutParams();
			ivOutFrameLayoutParams.gravity = Gravity.LEFT;
			ivOutFrame.setImageResource(ResUtil.getDrawable("box_right_outside"));
			ivOutFrame.setLayoutParams(ivOutFrameLayoutParams);
		}
		ivFloat.setLayoutParams(layoutParams);
	}

	/**
	 * Ignored during a drag. The panel content is rebuilt before the animation starts and the box
	 * becomes visible, so the first frame already shows the right buttons.
	 */
	private void showSubButtons() {
		if (isMove) {
			return;
		}

		Message message = handler.obtainMessage();
		message.what = PROCESS_TO_SET_FLOAT_SIZE;
		message.obj = Utils.dip2px(getContext(), 212);  //default
		handler.sendMessage(message);

		refreshFloatSubButtons();
		showSubButtonsAnim();
		relButtonBox.setVisibility(View.VISIBLE);
		_subButtonsShown = true;
	}

	/**
	 * Fades the box in over 200 ms; on the left it also grows horizontally from half width.
	 * floatAnim tracks the running state.
	 */
	private void showSubButtonsAnim() {
		relButtonBox.clearAnimation();
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5F, 1.0F, 1.0F, 1.0F);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.F, 1.F);
		AnimationSet set = new AnimationSet(true);
		if (isLeft) {
			set.addAnimation(scaleAnimation);
		}
		set.addAnimation(alphaAnimation);
		set.setDuration(200);
		set.setAnimationListener(floatAnim);
		relButtonBox.startAnimation(set);
	}

	/**
	 * On the left the box animates out and floatAnim hides it when the animation ends; on the
	 * right it is hidden at once. The open flag is cleared first, so floatAnim sees the panel as
	 * closed.
	 */
	private void hideSubButtons() {
		fadeVal = 0F;
		_subButtonsShown = false;
		if (isLeft) {
			hideSubButtonsAnim();
			Message message = handler.obtainMessage();
			message.what = PROCESS_TO_SET_FLOAT_SIZE;
			message.obj = ivFloat.getWidth();
			handler.sendMessage(message);
		} else {
			relButtonBox.setVisibility(GONE);
		}
	}

	private void blowupAnim(final View view) {
		final int width = view.getWidth();
		ObjectAnimator oa = new ObjectAnimator();
		oa.setFloatValues(view.getWidth(), ivFloat.getWidth());
		oa.setDuration(5000);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.width = (int)value;
				view.setLayoutParams(lp);
				Log.i("tag", "onAnimationUpdate:" + value);
				Message message = handler.obtainMessage();
				message.what = PROCESS_TO_SET_FLOAT_SIZE;
				message.obj = lp.width;
				handler.sendMessage(message);
			}
		});
		oa.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				view.setVisibility(GONE);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.width = width;
				view.setLayoutParams(lp);
				Message message = handler.obtainMessage();
				message.what = PROCESS_TO_SET_FLOAT_SIZE;
				message.obj = -2;
				handler.sendMessage(message);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		oa.start();
	}

	/**
	 * 200 ms collapse and fade of the box; floatAnim hides it and shows the button once it ends.
	 */
	private void hideSubButtonsAnim() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 0.0F, 0.0F);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.F, 0.F);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnimation);
		set.addAnimation(alphaAnimation);
		set.setDuration(200);
		set.setAnimationListener(floatAnim);
		relButtonBox.startAnimation(set);
	}

	/**
	 * The touch listener returns false, so the click and long-click listeners on the same view
	 * still receive the gesture.
	 */
	private void initEvent() {
		ivFloat.setOnTouchListener(this);
		ivFloat.setOnClickListener(clickFloat);
		ivFloat.setLongClickable(true);
		ivFloat.setOnLongClickListener(clickFloatLong);
		ivButUser.setOnClickListener(clickUser);
		ivButForum.setOnClickListener(clickForum);
		ivButShot.setOnClickListener(clickShot);
		ivButCamera.setOnClickListener(clickCam);
	}

	/**
	 * Returns true for guest accounts after showing a dialog whose confirm action opens the
	 * passport screen with the register-bind action; callers then skip their own action.
	 */
	private boolean accountUpgrade() {
		MtCore.log.i("account upgrade tips.");
		if (MtCore.instance().isGuest()) {
			MtCore.log.i("account upgrade tips. show");
			MtCore.instance().showDialog(mContext, mContext.getString(ResUtil.getString("tips_dialog_account_upgrade")),
					mContext.getString(ResUtil.getString("mtp_bind_upgrade_text")), true, new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(mContext, MTPPassportRootAty.class);
							intent.setAction(Defines.INTENT_ACTION_REGISTER_BIND);
							mContext.startActivity(intent);
						}
					});
			return true;
		} else
			return false;
	}

	/**
	 * GETs the forum status. HTTP 503 shows the JSON "message" field in a dialog. Any other status
	 * runs func. A parse failure, or an exception from func, is shown through HandleException.
	 */
	private void checkForumIsMaintenance(final Callable func) {
		MtCore.log.i("check forum status.");
		String url = HttpContants.getGUrl(HttpContants.G_CHECK_STATUS);
		//check whether or not forum is in maintenacne state.
		HttpUtil.get(url, new HttpResponseHandler() {
			@Override
			public void onResponse(String url, int statusCode, String content) throws JSONException {
				MtCore.log.i("response, url: " + url + ", httpCode:" + statusCode + ", response:" + content);
				try {
					if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
						//维护状态，反馈状态信息
						JSONObject jo = new JSONObject(content);
						String msg = jo.getString("message");
						MtCore.instance().showDialog(getContext(), msg,
								getContext().getString(ResUtil.getString("mtp_user_center_button_sure")),
								true, null);
					} else {
						//处理相应操作
						MtCore.log.i("process...");
						func.call();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HandleException.showWrong(mContext, e.toString());
				}
			}
		});
	}

	/**
	 * Closing then reopening rebuilds the panel for the new _camMode value.
	 */
	private void switchCamMode() {
		hideSubButtons();
		showSubButtons();
	}

	/**
	 * Always returns false so the view's own click and long-press detection keeps working
	 * alongside the drag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			{
				Log.i(TAG, "ACTION_DOWN.Floating");
				isMove = false;
				mTouchStartX = (int) event.getRawX();
				mTouchStartY = (int) event.getRawY();
				mStartX = (int) event.getX();
				mStartY = (int) event.getY();
				// Undoing the idle tuck here makes the button full size before it is dragged.
				resetFloatButton();
				touchDownTime = System.nanoTime();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			{
				mTouchCurrentX = (int) event.getRawX();
				mTouchCurrentY = (int) event.getRawY();
				// A move is applied only when both X and Y change by more than 1 px since the last
				// applied point. Example: a 5 px move straight right with no vertical change
				// clears floatingKeepBySide but leaves the button in place.
				if (Math.abs(mTouchStartX - mTouchCurrentX) > 1) {
					floatingKeepBySide = false;
					if (Math.abs(mTouchStartY - mTouchCurrentY) > 1) {
						isMove = true;
						wmParams.x += (mTouchCurrentX - mTouchStartX);
						wmParams.y += (mTouchCurrentY - mTouchStartY);
						if (mFrameGroupParams != null) {
							if (isLeft) {
								mFrameGroupParams.leftMargin = wmParams.x;
								mFrameGroupParams.rightMargin = 0;
							} else {
								mFrameGroupParams.leftMargin = 0;
								mFrameGroupParams.rightMargin =
										(_screenWidth - wmParams.x - ivFloat.getWidth());
							}
							mFrameGroupParams.topMargin = wmParams.y;
						}
						if (mRelativeGroupParams != null) {
							if (isLeft) {
								mRelativeGroupParams.leftMargin = wmParams.x;
								mRelativeGroupParams.rightMargin = 0;
							} else {
								mRelativeGroupParams.rightMargin =
										(_screenWidth - wmParams.x - ivFloat.getWidth());
								mRelativeGroupParams.leftMargin = 0;
							}
							mRelativeGroupParams.topMargin = wmParams.y;
						}
						updateFloatViewLayout();

						mTouchStartX = mTouchCurrentX;
						mTouchStartY = mTouchCurrentY;
					}
				}
				// A move held past 0.3 s reveals the close area; if the panel is open it is closed
				// and the event ends here.
				float time =(float) (System.nanoTime() - touchDownTime) / 1000000000;
				if (time > 0.3F) {
					viewHiddenArea.setVisibility(View.VISIBLE);
					hideAreaShow = true;
					if (_subButtonsShown) {
						hideSubButtons();
						return false;
					}

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The close button bounds are cached on first use. A release strictly inside them
			// hides the float and clears MtConfig.isShowFloat. Processing then continues into the
			// cancel branch so the side snap and cleanup still run.
			if (hideAreaShow) {
				if (hiddenArealocationWidth == 0) {
					hiddenArealocationWidth = ivCloseFloating.getWidth();
					hiddenArealocationHeight = ivCloseFloating.getHeight();
					ivCloseFloating.getLocationOnScreen(hiddenArealocation);
				}
				mTouchCurrentX = (int) event.getRawX();
				mTouchCurrentY = (int) event.getRawY();
				// 松手位置落在移除按钮内时关闭悬浮窗
				if (mTouchCurrentX > hiddenArealocation[0]
						&& mTouchCurrentX < hiddenArealocation[0] + hiddenArealocationWidth
						&& mTouchCurrentY > hiddenArealocation[1]
						&& mTouchCurrentY < hiddenArealocation[1] + hiddenArealocationHeight) {
					MtConfig.isShowFloat = false;
					hideFloating();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			Log.i(TAG, "ACTION_UP.Floating");
			// Integer division before the float conversion; 1080 gives 540.0, and a release left
			// of it snaps to the left side.
			float halfScreen = _screenWidth / 2;
			Log.i(TAG, "halfScreen: " + halfScreen);
			{
				int endX;
				//根据位置进行吸附
				if (event.getRawX() < halfScreen) {
					Log.i(TAG, "floatWindow final position is left screen.");
					isLeft = true;
					endX = 0;
				} else {
					Log.i(TAG, "floatWindow final position is right screen." + v.getWidth());
					isLeft = false;
					endX = _screenWidth - v.getWidth();
				}
				if (!floatingKeepBySide) {
					// Snaps only when the gap from the button's right edge to the screen edge
					// exceeds the slop. Example: screen 1080, x 900, width 150 gives a gap of 30,
					// which against a slop of 24 starts the snap.
					if ((_screenWidth - (wmParams.x + viewFloating.getWidth())) > mMoveJudgeValue) {//离右边界超过触摸阈值时才自动吸附
						Log.i("tag", "autoBySide");
						autoBySide((int) event.getRawX(), endX);
					}
				}
				float endTime = (float) (System.nanoTime() - touchDownTime);
				// A release under 0.3 s after ACTION_DOWN allows the following click; a longer
				// press blocks it.
				_floatCanClick = (endTime / 1000000000 < 0.3 ? true : false);

				// Every release restarts the idle countdown, and the close area is hidden again.
				timerForHide();

				viewHiddenArea.setVisibility(View.GONE);
				hideAreaShow = false;
				mTouchStartY = 0;
				mTouchStartX = 0;
			}
			break;
		}
		return false;
	}

	/**
	 * Stores the end edge before sending, so move2Side reads the right endPos on its first tick.
	 */
	private void autoBySide(Object obj, int endPosition) {
		Message message = handler.obtainMessage();
		message.what = PROCESS_MOVE_SIDE;
		message.obj = obj;
		this.endPos = endPosition;
		Log.i("tag", "moveToSideTarget:" + this.endPos);
		message.sendToTarget();
	}

	/**
	 * 初始化悬浮窗显示位置
	 */
	public void initShowing() {
		//初始位置在窗口的右下，防止遮挡
		left = _screenWidth - _d2pFloatSize;
		top = (int) ((_screenHeight - _d2pFloatSize) * 0.8F);
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = _d2pFloatSize;
		wmParams.x = left;
		wmParams.y = top;
		float halfScreen = _screenWidth / 2;

		if (mFrameGroupParams != null) {
			mFrameGroupParams.width = LayoutParams.WRAP_CONTENT;
			mFrameGroupParams.height = _d2pFloatSize;
			mFrameGroupParams.topMargin = top;
			if (left < halfScreen) {
				mFrameGroupParams.gravity = Gravity.LEFT;
			} else {
				mFrameGroupParams.gravity = Gravity.RIGHT;
			}
			mFrameGroupParams.leftMargin = 0;
		}
		if (mRelativeGroupParams != null) {
			mRelativeGroupParams.width = LayoutParams.WRAP_CONTENT;
			mRelativeGroupParams.height = _d2pFloatSize;
			mRelativeGroupParams.topMargin = top;
			if (left < halfScreen) {
				mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			mRelativeGroupParams.leftMargin = 0;
		}
		if (left < halfScreen) {
			isLeft = true;
		} else {
			isLeft = false;
		}
		resetFloatButton();
		hideSubButtons();
		updateFloatViewLayout();
		timerForHide();
		_initShow = true;
	}

	/**
	 * Closes the panel and hides the button; the views stay attached, so showFloating can bring it
	 * back.
	 */
	public void hideFloating() {
		hideSubButtons();
		viewFloating.setVisibility(View.GONE);
	}

	/**
	 * Positions the button on the first call only and restores its full size before showing it;
	 * initFloatingShow pins it to the right edge once per clearFloatLocation.
	 */
	public void showFloating() {
		if (!_initShow) {
			initShowing();
		}
		MtCore.log.i("showFloating:" + _d2pFloatSize);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_d2pFloatSize, _d2pFloatSize);
		ivFloat.setLayoutParams(layoutParams);
		viewFloating.setVisibility(View.VISIBLE);

		initFloatingShow();
		sizeChangeInit = true;
	}

	/**
	 * Pins the button to the right edge using the resource display width and marks the side as
	 * right; it runs again only after clearFloatLocation.
	 */
	private void initFloatingShow() {
		if (isFloatingShowDataInit) {
			return;
		}
		isFloatingShowDataInit = true;
		wmParams.x = getScreenWidth() - ivFloat.getWidth();
		isLeft = false;
		if (mFrameGroupParams != null) {
			mFrameGroupParams.leftMargin = 0;
			mFrameGroupParams.rightMargin = 0;
			mFrameGroupParams.gravity = Gravity.RIGHT;
		}
		if (mRelativeGroupParams != null) {
			mRelativeGroupParams.leftMargin = 0;
			mRelativeGroupParams.rightMargin = 0;
			mRelativeGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		updateFloatViewLayout();
	}

	/**
	 * 清除缓存坐标
	 */
	public void clearFloatLocation() {
		isFloatingShowDataInit = false;
	}

	//=============screenChange
	public void screenChange(Configuration newConfig) {
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		_screenWidth = dm.widthPixels;
		_screenHeight = dm.heightPixels;
		Log.i(TAG, "onConfigurationChanged, sw:" + _screenWidth + ", sh:" + _screenHeight);

		//获取当前位置
		int x = wmParams.x;
		int y = wmParams.y;
		//根据旋转横竖屏更新新的位置
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			{
				if (!isLeft) {
					wmParams.x = _screenWidth;
					wmParams.y = y;
					if (mFrameGroupParams != null) {
						mFrameGroupParams.leftMargin = wmParams.x;
						mFrameGroupParams.topMargin = y;
					}
					if (mRelativeGroupParams != null) {
						mRelativeGroupParams.leftMargin = _screenWidth;
						mRelativeGroupParams.topMargin = y;
					}
				} else {
					wmParams.x = x;
					wmParams.y = y;
					if (mFrameGroupParams != null) {
						mFrameGroupParams.leftMargin = x;
						mFrameGroupParams.topMargin = y;
					}
					if (mRelativeGroupParams != null) {
						mRelativeGroupParams.leftMargin = x;
						mRelativeGroupParams.topMargin = y;
					}
				}
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			{
				if (!isLeft) {
					wmParams.x = _screenWidth;
					wmParams.y = y;
					if (mFrameGroupParams != null) {
						mFrameGroupParams.leftMargin = wmParams.x;
						mFrameGroupParams.topMargin = y;
					}
					if (mRelativeGroupParams != null) {
						mRelativeGroupParams.leftMargin = _screenWidth;
						mRelativeGroupParams.topMargin = y;
					}
				} else {
					wmParams.x = x;
					wmParams.y = y;
					if (mFrameGroupParams != null) {
						mFrameGroupParams.leftMargin = x;
						mFrameGroupParams.topMargin = y;
					}
					if (mRelativeGroupParams != null) {
						mRelativeGroupParams.leftMargin = x;
						mRelativeGroupParams.topMargin = y;
					}
				}
			}
			break;
		}
		//更新位置
		mTouchStartY = 0;
		mTouchStartX = 0;
		handler.sendEmptyMessage(PROCESS_TO_RESET_FLOAT);
	}

	/**
	 * Width from the current Activity's resources; it can differ from _screenWidth, which init may
	 * widen by the navigation bar height.
	 */
	private int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Uses the window manager only when no root group exists, and adds the view to whichever group
	 * is set.
	 */
	private void addFloatHidenView() {
		if (!getIsRootViewShow()) {
			mWindowManager.addView(viewHiddenArea, wmParams);
		}
		if (mShowFloatFrameGroup != null) {
			mShowFloatFrameGroup.addView(viewHiddenArea, mFrameHideGroupParams);
		}
		if (mShowFloatRelativeGroup != null) {
			mShowFloatRelativeGroup.addView(viewHiddenArea,
					mRelativeHideGroupParams);
		}
	}

	/**
	 * 添加悬浮窗
	 */
	private void addFloatView() {
		if (!getIsRootViewShow()) {
			mWindowManager.addView(viewFloating, wmParams);
		}
		if (mShowFloatFrameGroup != null) {
			mShowFloatFrameGroup.addView(viewFloating, mFrameGroupParams);
		}
		if (mShowFloatRelativeGroup != null) {
			mShowFloatRelativeGroup.addView(viewFloating, mRelativeGroupParams);
		}
	}

	/**
	 * 更新/刷新布局
	 */
	private void updateFloatViewLayout() {
		try {
			if (!getIsRootViewShow()) {
				mWindowManager.updateViewLayout(viewFloating, wmParams);
			}
			if (mShowFloatFrameGroup != null) {
				mShowFloatFrameGroup.updateViewLayout(viewFloating, mFrameGroupParams);
			}
			if (mShowFloatRelativeGroup != null) {
				mShowFloatRelativeGroup.updateViewLayout(viewFloating, mRelativeGroupParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
			HandleException.showWrong(mContext, e.toString());
			initRootView(mContext);
			try {
				if (!getIsRootViewShow()) {
					mWindowManager.updateViewLayout(viewFloating, wmParams);
				}
				if (mShowFloatFrameGroup != null) {
					mShowFloatFrameGroup.updateViewLayout(viewFloating, mFrameGroupParams);
				}
				if (mShowFloatRelativeGroup != null) {
					mShowFloatRelativeGroup.updateViewLayout(viewFloating, mRelativeGroupParams);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * True when either static host group is set, which switches add and update away from the
	 * WindowManager.
	 */
	private boolean getIsRootViewShow() {
		return mShowFloatFrameGroup != null ? true
				: mShowFloatRelativeGroup != null ? true : false;
	}

}
