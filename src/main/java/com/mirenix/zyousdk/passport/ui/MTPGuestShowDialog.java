/*
 * Shows a new guest's account name and password in a dialog for about one second, then hands over
 * to the welcome dialog. A java.util.Timer ticks on a background thread, decrements the shared
 * count and posts a message to a Handler built in onCreate, so loginFin runs on the UI thread. On
 * the first tick a new guest's dialog window is captured to a PNG under the SDK root directory. On
 * the third tick the timer stops, MTPWelcomeDialog is shown and this dialog dismisses itself.
 */
package com.mirenix.zyousdk.passport.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * lt值为“5”或“7”（新建游客）时显示游客账号和密码，否则关闭；
 * 新游客账号会截图保存到本地。
 */
public class MTPGuestShowDialog extends Dialog {

    static String TAG = "guestshow";

    private MTUserInfo userInfo;

    private boolean touchOutside = false;

    private TextView etAccount;
    private TextView etPwd;

    private Timer mTimer;
    private TimerTask mTask;

    private static final int COMPLETE = 0x0;
    /**
     * Static, so it is shared by every instance of this dialog; it counts down from 3 once per
     * tick and is put back to 3 by stopCount and loginFin.
     */
    private static int count = 3;
    /**
     * Timer timing in milliseconds: the first tick comes after delay 100, then one every period
     * 500, so count reaches 0 at about 1100 ms.
     */
    private static int delay = 100;
    private static int period = 500;

    private Handler mHandler = null;

    //写的权限请求码。
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    //需要申请的存储权限数组。
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Context context;

    /**
     * Takes the account from MtConfig.mtUserInfo at construction time; the lt argument is not
     * read, because setAccName reads lt from that account.
     */
    public MTPGuestShowDialog(Context context, String lt) {
        super(context, ResUtil.getStyle(context, "mtp_dialog_style_welcome"));
        this.context = context;
        userInfo = MtConfig.mtUserInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyCompat();
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int marginBottom = 20;
        param.y = marginBottom;
        window.setAttributes(param);
        window.setWindowAnimations(ResUtil.getStyle(context,"dialogWindowAnim"));

        View mDialogView = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "mtp_passport_guest_show"), null);
        setContentView(mDialogView);
        this.setCanceledOnTouchOutside(touchOutside);

        etAccount = mDialogView.findViewById(ResUtil.getId(context,"et_account"));
        etPwd = mDialogView.findViewById(ResUtil.getId(context,"et_pwd"));

        setAccName();

        startTimer();

        // Created on the thread running onCreate, the UI thread, so handleMessage and loginFin run
        // there and not on the Timer thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == COMPLETE){
                    loginFin();
                }
                return;
            }
        };
    }

    private void setAccName() {
        MtCore.log.d("Guest show::lt:" + userInfo.getLt());
        // Only lt values 5 and 7 show the credentials; any other value dismisses the dialog.
        if (userInfo.getLt().equals("5") || userInfo.getLt().equals("7")) {
            String userName = userInfo.getNickname();
            etAccount.setText(userName);
            etPwd.setText(userInfo.getYkloginpwd());
        } else {
            dismiss();
        }
    }
    private void applyCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The null checks reuse an existing timer and task; after stopCount has nulled both, a new
     * call builds fresh ones.
     */
    private void startTimer(){
        if(mTimer == null){
            mTimer = new Timer();
        }

        if(mTask == null){
            mTask = new TimerTask() {
                @Override
                public void run() {
                    --count;
                    MtCore.log.i("timer::count->"+String.valueOf(count));
                    sendMessage(COMPLETE);
                }
            };
        }

        if(mTimer != null && mTask != null )
            mTimer.schedule(mTask, delay, period);
    }

    /**
     * Cancels and releases both timer objects and resets the shared count to 3, so a later dialog
     * starts the countdown afresh.
     */
    private void stopCount(){
        count = 3;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private void accountLoaded(){
        MTPWelcomeDialog mDialog = new MTPWelcomeDialog(context,"");
        mDialog.show();
        this.dismiss();
    }

    /**
     * Trace with count starting at 3: tick one leaves 2 and may take the screenshot, tick two
     * leaves 1 and does nothing, tick three leaves 0 and hands over to the welcome dialog.
     */
    private void loginFin(){
        if(count == 0){
            count = 3;
            stopCount();
            accountLoaded();
            return ;
        }

        // isYknew gates the capture, and saveImageToGallery clears it after a successful write, so
        // a new guest is captured at most once.
        if(count == 2 && userInfo.isYknew()){
            View view = this.getWindow().getDecorView();

            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888) ;//获取屏幕
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            if(saveImageToGallery(this.context,bitmap)){
                Toast.makeText(context, "账号已截图保存", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drops the message when mHandler is null, as it is before onCreate builds it; the count
     * decrement on the timer thread has still happened.
     */
    private void sendMessage(int type){
        if(mHandler != null){
            Message msg = Message.obtain(mHandler,type);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns true only when the PNG was written and the media scanner broadcast was sent. A
     * directory that cannot be created, or any write error, returns false. The permission request
     * is asynchronous, so the write goes ahead in this same call whatever the user answers.
     */
    public boolean saveImageToGallery(Context context, Bitmap bmp) {
        try
        {
            //检查写权限
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions((Activity)context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        }
        catch (Exception e)
        {
            // A context that is not an Activity makes the cast above throw; the exception is only
            // printed and saving continues.
            e.printStackTrace();
        }

        //生成路径
        File root = new File(MtCore.instance().getRootDir(),"ScreenShoot");
        //创建文件夹
        if (root.exists() || root.mkdirs()){

        } else {
            Log.i(TAG, "create dir failure. path: " + root.getPath());
            return false ;
        }

        //保存图片后发送广播通知更新数据库
        String filename = System.currentTimeMillis() + ".PNG";
        File file = new File(root, filename );

        // try-with-resources closes the stream on success and on failure; the new-guest flag is
        // cleared only after compress and flush return without an exception.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            userInfo.setYknew(false);
        } catch (FileNotFoundException e) {
            Log.e(TAG,e.getMessage(),e);
            return false;
        } catch (IOException e) {
            Log.e(TAG,e.getMessage(),e);
            return false;
        }

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://"+ file.getAbsolutePath())));
        return true ;
    }

}
