/*
 * Shows a draggable floating button in a SuspensionWindow over an Activity. Tapping it expands a
 * row of sub-buttons that slide out toward the middle of the screen, and tapping again collapses
 * them. The row holds the user-center entry and, when MtConfig.isShowG is set, the G ring and
 * screenshot entries. The fields left, top, right and bottom hold the full-size button's screen
 * box: onTouch updates them while dragging and snaps them to the nearer side edge on release, and
 * showSubButtons, hideSubButtons, ToSmall and ToBig lay out their views from them.
 * setVisibility(VISIBLE) places the button and starts a background poll that counts hideCountdown
 * down to swap in an edge drawable, and touches, clicks and collapses restart that countdown.
 * Sub-button actions first divert guest accounts to an upgrade screen, then run only after a
 * remote status check.
 */
package com.mirenix.zyousdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.MTClickListener;
import com.mirenix.utils.SuspensionWindow;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touch handling is done through an OnTouchListener registered on the view itself rather than by
 * overriding onTouchEvent, which is what this lint suppression covers.
 */
@SuppressLint({ "ClickableViewAccessibility" })
public class FloatButton extends ImageButton implements View.OnTouchListener, View.OnClickListener,Animation.AnimationListener,View.OnLongClickListener
 {
	// Sizes are in dp and are converted with Utils.dip2px at each use: SIZE is the shrunk main
	// button shown while the row is open, and GACHA_SIZE is the normal main button.
	public static final int SIZE = 42;
	public static final int GACHA_SIZE = 61;
	protected static final int SUBBTN_SIZE = 34;
	protected static final int LINE_SIZE = 23;
	// Height of the outside and middle boxes behind the row; the outside box, an end cap, is
	// BOX_SIZE / 2 = 21 dp wide by integer division.
	private static final int BOX_SIZE = 43;
	// Trimmed from the box lengths so the boxes stop a little short of the last button's centre.
	private static final int INNER_SIZE = 8;
	// Duration in milliseconds of every show and hide animation of the row.
	private static final int SHOW_BUTTON_DURATION = 200;
	// Screen box of the full-size main button in pixels; right and bottom are only kept in step
	// where onTouch and setVisibility recompute them.
	private int left, right, top, bottom;
	// True while the snap animation started on ACTION_UP runs; onTouch ignores all events in that
	// time so a drag cannot fight the slide.
	private boolean isAnimation = false;
	// Set on ACTION_UP from the press length and cleared by onClick, so only a press shorter than
	// 0.3 s toggles the row.
	private boolean clickable = true;
	private boolean isFirstClick = false;
        private Drawable dragTagNormal, dragTagInto;
	private Drawable bg,bgLeft,bgRight;
	// Seconds left before the poll thread swaps in the edge drawable; only counted down while
	// positive.
	private float hideCountdown = 0;
	private View hideFloatButtonView = null;
	private ImageView outsideBox,middleBox,dragTag;
	private List<ImageButton> subButtons;
	private List<ImageView> subLines;
	private boolean isSubButtonShown = false;
        // All three constructors cast their Context to Activity, so this view must be created with
        // an Activity context or construction throws ClassCastException.
        private Activity mContext;
        private SuspensionWindow suspensionWindow;
        private long touchDownTime;
        Drawable middleBoxLeftDrawble,middleBoxRightDrawble,outsideBoxLeftDrawble,outsideBoxRightDrawble;

	private static final float WAIT_TIME = 3f;
        private static final String TAG = FloatButton.class.getSimpleName();

	public FloatButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init((Activity) context);
	}

	public FloatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((Activity) context);
	}

	public FloatButton(Context context) {
		super(context);
		init((Activity) context);
	}

	// Stores the new origin and passes it to the suspension window, if one exists. right and
	// bottom are not updated here, so callers that need them recompute them afterwards.
	public void SetLocation(int left, int top) {
		this.left = left;
		this.top = top;
		if(this.suspensionWindow != null){
                    this.suspensionWindow.refreshWindowShow(null, this.left, this.top);
		}
	}
        
        ImageButton gringBImageButton;
        ScreenShotTips screenShotTips;
        ImageButton screenShotImageButton;

        // Order of calls fixes each button's slot: index i is drawn value * (i + 1) pixels from
        // the main button's centre in showSubButtons. Buttons are sized SUBBTN_SIZE square and
        // start invisible.
        private void addSubButton(ImageButton button) {
            subButtons.add(button);
            LinearLayout.LayoutParams linearParams_sub = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int subBtnSize = Utils.dip2px(this.mContext, SUBBTN_SIZE);
            linearParams_sub.height = linearParams_sub.width = subBtnSize;
            this.suspensionWindow.addContentView(button, linearParams_sub);
            button.setVisibility(View.INVISIBLE);
        }
        
	// The later casts of getLayoutParams() to FrameLayout.LayoutParams rely on the suspension
	// window giving its children that type once added here.
	public void init(Activity context) {
		Resources r = getResources();
                mContext = context;
		suspensionWindow = new SuspensionWindow(context);
		ResUtil.init(mContext);
                // Shares this button's suspension window so the screenshot tips are shown in the
                // same overlay.
                screenShotTips = new ScreenShotTips(mContext,suspensionWindow);
		// init outside box
		outsideBox = new ImageView(context);
		outsideBoxLeftDrawble = r.getDrawable(ResUtil.getDrawable("box_left_outside"));
		outsideBoxRightDrawble = r.getDrawable(ResUtil.getDrawable("box_right_outside"));
		int box_height = Utils.dip2px(context, BOX_SIZE);
		int box_width = Utils.dip2px(context, BOX_SIZE / 2);
		LinearLayout.LayoutParams lp_outside = new LinearLayout.LayoutParams(box_width, box_height);
		suspensionWindow.addContentView(outsideBox, lp_outside);
		outsideBox.setVisibility(View.INVISIBLE);

		// init middle box
		middleBox = new ImageView(context);
		middleBoxLeftDrawble = r.getDrawable(ResUtil.getDrawable("box_left_middle"));
		middleBoxRightDrawble = r.getDrawable(ResUtil.getDrawable("box_right_middle"));
		int size = Utils.dip2px(context, BOX_SIZE);
		// Width starts at 0; showSubButtons sets the real width each time the row opens.
		LinearLayout.LayoutParams lp_outs = new LinearLayout.LayoutParams(0, size);
		suspensionWindow.addContentView(middleBox, lp_outs);
		middleBox.setVisibility(View.INVISIBLE);

                subButtons = new ArrayList<ImageButton>();
                
		// init button 1
		ImageButton button1 = new ImageButton(context);
		button1.setBackgroundResource(ResUtil.getDrawable("usercenter"));
                addSubButton(button1);
		button1.setOnClickListener(onClickUserCenterEvt);
		button1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("tag","button1:onTouch");
				return false;
			}
		});
                
                //init G button
                gringBImageButton = new ImageButton(context);
                gringBImageButton.setBackgroundResource(ResUtil.getDrawable("gring"));
                // Without the flag the G and screenshot buttons are created and get listeners but
                // are never added to the window or the row.
                if(MtConfig.isShowG)
                   addSubButton(gringBImageButton);
                gringBImageButton.setOnClickListener(onClickEnterGEvt);
		
                //init screenShot button
		screenShotImageButton = new ImageButton(context);
		screenShotImageButton.setBackgroundResource(ResUtil.getDrawable("screenshot"));
		if(MtConfig.isShowG)
                   addSubButton(screenShotImageButton);
		screenShotImageButton.setOnClickListener(onClickScreenShotEvt);
                
		// init lines
		subLines = new ArrayList<ImageView>();
		Drawable lineDrawable = r.getDrawable(ResUtil.getDrawable("line"));
		// One separator per gap: three sub-buttons give two lines, and one sub-button gives none,
		// so this loop must follow every addSubButton call.
		for (int i = 0; i < subButtons.size() - 1; i++) {
			ImageView line = new ImageView(context);
			line.setBackgroundDrawable(lineDrawable);
			subLines.add(line);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int line_width = Utils.dip2px(context, LINE_SIZE);
			// If LINE_SIZE converts to 69 px, a line is 69 / 25 = 2 px wide and (int)(69 / 1.5) =
			// 46 px tall.
			linearParams.width = line_width / 25;
			linearParams.height = (int) (line_width / 1.5f);
			suspensionWindow.addContentView(line, linearParams);
			line.setVisibility(View.INVISIBLE);
		}
                
                //hide float button view
		hideFloatButtonView = context.getLayoutInflater().inflate(ResUtil.getLayout("mtp_module_float_button_hide_view"), null);
		dragTag = (ImageView) hideFloatButtonView.findViewById(ResUtil.getId("imageView1"));
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		suspensionWindow.addContentView(hideFloatButtonView, linearParams);
		hideFloatButtonView.setVisibility(View.INVISIBLE);
		dragTagNormal = r.getDrawable(ResUtil.getDrawable("close2"));
		dragTagInto = r.getDrawable(ResUtil.getDrawable("close4"));
                
		setOnTouchListener(this);
		setOnClickListener(this);
                // Long clicks must be enabled for onLongClick to run and show the drop-target
                // overlay during a hold.
                setLongClickable(true);
		setOnLongClickListener(this);
		setScaleType(ScaleType.FIT_XY);
		bg = r.getDrawable(ResUtil.getDrawable("tip"));
		bgLeft = r.getDrawable(ResUtil.getDrawable("tip3"));
		bgRight = r.getDrawable(ResUtil.getDrawable("tip4"));
		setBackgroundDrawable(bg);      
		LinearLayout.LayoutParams lp_mainbtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The main button joins the window last and stays hidden until setVisibility(VISIBLE)
		// positions it.
		suspensionWindow.addContentView(this, lp_mainbtn);
		setVisibility(View.INVISIBLE);
		Log.i(TAG, "float button init.1");
	}
        
        // Returns true when the current user is a guest, after opening the passport screen with
        // the update-account action; every sub-button listener then skips its own action.
        private boolean accountUpgrade() {
            MtCore.log.i("account upgrade tips.");
            if (MtCore.instance().isGuest()) {
                Intent i = new Intent(this.mContext,MTPPassportRootAty.class);
                i.setAction(Defines.INTENT_ACTION_UPDATE_ACCOUNT);
                mContext.startActivity(i);
                return true;
            } else {
                return false;
            }
        }
        /**
         * show multiple sub buttons and lines
         */
	public void showSubButtons() {
		// Guard so a second call while the row is open does not restart the animations or shrink
		// the button again.
		if (isSubButtonShown)
			return;
		// Shrinks the main button first so the row is aligned to the small button's centre.
		ToSmall();
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
                
		int margin1 = Utils.dip2px(mContext, SIZE);
		int margin2 = Utils.dip2px(mContext, GACHA_SIZE);
		int margin_button = Utils.dip2px(mContext, SUBBTN_SIZE);
		int outer_height = Utils.dip2px(mContext, BOX_SIZE);
		int inner_size = Utils.dip2px(mContext, INNER_SIZE);
		// Spacing between sub-button centres; with margin1 126 px this is (int)(138.6) = 138 px.
		int value = (int) (margin1 * 1.1f);

		int size;
		int xmargin;
		int ymargin;
		int leftPadding;

		// outsideBox
		FrameLayout.LayoutParams fl_lp_box = (FrameLayout.LayoutParams) outsideBox.getLayoutParams();
		leftPadding = margin1 / 2;
		// Sign is negative on the left half so the row extends right, into the screen. With value
		// 138, three buttons, leftPadding 63 and inner_size 24, size is 414 + 63 - 24 = 453.
		size = (value * subButtons.size() + leftPadding - inner_size) * (InLeft() ? -1 : 1);
		xmargin = left + margin2 / 2 - size;
		// With margin2 183 and margin1 126 this is top + 91 + 28 = top + 119, the vertical centre
		// of the shrunk button that ToSmall places at top + 57 with height 126.
		ymargin = top + margin2 / 2 + (margin2 - margin1) / 2 - 0;
		// On the right side the outside box ends where the middle box begins, leftPadding px
		// beyond the last button, so it acts as an end cap.
		fl_lp_box.setMargins(InLeft() ? xmargin : xmargin - leftPadding, ymargin - leftPadding, InLeft() ? screenWidth
						- (xmargin + leftPadding) : screenWidth - xmargin, screenHeight
						- (ymargin - leftPadding + margin1));
		outsideBox.setLayoutParams(fl_lp_box);
		// Starts the cap offset by size, next to the main button, and slides it out to its final
		// place.
		TranslateAnimation outAnim = new TranslateAnimation(size, 0, 0, 0);
		if(InLeft()){
			outsideBox.setBackgroundDrawable(outsideBoxLeftDrawble);
		}else{
			outsideBox.setBackgroundDrawable(outsideBoxRightDrawble);
		}
		AnimationSet outerAnimationSet = new AnimationSet(true);
		outerAnimationSet.addAnimation(outAnim);
		outerAnimationSet.setDuration(SHOW_BUTTON_DURATION);// 动画时间毫秒数
		outsideBox.startAnimation(outerAnimationSet);
		outsideBox.setVisibility(View.VISIBLE);

		// middleBox
		FrameLayout.LayoutParams fl_lp_mbox = (FrameLayout.LayoutParams) middleBox.getLayoutParams();
		// Middle box spans from the main button's centre to the cap: with the numbers above, 414 -
		// 24 = 390, plus leftPadding gives width 453.
		size = (subButtons.size() * value - inner_size) * (InLeft() ? -1 : 1);
		xmargin = left + margin2 / 2;
		ymargin = top + margin2 / 2 + (margin2 - margin1) / 2 - 0;
		fl_lp_mbox.setMargins(
				InLeft() ? left + margin2 / 2 : xmargin - size - leftPadding,
				ymargin - leftPadding,
				InLeft() ? screenWidth - (xmargin - size + leftPadding): screenWidth - xmargin,
				screenHeight - (ymargin - leftPadding + margin1));
		fl_lp_mbox.width = Math.abs(size) + leftPadding;
		fl_lp_mbox.height = outer_height;
		middleBox.setLayoutParams(fl_lp_mbox);
		ScaleAnimation outAnim1 = null;
		if(InLeft()){
			// Default pivot is the left edge, so on the left side the box grows rightward from the
			// main button.
			outAnim1 = new ScaleAnimation(0, 1, 1, 1);// 长度动画效果
			middleBox.setBackgroundDrawable(middleBoxLeftDrawble);
		}else{
			// Pivot at the box's right edge so on the right side it grows leftward, again away
			// from the main button.
			outAnim1 = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
			middleBox.setBackgroundDrawable(middleBoxRightDrawble);
		}
		AnimationSet middleAnimationSet = new AnimationSet(true);
		middleAnimationSet.addAnimation(outAnim1);
		middleAnimationSet.setDuration(SHOW_BUTTON_DURATION);// 动画时间毫秒数
		middleBox.startAnimation(middleAnimationSet);
		middleBox.setVisibility(View.VISIBLE);

		// lines
		for (int i = 0; i < subLines.size(); i++) {
			ImageView line = subLines.get(i);
			FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) line.getLayoutParams();
			// Each line sits halfway between button i and i + 1: 138 + 69 = 207, then 276 + 69 =
			// 345 px from the centre.
			size = (value * (i + 1) + value / 2) * (InLeft() ? -1 : 1);
			// Centres use the line's current measured size, so layout uses the dimensions from its
			// last pass.
			xmargin = left + margin2 / 2 - size - line.getWidth() / 2;
			ymargin = top
					+ margin2 / 2 + (margin2 - margin1) / 2 - 0
					- line.getHeight() / 2;
			fl_lp.setMargins(xmargin, ymargin, screenWidth
					- (xmargin + line.getWidth()), screenHeight
					- (ymargin + line.getHeight()));
			line.setLayoutParams(fl_lp);
			TranslateAnimation lineAnim = new TranslateAnimation(size, 0, 0, 0);
			AlphaAnimation lineAnim1 = new AlphaAnimation(0, 1);
			AnimationSet lineAnimationSet = new AnimationSet(true);
			lineAnimationSet.addAnimation(lineAnim);
			lineAnimationSet.addAnimation(lineAnim1);
			lineAnimationSet.setDuration(SHOW_BUTTON_DURATION);// 动画时间毫秒数
			line.startAnimation(lineAnimationSet);
			line.setEnabled(true);
			line.setVisibility(View.VISIBLE);
		}

		// buttons
		for (int i = 0; i < subButtons.size(); i++) {
			ImageButton button = subButtons.get(i);
			FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) button.getLayoutParams();
			// Same signed offset is the slide's starting delta, so each button starts at the main
			// button's centre and fans out while fading in.
			size = value * (i + 1) * (InLeft() ? -1 : 1);
			xmargin = left + margin2 / 2 - size - margin_button / 2;
			ymargin = top
					+ margin2 / 2 + (margin2 - margin1) / 2 - 0 - margin_button
					/ 2;
			fl_lp.setMargins(xmargin, ymargin, screenWidth
					- (xmargin + margin_button), screenHeight
					- (ymargin + margin_button));
			button.setLayoutParams(fl_lp);
			TranslateAnimation anim = new TranslateAnimation(size, 0, 0, 0);
			AlphaAnimation anim1 = new AlphaAnimation(0, 1);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(anim);
			set.addAnimation(anim1);
			set.setDuration(SHOW_BUTTON_DURATION);// 动画时间毫秒数
			button.startAnimation(set);
			button.setEnabled(true);
			button.setVisibility(View.VISIBLE);
		}
		// Set last so hideSubButtons and the poll thread see the row as open only after every view
		// is placed.
		isSubButtonShown = true;
	}
        
        /**
         * hide multiple sub buttons and lines
         * @param animation whether the sub buttons slide back with an animation
         */
	public void hideSubButtons(boolean animation) {
		// Guard so hiding an already closed row does not enlarge the button again or restart the
		// countdown.
		if (!isSubButtonShown)
			return;
		// Restores the full-size button before the row collapses.
		ToBig();
		outsideBox.setVisibility(View.INVISIBLE);
		middleBox.setVisibility(View.INVISIBLE);
		for (int i = 0; i < subLines.size(); i++) {
			ImageView line = subLines.get(i);
			line.setVisibility(View.INVISIBLE);// 控件不可用
		}
		for (int i = 0; i < subButtons.size(); i++) {
			ImageButton button = subButtons.get(i);
			// Without animation the buttons vanish at once, as during a drag or when the button is
			// hidden.
			if (!animation) {
				button.setVisibility(View.INVISIBLE);
			} else {
				FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) button.getLayoutParams();
				int screenWidth = getScreenWidth();
				int screenHeight = getScreenHeight();

				int margin1 = Utils.dip2px(mContext, SIZE);
				int margin2 = Utils.dip2px(mContext, GACHA_SIZE);
				int margin_button = Utils.dip2px(mContext, SUBBTN_SIZE);
				int value = (int) (margin1 * 1.1f);

				int size;
				int xmargin;
				int ymargin;

				// Sign is flipped from showSubButtons: the layout moves each button to the centre
				// and the slide starts from its shown slot, so it visibly returns into the main
				// button.
				size = value * (i + 1) * (!InLeft() ? -1 : 1);
				xmargin = left + margin2 / 2 - margin_button / 2;
				ymargin = top + margin2 / 2 + (margin2 - margin1) / 2
						- margin_button / 2;
				fl_lp.setMargins(xmargin, ymargin, screenWidth
						- (xmargin + margin_button), screenHeight
						- (ymargin + margin_button));
				button.setLayoutParams(fl_lp);
				TranslateAnimation anim = new TranslateAnimation(size, 0, 0,
						0);
				AlphaAnimation anim1 = new AlphaAnimation(1f, 0);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(anim);
				set.addAnimation(anim1);
				set.setDuration(SHOW_BUTTON_DURATION);// 动画时间毫秒数
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Disabling at the start stops a fading button from taking a tap during
						// the 200 ms slide.
						button.setEnabled(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hidden only when the slide ends; hiding it earlier would cut the
						// animation short.
						button.setVisibility(View.INVISIBLE);// 控件不可用
					}
				});
				button.startAnimation(set);
			}
		}
		// Restarts the idle countdown so the edge drawable returns WAIT_TIME seconds after the
		// collapse.
		hideCountdown = WAIT_TIME;
		isSubButtonShown = false;
	}

	// Unlike setVisibility, this changes visibility without moving or resizing the button, keeping
	// the current position while still starting a poll thread when shown.
	public void SetVisibilityOnly(int visible) {
            Log.i(TAG,"float button visibility2. "+visible);
            // Calls the superclass directly so the repositioning in the overridden setVisibility
            // is skipped.
            FloatButton.super.setVisibility(visible);
             Log.i(TAG,"float button visibility3. "+getVisibility());
             if(visible == View.VISIBLE){
                 Log.i(TAG,"float button shown."); 
		 CreateAbsorbAnimation();
             }
	}

	@Override
	public void setVisibility(int visible) {
            Log.i(TAG,"float button visibility0. "+visible);
            FloatButton.super.setVisibility(visible);
            Log.i(TAG,"float button visibility1. "+getVisibility());
            // Showing always places the button on the right edge at 80% of the
            // free height. At 1080x1920 with a 183 px button, that is left 897, top 1389.
            if(visible == View.VISIBLE){
                 //refresh the size and position
                 Log.i(TAG,"float button shown.");
                 int screenWidth = getScreenWidth();
                 int screenHeight = getScreenHeight();
                 FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                 // selfheight
                 int self_height = Utils.dip2px(mContext, GACHA_SIZE);
                 //init pos;
                 SetLocation(screenWidth - self_height, (int)(0.8f*(screenHeight-self_height)));
                 this.right = screenWidth;
                 this.bottom = screenHeight - self_height - this.top;
                 Log.i(TAG,"float button pos. l:"+this.left+", t:"+this.top+", r:"+this.right+", b:"+this.bottom);
                 params.width = self_height;
                 params.height = self_height;
                 params.leftMargin = this.left;
                 params.topMargin = this.top;
                 this.setLayoutParams(params);
                 this.hideCountdown = WAIT_TIME;
                 
		 CreateAbsorbAnimation();
             } else {
		 // subButtons is null until init assigns it, so this guards visibility changes made before
		 // init; hiding the button also closes an open row without animation.
		 if (subButtons != null){
                     this.hideSubButtons(false);
                 }
             }
	}

	// Starts a thread that runs while the button stays VISIBLE and polls every 500 ms, subtracting
	// the elapsed seconds from hideCountdown. The swap fires once, on the poll where hideCountdown
	// first drops below zero with the row collapsed, because hideCountdown then stays negative
	// until reset. Each call starts a separate thread.
	private void CreateAbsorbAnimation() {
		Runnable runnable = new Runnable() {
			long lastPollTime = System.nanoTime();

			@Override
			public void run() {
				int nTime = 500;
				// Loop ends once the button is no longer VISIBLE, so hiding it stops the thread
				// after at most one more sleep.
				while (getVisibility() == View.VISIBLE) {
					float time;
					// Elapsed seconds since the last poll; with 500 ms sleeps and WAIT_TIME 3 the
					// swap comes about six polls after the last reset.
					time = (float) (System.nanoTime() - lastPollTime) / 1000000000f;
					lastPollTime = System.nanoTime();
					if (hideCountdown > 0){
						hideCountdown -= time;
						if(hideCountdown < 0 && !isSubButtonShown){
							// Background changes go through runOnUiThread because this loop runs
							// off the UI thread.
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (InLeft() )
										setBackgroundDrawable(bgLeft);
										else
											setBackgroundDrawable(bgRight);
								}
							});
						}
					}
					try {
						Thread.sleep(nTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	// Finger offset inside the button at ACTION_DOWN, so while dragging the button keeps the same
	// point under the finger.
	private int[] grabOffset = new int[] { 0, 0 };

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isAnimation) {
			return false;
		}
		// Hit square in button coordinates for the shrunk button, used to tell a tap on it from a
		// drag off it while the row is open.
		int smallButtonSize = Utils.dip2px(mContext, SIZE);
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int x1 = (int) event.getX();
		int y1 = (int) event.getY();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 捕获手指触摸按下动作
			grabOffset[0] = (int)(event.getX());
			// Vertical offset is computed from the raw screen Y and the view's top, while the
			// horizontal one is the local X.
			grabOffset[1] = y - v.getTop();
			v.postInvalidate();
			touchDownTime = System.nanoTime();
			// Marks a press that started while the button showed a drawable other than bg, the
			// edge drawable or the small-state one.
			if(getBackground() != bg){
				isFirstClick = true;
			}
			// Restores the normal drawable on touch unless the row is open, where ToSmall's
			// drawable must stay.
			if(!isSubButtonShown){
			  setBackgroundDrawable(bg);
			}
			dragTag.setImageDrawable(dragTagNormal);
			break;
		case MotionEvent.ACTION_UP:
			int slidex = 0, slidey = 0;
			if (isSubButtonShown) {
				// With the row open, a release inside the small button collapses the row with
				// animation; in every open case the return skips the snap.
				if(x1 > 0 && x1 < smallButtonSize && y1 > 0 && y1 < smallButtonSize){
					hideSubButtons(true);
				}
				return false;
			}
			hideFloatButtonView.setVisibility(View.INVISIBLE);
			float time = (float) (System.nanoTime() - touchDownTime) / 1000000000f;
			// This listener runs before the view's own click handling on release, so onClick sees
			// the flag: presses under 0.3 s count as clicks and longer ones as drags.
			if(time < 0.3){
				clickable = true;
			}else{
				clickable = false;
			}
			this.SetLocation(x - grabOffset[0], y - grabOffset[1]);
			this.right = this.left + v.getWidth();
			this.bottom = this.top + v.getHeight();
			// snap to the nearer screen edge
			int close = getMin(this.left, screenWidth - this.right);
			if (close == this.left || this.left < 0) {
				slidex = this.left;
				this.left = 0;
				this.right = v.getWidth();
			} else if (close == screenWidth - this.right
					|| screenWidth < this.right) {
				slidex = -(screenWidth - this.right);
				this.right = screenWidth;
				this.left = this.right - v.getWidth();
			}
			// A top above the screen is clamped to 0; a bottom past the screen sets slidey so the
			// button slides up from where it was released.
			if (this.top < 0) {
				this.top = 0;
				this.bottom = v.getHeight();
			} else if (screenHeight < this.bottom) {
				slidey = -(screenHeight - this.bottom);
				this.bottom = screenHeight;
				this.top = this.bottom - v.getHeight();
			}
			SetLocation(this.left, this.top);
			// Deltas are old minus new position, so the 70 ms animation starts where the finger
			// let go and ends at the snapped edge.
			Animation anim = new TranslateAnimation(slidex, 0, slidey, 0);
			params.setMargins(this.left, this.top, screenWidth - this.right,
					screenHeight - this.bottom);
			v.setLayoutParams(params);
			v.postInvalidate();
			anim.setDuration(70);// 动画时间毫秒数
			// Listener toggles isAnimation so touches are ignored until the snap finishes.
			anim.setAnimationListener(this);
			this.startAnimation(anim);
			// Releasing the button restarts the idle countdown.
			hideCountdown = WAIT_TIME;
			break;
		case MotionEvent.ACTION_MOVE: // 捕获手指触摸移动动
                    if (isSubButtonShown) {
			// While the row is open, movement that stays inside the small button is ignored; any
			// move outside collapses the row at once and becomes a drag.
			if(x1 > 0 && x1 < smallButtonSize && y1 > 0 && y1 < smallButtonSize){
					return false;
			}
			hideSubButtons(false);
                    }
			// 计算手指移动了多少
                    this.SetLocation(x - grabOffset[0], y - grabOffset[1]);
                    this.right = this.left + v.getWidth();
                    this.bottom = this.top + v.getHeight();
                    hideCountdown = WAIT_TIME;
                    params.setMargins(this.left, this.top, screenWidth - this.right,
                                    screenHeight - this.bottom);
                    v.setLayoutParams(params);
                    v.postInvalidate();
                    float mtime = (float) (System.nanoTime() - touchDownTime) / 1000000000f;
                    // Drop-target overlay appears only for holds over 0.3 s, matching the click
                    // threshold in ACTION_UP.
                    if(mtime > 0.3f){
                        hideFloatButtonView.setVisibility(View.VISIBLE);
                        if(isSubButtonShown){
                            this.hideSubButtons(false);
                        }
                    }
                    // dragTag changes icon while the button's centre is over the drop target.
                    if(this.isInDragTarget()){
                        dragTag.setImageDrawable(dragTagInto);
                    }else{
                        dragTag.setImageDrawable(dragTagNormal);
                    }
                    break;
		}
		return false; // 此处必须返回false，否则OnClickListener获取不到监听
	}
        
        // True when the centres of dragTag and this button are closer than the button's width; for
        // a 183 px button the squared distance must be under 33489.
        private boolean isInDragTarget() {
            float deltX = dragTag.getX()+ dragTag.getWidth()/2 - this.getX() - this.getWidth()/2;
            float deltY = dragTag.getY()+ dragTag.getHeight()/2 - this.getY() - this.getHeight()/2;
            if(deltX * deltX + deltY * deltY < this.getWidth() * this.getWidth()) {
                //in
                return true;
            } else {
                return false;
            }
        }
        

	// Returns Integer.MAX_VALUE when called with no values.
	public int getMin(int ...values) {
		int min = Integer.MAX_VALUE;
		for(int this_value : values){
			if(this_value < min) min = this_value;
		}
		return min;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		isAnimation = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimation = false;
	}

	@Override
	public void onClick(View v) {
		Log.i("tag","mainOnClick");
		try {
			// Clearing clickable after a toggle means the next toggle needs a new short press,
			// which sets it again in ACTION_UP.
			if (clickable) {
                            MtCore.log.i("floatButton onClick");
				if (isSubButtonShown) {
					this.hideSubButtons(true);
				} else {
					this.showSubButtons();
				}
				hideCountdown = WAIT_TIME;
				clickable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
                        // Failures while toggling are reported to the user through
                        // HandleException.showWrong instead of propagating.
                        HandleException.showWrong(mContext, e.toString());
		}
	}
        
        // Returning false leaves the long press unconsumed, so the release still reaches onClick,
        // but the press lasted over 0.3 s, so clickable is false and nothing toggles.
        @Override
        public boolean onLongClick(View v) {
            hideFloatButtonView.setVisibility(View.VISIBLE);
            return false;
        }

	// Restores the GACHA_SIZE square at (left, top) and reloads the normal "tip" drawable from
	// resources instead of reusing bg.
	private void ToBig() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams(); // 取控件当前的布局参数
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();

		// button
		int margin_button = Utils.dip2px(mContext, SIZE);
		// selfheight
		int self_height = Utils.dip2px(mContext, GACHA_SIZE);
		params.setMargins(left, top, screenWidth
				- (left + margin_button), screenHeight
				- (top + margin_button));
		params.width = self_height;
		params.height = self_height;
		this.setLayoutParams(params); // 使设置好的布局参数应用到控件
		setBackgroundDrawable(this.getResources().getDrawable(ResUtil.getDrawable("tip")));
	}

	
	// Shrinks to SIZE keeping the horizontal centre: with 183 and 126 px the box moves to left +
	// 28 and top + 57, giving centre (left + 91, top + 120).
	private void ToSmall() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams(); // 取控件当前的布局参数
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();

		// button
		int margin_button = Utils.dip2px(mContext, SIZE);
		// selfheight
		int self_height = Utils.dip2px(mContext, GACHA_SIZE);
		params.setMargins(left + (self_height - margin_button) / 2,top + (self_height - margin_button), screenWidth
				- (left + (self_height - margin_button) / 2 + margin_button),
				screenHeight - (top + (self_height - margin_button) + margin_button));
		params.width = margin_button;
		params.height = margin_button;
		this.setLayoutParams(params); // 使设置好的布局参数应用到控件

		Resources res = getResources();
		if (InLeft()){
			setBackgroundDrawable(res.getDrawable(ResUtil.getDrawable("mode_back_left")));
		}else {
			setBackgroundDrawable(res.getDrawable(ResUtil.getDrawable("mode_back_right")));
		}
	}

        /**
         * is left, or right
         */
	private Boolean InLeft() {
		int screen = getScreenWidth();
		if (this.left > screen / 2) {
			return false;
		} else {
			return true;
		}
	}
        
        // Guests are sent to the upgrade screen; other users open the user center without a
        // transition animation.
        private MTClickListener onClickUserCenterEvt = new MTClickListener() {
            @Override
            public void onMTClick(View view) {
                Log.i("tag", "userCenterOnClick");
                if (!accountUpgrade()) {
                    Intent intent = null;
                    intent = new Intent(mContext, MTPUsercenterRootAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(intent);
                }
            }
        } ;
        
        // Opens the G ring only after accountUpgrade declines and the status check allows it.
        private MTClickListener onClickEnterGEvt = new MTClickListener() {
            @Override
            public void onMTClick(View view) {
                MtCore.log.i("FloatButton::btnG Click.");
                  if (!accountUpgrade()) {
                      checkGringIsMaintenance(new Callable(){
                          @Override
                          public Object call() throws Exception {
                              MtCore.log.i("jump2GRing.");
                              MtCore.instance().jump2GRing(mContext,null,null,null,false);
                              return null;
                          }
                      });
                      
                  }
            }
        };
        
        // Shows the screenshot tips and turns on the camera button only after the same two checks
        // as the G button.
        private MTClickListener onClickScreenShotEvt = new MTClickListener() {
            @Override
            public void onMTClick(View view) {
                if (!accountUpgrade()) {
                    checkGringIsMaintenance(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            screenShotTips.show();
                            MtCore.instance().setCameraButton(true);
                            return null;
                        }
                    });
                }
	    }
	};
        // HTTP 503 means maintenance: the response body is parsed as JSON and its "message" is
        // shown in a dialog. Every other status code runs func, and exceptions thrown by func are
        // logged rather than rethrown.
        private void checkGringIsMaintenance(Callable func) {
            MtCore.log.i("check G status.");
            String gUrl = HttpContants.getGUrl(HttpContants.G_CHECK_STATUS);
            HttpUtil.get(gUrl,new HttpResponseHandler(){
		public void onResponse(String url, int httpCode, String result)
                        throws JSONException {
                    MtCore.log.i("response, url: " + url + ", httpCode:"
                            + httpCode + ", response:" + result);
                    if (httpCode == HttpURLConnection.HTTP_UNAVAILABLE) {
			try {
                            //maintenance
                            JSONObject jobject = new JSONObject(result);
                            MtCore.instance().showDialog(
                            mContext,
                            jobject.getString("message"),
                            mContext.getString(ResUtil.getString("mtp_user_center_button_sure")),
                            true, null);	
			} catch (Exception e) {
                            e.printStackTrace();
			}
                    } else {
                        //normal
                        try {
                            MtCore.log.i("process...");
                            func.call();
                        } catch (Exception e) {
                            try {
                                MtCore.log.e(e);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
		}
            });
            
        }

	// Width and height come from the Activity's current display metrics in pixels and are read
	// fresh for every layout computation.
	private int getScreenWidth(){
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	private int getScreenHeight(){
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
