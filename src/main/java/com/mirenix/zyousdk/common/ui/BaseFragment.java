/*
 * Base fragment that records its lifecycle stage in mFragmentStatus and forwards each callback to
 * an abstract or empty hook inside a try/catch. The host must be a BaseAty, kept in root. Errors
 * in the create, create-view and click hooks are shown through HandleException on root, and create
 * and create-view errors also trigger root.onBackPressed. Errors in the pause, resume and destroy
 * hooks are only printed.
 */
package com.mirenix.zyousdk.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirenix.utils.HandleException;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{

    protected String componentBackName = "but_back";
    protected String componentCloseName = "but_close";

    protected BaseAty root;

    /**
     * Each override sets this before calling super, so during super and the hook it already names
     * the current stage.
     */
    protected int mFragmentStatus = STATUS_UNCREATE;

    /**
     * The values do not follow lifecycle order (stop is 4, pause 5, attach 7), so compare them
     * only for equality.
     */
    public static final int STATUS_UNCREATE = 0;

    public static final int STATUS_ONCREATE = 1;

    public static final int STATUS_ONCREATEVIEW = 2;

    public static final int STATUS_ONRESUME = 3;

    public static final int STATUS_ONSTOP = 4;

    public static final int STATUS_ONPAUSE = 5;

    public static final int STATUS_ONDESTORY = 6;

    public static final int STATUS_ONATTACH= 7;

    public static final int STATUS_ONDETACH = 8;

    @Override
    public void onAttach(Activity activity) {

        mFragmentStatus = STATUS_ONATTACH;

        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a BaseAty.
        root = (BaseAty) activity;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        mFragmentStatus = STATUS_ONCREATE;

        super.onCreate(savedInstanceState);

        // Refreshes root from getActivity only when onAttach has already set it.
        if (root!=null)
            root = (BaseAty) getActivity();

        try {

            onFragmentCreate(savedInstanceState);

        } catch (Exception e) {

            e.printStackTrace();
            if (root == null) return;
            HandleException.showWrong(root,e.toString());
            // Goes through BaseAty.onBackPressed, which calls onActBackPressed.
            root.onBackPressed();

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mFragmentStatus = STATUS_ONCREATEVIEW;

        try {

            return onFragmentCreateView(inflater, container, savedInstanceState);

        } catch (Exception e) {

            e.printStackTrace();

            // After a failure, the default Fragment view is returned, and when root exists the
            // error is shown and back is pressed first.
            if (root == null)
                return super.onCreateView(inflater, container, savedInstanceState);

            HandleException.showWrong(root,e.toString());
            root.onBackPressed();

            return super.onCreateView(inflater, container, savedInstanceState);

        }



    }

    @Override
    public void onPause() {
        mFragmentStatus = STATUS_ONPAUSE;

        super.onPause();

        try {

            // Runs after super.onPause, and its exceptions are only printed, with no error shown
            // and no back press.
            onFragmentPause();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public void onResume() {
        mFragmentStatus = STATUS_ONRESUME;
        super.onResume();

        try {

            onFragmentResume();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View v) {

        // Clicks count only while resumed. Clicks after pause, stop or detach are dropped.
        if (mFragmentStatus != STATUS_ONRESUME)
            return;

        try {

            // Unlike create errors, a click error is shown but does not press back.
            onFragmentClick(v);

        } catch (Exception e) {

            e.printStackTrace();
            if (root == null) return;
            HandleException.showWrong(root,e.toString());

        }

    }

    @Override
    public void onStop() {
        // Stop has no hook and only records the status.
        mFragmentStatus = STATUS_ONSTOP;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mFragmentStatus = STATUS_ONDESTORY;
        super.onDestroy();

        try {
            onFragmentDestory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void onFragmentPause();

    protected abstract void onFragmentResume();

    protected abstract void onFragmentCreate(@Nullable Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract void onFragmentClick(View v);

    protected void onFragmentDestory(){

    }


    /**
     * Takes an explicit Context, unlike BaseAty's toast helpers, because a fragment is not itself
     * a Context.
     */
    protected void showShortToast(Context act,String msg){

        Toast.makeText(act,msg,Toast.LENGTH_SHORT).show();

    }

    protected void showLongToast(Context act,String msg){

        Toast.makeText(act,msg,Toast.LENGTH_LONG).show();

    }

    /**
     * 通过反射将mChildFragmentManager置空
     */
    @Override
    public void onDetach() {
        mFragmentStatus = STATUS_ONDETACH;
        super.onDetach();
        try {
            // Looks up the private field by name on the Fragment class. If no such field exists,
            // NoSuchFieldException is rethrown as RuntimeException, so onDetach fails after
            // super.onDetach has already run.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
