/*
 * Implements a draggable floating button that an Activity hosts over its content, with a row of
 * sub buttons that slides out beside it; only one sub button is created here, and it opens a
 * picture-sharing dialog. init builds the button, the two background boxes and the sub buttons and
 * adds them all to the activity's content. onTouch drags the view and, on release, snaps it to the
 * nearer side edge and calls showSubButtons. Moving away or hiding the view calls hideSubButtons.
 * The cached left/top/right/bottom bounds are shared by all layout code, and InLeft reads left to
 * choose which side the row opens toward. While the button is visible, a polling thread counts
 * hideCountdown down and swaps the background once the button has sat idle.
 */
package com.mirenix.zyousdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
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

import com.mirenix.utils.MTClickListener;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.core.MtCore;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ClickableViewAccessibility"})
public class CameraButton extends ImageButton implements View.OnTouchListener, View.OnClickListener, Animation.AnimationListener {
    // Size constants are in the units Utils.dip2px takes and are converted through it before being
    // used as pixel sizes and margins; SIZE is the compact button, GACHA_SIZE the larger size
    // setVisibility gives it, and INNER_SIZE how far the boxes overlap inward.
    protected static final int BOX_SIZE = 43;
    protected static final int GACHA_SIZE = 61;
    private static final int INNER_SIZE = 8;
    // Duration in milliseconds, as Animation.setDuration takes, shared by every show and hide
    // animation.
    private static final int SHOW_BUTTON_DURATION = 200;
    protected static final int SIZE = 42;
    protected static final int SUBBTN_SIZE = 34;
    // Seconds of inactivity before the polling thread swaps the background; it is compared against
    // elapsed seconds computed from System.nanoTime.
    private static final float WAIT_TIME = 3.0f;
    private Activity activity;
    // True while the 70 ms snap animation runs, so onTouch ignores events until onAnimationEnd
    // clears it.
    private boolean isAnimation = false;
    // Set on release: true when the press lasted under half a second, false otherwise.
    private boolean clickable = true;
    // Set on a press that starts while the background is anything other than bg.
    private boolean isFirstClick=false;
    private Drawable bg;
    private Drawable bgLeft;
    private Drawable bgRight;
    // Cached button bounds in the content frame's pixel coordinates; every margin computation and
    // InLeft read these rather than the view's own layout.
    private int left;
    private int top;
    private int right;
    private int bottom;
    // End cap of the sub-button tray, drawn beyond the last sub button on the side the row opens
    // toward.
    private ImageView outsideBox;
    // Strip between the button and the end cap; its width is set per show to cover the whole row.
    private ImageView middleBox;
    private List<ImageButton> subButtons;
    Drawable outsideBoxLeftDrawble, outsideBoxRightDrawble, middleBoxLeftDrawble, middleBoxRightDrawble;
    // Seconds left before the idle background swap; written on the UI thread and decremented on
    // the polling thread.
    private float hideCountdown = 0.0f;
    private boolean isSubButtonShown = false;

    // Each constructor casts the context to Activity, so the view can only be created with an
    // Activity context; any other context throws ClassCastException before init runs.
    public CameraButton(Context context) {
        super(context);
        init((Activity) context);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((Activity) context);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    // Updates only the cached position; the view is not moved until a later layout pass such as
    // ToBig, ToSmall or a touch applies these values as margins.
    public void SetLocation(int x, int y){
        left = x;
        top = y;
    }

    // Registers the button for showSubButtons and hideSubButtons, gives it a SUBBTN_SIZE square
    // and adds it to the activity content hidden, so it takes no space until shown.
    private void addSubButton(ImageButton btn) {
        subButtons.add(btn);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = params.height = Utils.dip2px(this.activity, SUBBTN_SIZE);
        this.activity.addContentView(btn, params);
        btn.setVisibility(GONE);
    }

    // Must run once per instance because it adds new views to the host content each time. The
    // order matters: the boxes and sub buttons are added before the button itself, so the button
    // is the last child and draws above them in the content frame.
    public void init(Activity hostActivity) {
        Resources resources = getResources();
        activity = hostActivity;
        ResUtil.init(activity);
        this.outsideBox = new ImageView(hostActivity);
        // Both left and right variants are loaded up front so showSubButtons can swap them without
        // further resource lookups.
        outsideBoxLeftDrawble = resources.getDrawable(ResUtil.getDrawable("box_left_outside"));
        outsideBoxRightDrawble = resources.getDrawable(ResUtil.getDrawable("box_right_outside"));
        int boxHeight = Utils.dip2px(this.activity, BOX_SIZE);
        // The outside box has a fixed width of 21 (through dip2px) and only its margins change
        // later.
        LinearLayout.LayoutParams box_params = new LinearLayout.LayoutParams(Utils.dip2px(this.activity, 21.0f), boxHeight);
        hostActivity.addContentView(this.outsideBox, box_params);
        this.outsideBox.setVisibility(INVISIBLE);
        this.middleBox = new ImageView(hostActivity);
        middleBoxLeftDrawble = resources.getDrawable(ResUtil.getDrawable("box_left_middle"));
        middleBoxRightDrawble = resources.getDrawable(ResUtil.getDrawable("box_right_middle"));
        int middleBoxSize = Utils.dip2px(this.activity, BOX_SIZE);
        // Starts at zero width; showSubButtons sets the real width from the number of sub buttons.
        LinearLayout.LayoutParams box_params1 = new LinearLayout.LayoutParams(0, middleBoxSize);
        hostActivity.addContentView(this.middleBox, box_params1);
        this.middleBox.setVisibility(INVISIBLE);
        this.subButtons = new ArrayList<>();

        ImageButton btn1 = new ImageButton(activity);
        btn1.setBackgroundDrawable(resources.getDrawable(ResUtil.getDrawable("camera")));
        // The click first calls MtCore.finishScreenShot and then shows a new SharePictureActivity
        // through the activity's fragment manager under the tag createPost.
        btn1.setOnClickListener(new MTClickListener() {
            public void onMTClick(View v) {
                MtCore.instance().finishScreenShot();
                new SharePictureActivity().show(activity.getFragmentManager(), "createPost");
            }
        });
        this.addSubButton(btn1);

        // The view is its own touch, click and animation listener, so dragging, snapping and the
        // isAnimation gate all live in this class.
        setOnTouchListener(this);
        setOnClickListener(CameraButton.this);
        setScaleType(ScaleType.FIT_XY);
        bg=resources.getDrawable(ResUtil.getDrawable("tip"));
        bgLeft=resources.getDrawable(ResUtil.getDrawable("tip3"));
        bgRight=resources.getDrawable(ResUtil.getDrawable("tip4"));
        setBackgroundDrawable(bg);
        activity.addContentView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Ends hidden; because subButtons is already set, the overridden setVisibility also runs
        // hideSubButtons(false), which applies the compact size and side image.
        setVisibility(INVISIBLE);
    }

    // Spreads btnsNum angles over totalAngle. Below four buttons the range is split into btnsNum+1
    // parts and the ends are skipped; for example 3 and 90 give 22.5, 45 and 67.5. From four up it
    // is split into btnsNum-1 parts and both ends are used, so 5 and 180 give 0, 45, 90, 135 and
    // 180. Fewer than one button yields an empty array.
    public float[] getDegrees(int btnsNum, float totalAngle) {
        if (btnsNum < 1) {
            return new float[0];
        }
        int parts = btnsNum;
        if (btnsNum < 4) {
            parts++;
        } else {
            parts--;
        }
        float[] result = new float[btnsNum];
        float part = totalAngle / ((float) parts);
        for (int i = 0; i < btnsNum; i++) {
            int index = i;
            if (btnsNum < 4) {
                index++;
            }
            result[i] = ((float) index) * part;
        }
        return result;
    }

    // Horizontal offset of a point at distance r along angle degrees, truncated toward zero by
    // intValue; for example angle 60 and r 100 give 50.
    public int getTranslateX(float angle, int r) {
        return Double.valueOf(((double) r) * Math.cos(Math.toRadians((double) angle))).intValue();
    }

    // Vertical counterpart of getTranslateX; truncation matters here, since angle 30 and r 100
    // compute to just under 50 and return 49.
    public int getTranslateY(float angle, int r) {
        return Double.valueOf(((double) r) * Math.sin(Math.toRadians((double) angle))).intValue();
    }

    // Lays out the tray along the horizontal line through the button's center and animates it open
    // from that center. On the left half the offsets are negative, so the items sit to the right
    // of the button; on the right half they sit to the left.
    public void showSubButtons() {
        // Shrinks the button to SIZE first, so center_x and center_y below are measured from the
        // compact square.
        ToSmall();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screen_width = frame.width();
        int screen_height = frame.height();

        int this_size = Utils.dip2px(this.activity, SIZE);
        int this_gacha_size = Utils.dip2px(this.activity, GACHA_SIZE);
        int this_subbtn_size = Utils.dip2px(this.activity, SUBBTN_SIZE);
        int box_size = Utils.dip2px(this.activity, BOX_SIZE);
        int inner_size = Utils.dip2px(this.activity, INNER_SIZE);
        // Spacing between sub-button centers; for example, if SIZE converts to 42 pixels, 42 * 1.1
        // = 46.2 truncates to 46.
        int out_size = (int) (((float) this_size) * 1.1f);
        int center_x = this.left + ((int) (((float) this_size) * 0.5f));
        int center_y = this.top + ((int) (((float) this_size) * 0.5f));

        float fromYDelta = 0.0f;
        // Distance from the button center to the end cap, signed by side. With one sub button, a
        // 42-pixel size, 46-pixel spacing and 8-pixel overlap: 46 + 21 - 8 = 59, negated to -59 on
        // the left, which puts the cap at center_x + 59.
        int outsideBoxTranslate = (((subButtons.size() * out_size) + ((int) (((float) this_size) * 0.5f))) - inner_size) * (InLeft() ? -1 : 1);
        int outsideBoxLayoutLeft = center_x - outsideBoxTranslate;
        if (!InLeft()) {
            outsideBoxLayoutLeft -= ((int) (((float) this_size) * 0.5f));
        }
        // Every view here is placed with all four margins, the right and bottom ones being the
        // screen size minus the far edge, so the position does not depend on the view's measured
        // size.
        int outsideBoxLayoutRight = screen_width - (outsideBoxLayoutLeft + ((int) (((float) this_size) * 0.5f)));

        int outsideBoxLayoutTop = center_y - ((int) (((float) this_size) * 0.5f));
        int outsideBoxLayoutBottom = screen_height - (outsideBoxLayoutTop + this_size);

        // The cast assumes the content parent converted the LinearLayout params given to
        // addContentView into FrameLayout params.
        FrameLayout.LayoutParams outsideBoxLayoutParams = (FrameLayout.LayoutParams) this.outsideBox.getLayoutParams();
        outsideBoxLayoutParams.setMargins(outsideBoxLayoutLeft, outsideBoxLayoutTop, outsideBoxLayoutRight, outsideBoxLayoutBottom);
        this.outsideBox.setLayoutParams(outsideBoxLayoutParams);
        // Starts the cap at the button center (offset equal to its translation) and slides it out
        // to its laid-out spot.
        TranslateAnimation translateAnimationOutsideBox = new TranslateAnimation((float) outsideBoxTranslate, 0.0f, fromYDelta, 0.0f);
        if (InLeft()) {
            this.outsideBox.setBackgroundDrawable(outsideBoxLeftDrawble);
        } else {
            this.outsideBox.setBackgroundDrawable(outsideBoxRightDrawble);
        }
        AnimationSet animation_set = new AnimationSet(true);
        animation_set.addAnimation(translateAnimationOutsideBox);
        animation_set.setDuration((long) SHOW_BUTTON_DURATION);
        this.outsideBox.startAnimation(animation_set);
        this.outsideBox.setVisibility(VISIBLE);

        // Length of the strip from the button center out to the cap, signed like the cap offset;
        // its absolute value plus half the button size becomes the strip width.
        int middleBoxTranslate = (subButtons.size() * out_size - inner_size) * (InLeft() ? -1 : 1);
        int middleBoxLayoutLeft;
        int middleBoxLayoutRight;
        int middleBoxLayoutTop = center_y - ((int) (((float) this_size) * 0.5f));
        int middleBoxLayoutBottom = screen_height - (middleBoxLayoutTop + this_size);
        // On the left the strip begins at the button center and extends right; on the right its
        // left edge is pulled back by the full length so its right end meets the center.
        if (InLeft()) {
            middleBoxLayoutLeft = this.left + ((int) (((float) this_size) * 0.5f));
            middleBoxLayoutRight = screen_width - (middleBoxLayoutLeft - middleBoxTranslate + ((int) (((float) this_size) * 0.5f)));
        } else {
            middleBoxLayoutLeft = (center_x - middleBoxTranslate) - ((int) (((float) this_size) * 0.5f));
            middleBoxLayoutRight = screen_width - (middleBoxLayoutLeft + middleBoxTranslate + ((int) (((float) this_size) * 0.5f)));
        }

        FrameLayout.LayoutParams middleBoxLayoutParams = (FrameLayout.LayoutParams) this.middleBox.getLayoutParams();
        middleBoxLayoutParams.setMargins(middleBoxLayoutLeft, middleBoxLayoutTop, middleBoxLayoutRight, middleBoxLayoutBottom);
        middleBoxLayoutParams.width = Math.abs(middleBoxTranslate) + ((int) (((float) this_size) * 0.5f));
        middleBoxLayoutParams.height = box_size;
        this.middleBox.setLayoutParams(middleBoxLayoutParams);
        // The strip grows horizontally from the button outward: on the right half it pivots at its
        // own right edge, and on the left half the default pivot at its left edge is used.
        ScaleAnimation scaleAnimationMiddleBox = !InLeft() ? new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f) : new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
        AnimationSet animation_set1 = new AnimationSet(true);
        animation_set1.addAnimation(scaleAnimationMiddleBox);
        animation_set1.setDuration((long) SHOW_BUTTON_DURATION);
        if (InLeft()) {
            this.middleBox.setBackgroundDrawable(middleBoxLeftDrawble);
        } else {
            this.middleBox.setBackgroundDrawable(middleBoxRightDrawble);
        }
        this.middleBox.startAnimation(animation_set1);
        this.middleBox.setVisibility(VISIBLE);
        Animation translateAnimationForSubBtns;
        for (int i = 0; i < this.subButtons.size(); i++) {
            ImageButton btn = this.subButtons.get(i);
            FrameLayout.LayoutParams subBtnLayoutParams = (FrameLayout.LayoutParams) btn.getLayoutParams();
            // The i-th sub button sits (i+1) spacings from the center; with 46-pixel spacing on
            // the left half, the first is centered at center_x + 46 and the second at center_x +
            // 92.
            int subBtnLayouTranslate = (i + 1) * out_size * (InLeft() ? -1 : 1);

            int subBtnLayoutLeft = (center_x - subBtnLayouTranslate) - ((int) (((float) this_subbtn_size) * 0.5f));//left
            int subBtnLayoutTop = center_y - ((int) (((float) this_subbtn_size) * 0.5f));//top
            int subBtnLayoutRight = screen_width - ((subBtnLayoutLeft + this_subbtn_size));//right
            int subBtnLayoutBottom = screen_height - ((subBtnLayoutTop + this_subbtn_size));

            subBtnLayoutParams.setMargins(subBtnLayoutLeft, subBtnLayoutTop, subBtnLayoutRight, subBtnLayoutBottom);
            btn.setLayoutParams(subBtnLayoutParams);
            // Each sub button slides from the button center to its slot while fading in, and is
            // re-enabled because a previous animated hide disables it.
            translateAnimationForSubBtns = new TranslateAnimation(((float) subBtnLayouTranslate), 0.0f, fromYDelta, 0.0f);
            Animation aa = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(translateAnimationForSubBtns);
            set.addAnimation(aa);
            set.setDuration((long) SHOW_BUTTON_DURATION);
            btn.startAnimation(set);
            btn.setEnabled(true);
            btn.setVisibility(VISIBLE);
        }
        // Set last; onTouch and the polling thread read this flag to decide between closing the
        // tray and dragging, and whether to swap the idle background.
        this.isSubButtonShown = true;

    }

    // Closes the tray and restores the button to the compact square and side image. With use_anime
    // each sub button is first moved to a spot near the button's center and then slides outward
    // from its old slot while fading, is disabled as the fade starts and set GONE when it ends;
    // without it, every sub button is set GONE at once.
    public void hideSubButtons(boolean use_anime) {
        ToBig();
        this.outsideBox.setVisibility(INVISIBLE);
        this.middleBox.setVisibility(INVISIBLE);
        for (int i = 0; i < this.subButtons.size(); i++) {
            final ImageButton btn = this.subButtons.get(i);
            if (use_anime) {
                FrameLayout.LayoutParams subBtnLayoutParams = (FrameLayout.LayoutParams) btn.getLayoutParams();


                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int screen_width = frame.width();
                int screen_height = frame.height();


                int this_size = Utils.dip2px(this.activity, SIZE);
                int this_gacha_size = Utils.dip2px(this.activity, GACHA_SIZE);
                int this_subbtn_size = Utils.dip2px(this.activity, SUBBTN_SIZE);
                int out_size = (int) (((float) this_size) * 1.1f);
                // Signed opposite to showSubButtons, so the animation starts at the button's
                // previous slot and ends at the new spot near the button.
                int temp_x = (i + 1) * out_size * (InLeft() ? 1 : -1);
                // The button center is taken from GACHA_SIZE, and the top adds half the difference
                // between GACHA_SIZE and SIZE, so this spot is computed against the larger size
                // rather than the compact one.
                int subBtnLayoutLeft = this.left + ((int) (((float) this_gacha_size) * 0.5f)) - ((int) (((float) this_subbtn_size) * 0.5f));
                int subBtnLayoutTop = this.top + ((int) (((float) this_gacha_size) * 0.5f)) + ((this_gacha_size - this_size) / 2) - ((int) (((float) this_subbtn_size) * 0.5f));
                int subBtnLayoutRight = screen_width - (subBtnLayoutLeft + this_subbtn_size);
                int subBtnLayoutBottom = screen_height - ((subBtnLayoutTop + this_subbtn_size));

                subBtnLayoutParams.setMargins(subBtnLayoutLeft, subBtnLayoutTop, subBtnLayoutRight, subBtnLayoutBottom);
                btn.setLayoutParams(subBtnLayoutParams);
                TranslateAnimation translateAnimationForSubBtns = new TranslateAnimation((float) temp_x, 0.0f, 0.0f, 0.0f);
                Animation aa = new AlphaAnimation(1.0f, 0.0f);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(translateAnimationForSubBtns);
                set.addAnimation(aa);
                set.setDuration((long) SHOW_BUTTON_DURATION);
                set.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        btn.setEnabled(false);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        btn.setVisibility(GONE);
                    }
                });
                btn.startAnimation(set);
            } else {
                btn.setVisibility(GONE);
            }
        }
        // Every hide restarts the idle countdown, so the background swap happens WAIT_TIME seconds
        // after the tray closes.
        this.hideCountdown = WAIT_TIME;
        this.isSubButtonShown = false;
    }

    // Changes visibility without the override's side effects: no repositioning, no polling thread
    // and no tray hiding.
    protected void SetVisibilityOnly(int visibility) {
        super.setVisibility(visibility);
    }


    // Making the view VISIBLE resets it to a GACHA_SIZE square against the right edge, 80% of the
    // way down the free height; for example a 1000-pixel-high frame and a 61-pixel size give top
    // (1000 - 61) * 0.8 = 751. Any other value closes the tray without animation, skipped while
    // subButtons is still null during construction.
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int screen_width = frame.width();
            int screen_height = frame.height();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            int this_gacha_size = Utils.dip2px(this.activity, GACHA_SIZE);
            this.left = screen_width - this_gacha_size;
            this.top = (int) (((float) (screen_height - this_gacha_size)) * 0.8f);
            this.right = screen_width;
            // Here bottom holds the space left below the button, unlike the absolute bottom edge
            // the touch code stores.
            this.bottom = (screen_height - this_gacha_size) - this.top;

            layoutParams.width = this_gacha_size;
            layoutParams.height = this_gacha_size;
            layoutParams.leftMargin = this.left;
            layoutParams.topMargin = this.top;
            setLayoutParams(layoutParams);
            // Each show restarts the idle countdown.
            this.hideCountdown = WAIT_TIME;
            // Each call that makes the button visible starts one polling thread. It exits within
            // about 500 ms after the button stops being VISIBLE or its activity is destroyed.
            new Thread(new Runnable() {
                // Taken when the Runnable is built on the UI thread, so the first delta also
                // includes the time until the thread starts.
                long last_time = System.nanoTime();

                public void run() {
                    while (CameraButton.this.getVisibility() == View.VISIBLE && !activity.isDestroyed()) {
                        float delta_sec = ((float) (System.nanoTime() - this.last_time)) / 1.0E9f;
                        this.last_time = System.nanoTime();
                        // Once the countdown drops below zero this guard stops further decrements,
                        // so the swap below runs once per reset of hideCountdown.
                        if (hideCountdown > 0.0f) {
                            hideCountdown -= delta_sec;
                            // With WAIT_TIME 3 and ticks of about 0.5 s, the crossing comes on the
                            // sixth or seventh tick, roughly 3 to 3.5 s after the last reset; an
                            // open tray suppresses the swap for that countdown.
                            if (CameraButton.this.hideCountdown < 0.0f && !CameraButton.this.isSubButtonShown) {
                                // Background changes must happen on the UI thread, so the swap is
                                // posted there.
                                CameraButton.this.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (CameraButton.this.InLeft()) {
                                            CameraButton.this.setBackgroundDrawable(bgLeft);
                                        } else {
                                            CameraButton.this.setBackgroundDrawable(bgRight);
                                        }
                                    }
                                });
                            }
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else if (this.subButtons != null) {
            hideSubButtons(false);
        }
    }


    // Finger position relative to the view's top-left at press time; subtracting it from raw
    // coordinates keeps the view under the same point of the finger while dragging.
    private int[] grabOffset ={0,0};
    public boolean onTouch(View v, MotionEvent event) {
        // During the snap animation, touches are passed through without effect so the animation is
        // not disturbed mid-flight.
        if(isAnimation){
            return  false;
        }
        final int this_size = Utils.dip2px(this.activity, SIZE);
        final int this_gacha_size = Utils.dip2px(this.activity, GACHA_SIZE);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.grabOffset[0] = (int) event.getX();
                // X comes from the view-relative event position, but Y is the raw screen Y minus
                // the view's top, which also contains any offset between screen and content
                // coordinates.
                this.grabOffset[1] = ((int) event.getRawY()) - v.getTop();
                v.postInvalidate();
                touchDownTime = System.nanoTime();
                if(getBackground()!=bg)
                    isFirstClick=true;
                break;
            case MotionEvent.ACTION_UP:
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int screen_width = frame.width();
                int screen_height = frame.height();
                // With the tray open, a release inside the compact button's bounds calls
                // MtCore.setCameraButton(false); any release with the tray open returns without
                // dragging or snapping.
                if (this.isSubButtonShown) {
                    if (((int) event.getX()) > 0 && ((int) event.getX()) < this_size && ((int) event.getY()) > 0 && ((int) event.getY()) < this_size) {
                        MtCore.instance().setCameraButton(false);
                    }
                   return false;
                }
                int x = 0;
                int y = 0;
                // A press shorter than half a second counts as a click.
                if ((((float) (System.nanoTime() - this.touchDownTime)) / 1.0E9f) < 0.5) {
                    clickable = true;
                } else {
                    clickable = false;
                }

                // Bounds at the release point before snapping; the snap branches below compute the
                // animation offset from them.
                this.left = rawX - grabOffset[0];
                this.top = rawY - this.grabOffset[1];
                this.right = this.left + v.getWidth();
                this.bottom = this.top + v.getHeight();

                // snap the button to the nearer screen edge
                if (!InLeft()) {
                    // Right side: the right edge lands inset by half the size difference; for
                    // example sizes 61 and 42 give an inset of 9, so on a 1080-pixel frame a
                    // release with right at 1000 snaps to 1071 and x = -71 starts the slide 71
                    // pixels to the left.
                    int snappedRight = screen_width - ((this_gacha_size - this_size) / 2);
                    x = -(snappedRight - this.right);
                    this.right = snappedRight;
                    this.left = this.right - v.getWidth();
                } else {
                    // Left side: left is set to the same inset and the animation starts from the
                    // old left value.
                    this.right = v.getWidth();
                    x=this.left;
                    this.left=(this_gacha_size - this_size) / 2;
                }
                // Vertical clamp: a view above the top is pulled to 0 and starts the slide at its
                // old negative top; one past the bottom is pulled up and starts that many pixels
                // lower.
                if (this.top < 0) {
                    y = this.top;
                    this.top = 0;
                    this.bottom = v.getHeight();
                } else if (screen_height < this.bottom) {
                    y = -(screen_height - this.bottom);
                    this.bottom = screen_height;
                    this.top = this.bottom - v.getHeight();
                }

                // Margins are set to the final position first, and the animation then plays from
                // the release offset back to zero, so the view appears to glide into place.
                TranslateAnimation animation = new TranslateAnimation((float) x, 0.0f, (float) y, 0.0f);
                lp.setMargins(this.left, this.top, screen_width - this.right, screen_height - this.bottom);
                v.setLayoutParams(lp);
                v.postInvalidate();
                // The listener sets isAnimation for these 70 ms, blocking onTouch until the snap
                // finishes.
                animation.setDuration(70);
                animation.setAnimationListener(this);
                startAnimation(animation);
                // The tray opens on every release that reaches here, because the tray-open case
                // returned above.
                if (!this.isSubButtonShown) {
                    showSubButtons();
                }
                this.hideCountdown = WAIT_TIME;
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) v.getLayoutParams();
                Rect frame1 = new Rect();
                this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame1);
                int screen_width1 = frame1.width();
                int screen_height1 = frame1.height();
                // While the tray is open, moves inside the compact button are ignored; a move
                // outside closes the tray at once and dragging continues.
                if (this.isSubButtonShown) {
                    if (((int) event.getX()) > 0 && ((int) event.getX()) < this_size && ((int) event.getY()) > 0 && ((int) event.getY()) < this_size) {
                        return false;
                    }
                    hideSubButtons(false);
                }
                // Follows the finger using the grab offset; the snap and clamping happen only on
                // release.
                this.left = ((int) event.getRawX()) - this.grabOffset[0];
                this.top = ((int) event.getRawY()) - this.grabOffset[1];
                this.right = this.left + v.getWidth();
                this.bottom = this.top + v.getHeight();
                this.hideCountdown = WAIT_TIME;
                lp1.setMargins(this.left, this.top, screen_width1 - this.right, screen_height1 - this.bottom);
                v.setLayoutParams(lp1);
                v.postInvalidate();

        }

        return false;
    }

    // Smallest of the arguments, or Integer.MAX_VALUE when none are passed.
    public int getMin(int... paramVarArgs) {
        int min = Integer.MAX_VALUE;
        for (int i : paramVarArgs) {
            if (i < min) {
                min = i;
            }
        }
        return min;
    }


    public void onClick(View v) {

    }


    // Called only for the snap animation, the one animation given this listener.
    public void onAnimationStart(Animation animation) {
        isAnimation =true;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {

      isAnimation =false;
    }

    // Picks the side image from InLeft, as ToBig and ToSmall do.
    private void FixImage() {
        Resources resources = getResources();
        if (InLeft()) {
            setBackgroundDrawable(resources.getDrawable(ResUtil.getDrawable("mode_back_left")));
        } else {
            setBackgroundDrawable(resources.getDrawable(ResUtil.getDrawable("mode_back_right")));
        }
    }

    // System.nanoTime at the last press, read on release to tell a click from a drag.
    private long touchDownTime;

    // Applies the compact SIZE square at the cached left/top and the side image, the same steps as
    // ToSmall.
    private void ToBig() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        Rect frame = new Rect();
        this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screen_width = frame.width();
        int screen_height = frame.height();
        int this_size = Utils.dip2px(this.activity, SIZE);
        int this_gacha_size = Utils.dip2px(this.activity, GACHA_SIZE);
        lp.setMargins(this.left, this.top, screen_width - (this.left + this_size), screen_height - (this.top + this_size));
        lp.width = this_size;
        lp.height = this_size;
        setLayoutParams(lp);
        Resources resources = getResources();
        if (InLeft()) {
            setBackgroundDrawable(resources.getDrawable(ResUtil.getDrawable("mode_back_left")));
        } else {
            setBackgroundDrawable(resources.getDrawable(ResUtil.getDrawable("mode_back_right")));
        }
    }

    // Used when opening the tray, so the layout math in showSubButtons starts from a compact
    // square at the cached position.
    private void ToSmall() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        Rect frame = new Rect();
        this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screen_width = frame.width();
        int screen_height = frame.height();
        int this_size = Utils.dip2px(this.activity, SIZE);
        lp.setMargins(this.left, this.top, screen_width - (this.left + this_size), screen_height - (this.top + this_size));
        lp.width = this_size;
        lp.height = this_size;
        setLayoutParams(lp);
        Resources resources = getResources();
        if (InLeft()) {
            setBackgroundDrawable(resources.getDrawable(ResUtil.getDrawable("mode_back_left")));
        } else {
            setBackgroundDrawable(resources.getDrawable(ResUtil.getDrawable("mode_back_right")));
        }
    }

    // True when left is at most half the visible frame width; on a 1080-pixel frame, left 540
    // counts as left and 541 as right.
    private Boolean InLeft() {
        boolean left = true;
        Rect frame = new Rect();
        this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (this.left > frame.width() / 2) {
            left = false;
        }
        return left;
    }

}
