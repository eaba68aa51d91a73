/*
 * Base activity that logs each lifecycle callback and forwards it to an overridable hook inside a
 * try/catch. When a hook throws during create, resume, pause or an activity result, the error is
 * shown through HandleException and the activity is finished. Errors in the touch, back-press and
 * finish hooks are only shown. finish() itself is routed through onActFinish, so every finish
 * path, including the ones in the catch blocks, goes through that hook.
 */
package com.mirenix.zyousdk.common.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mirenix.utils.HandleException;
import com.mirenix.zyousdk.Hug;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.model.GuluUserInfo;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;

public abstract class BaseAty extends FragmentActivity {

    /**
     * Screen size in pixels and the density factor of the default display, read once in onCreate.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected float mDensity;
    protected MTUserInfo userInfo;
    protected GuluUserInfo guluUserInfo;
    protected Dialog loadingDialog;
    protected MTPLog log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before the try block, so later callbacks can still log if the rest of onCreate
        // fails.
        log = MTPLog.getInstance();
        log.i("MTonCreate");

        try{
            super.onCreate(savedInstanceState);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            mDensity = dm.density;

            // Copies the shared user references as they are at creation, so later reassignment of
            // the MtConfig fields is not seen here.
            userInfo = MtConfig.mtUserInfo;
            guluUserInfo = MtConfig.guluUserInfo;

            loadingDialog = Hug.createLoadingDialog(BaseAty.this);

            // Runs before onActCreate, so the subclass hook can already use ResUtil and the
            // loading dialog.
            ResUtil.init(this);
            onActCreate(savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
            HandleException.showWrong(BaseAty.this, e.toString());
            finish();
        }

    }



    @Override
    protected void onResume() {

        log.i("MTonResume");

        try {
            // onActResumeBefore runs before super.onResume, and onActResume runs after it.
            onActResumeBefore();
            super.onResume();
            onActResume();

        } catch (Exception e) {

            e.printStackTrace();
            HandleException.showWrong(BaseAty.this, e.toString());
            finish();

        }

    }

    @Override
    protected void onPause() {

        log.i("MTonPause");

        // The platform pause runs before the hook and outside the try, so only hook errors are
        // caught here.
        super.onPause();
        try {
            onActPause();
        } catch (Exception e) {

            e.printStackTrace();
            HandleException.showWrong(this, e.toString());
            finish();

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        log.i("MTonActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
        try {
            onActResult(requestCode,resultCode,data);
        } catch (Exception e) {

            e.printStackTrace();
            HandleException.showWrong(this, e.toString());
            finish();

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        log.i("MTonTouchEvent");

        // A failing pre-touch hook is shown, but onActTouchEvent still decides the return value.
        try {
            onActTouchEventBefore(event);
        } catch (Exception e) {
            HandleException.showWrong(this, e.toString());
        }
        return onActTouchEvent(event);
    }

    @Override
    public void onBackPressed() {

        log.i("MTonBackPressed");

        try {
            onActBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            HandleException.showWrong(this, e.toString());
        }

    }

    /**
     * If a subclass overrides onActFinish without calling its super, finish() no longer closes the
     * activity.
     */
    @Override
    public void finish() {

        log.i("MTfinish");

        try {
            onActFinish();
        } catch (Exception e) {
            e.printStackTrace();
            HandleException.showWrong(this, e.toString());
        }

    }

    @Override
    protected void onStop() {

        log.i("MTonStop");

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        log.i("MTonDestroy");

        super.onDestroy();

    }

    //原onResume
    protected abstract void onActResume();

    //原onCreate
    protected abstract void onActCreate(Bundle savedInstanceState);

    //原onPause
    protected abstract void onActPause();


    //原onActivityResult
    protected abstract void onActResult(int requestCode, int resultCode, Intent data);

    //原onResume执行前
    protected void onActResumeBefore(){

    }

    /**
     * These three hooks are not called from this class; subclasses choose when to run them.
     */
    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    public void onActTouchEventBefore(MotionEvent event){

    }

    public boolean onActTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    public void onActBackPressed(){

        try{

            super.onBackPressed();

        }catch (Exception e){

            e.printStackTrace();
            // If the platform back press throws, the activity is finished instead, and any error
            // from that is ignored.
            try {finish();} catch (Exception ea) {}

        }

    }

    protected void onActFinish(){

        super.finish();

    }


    protected void showShortToast(String msg){

        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();

    }

    protected void showLongToast(String msg){

        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();

    }


}
