/*
 * Shows the signed-in account name, collects a real name and an ID card number, and sends them as
 * a signed GET request for real-name verification. Every callback casts root to
 * MTPPassportRootAty, so the host must be that activity. The host supplies the loading dialog, the
 * title view, user info, error display and navigation. onFragmentCreateView inflates one of two
 * layouts, then runs initView, initData and initEvent in that order. submit disables the button
 * and shows the shared loading dialog. RealNameResponseHandler then reads this fragment's
 * package-visible fields to report the result.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.MTClickListener;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPAuthRealNameDialog extends BaseFragment
{
    /**
     * Picks the dialog layout or the user-center layout. It is reset to false on create and then
     * set from the "isDialog" argument in onFragmentCreateView.
     */
    private boolean isDialog;

    MTPLog log = MTPLog.getInstance();
    /**
     * The loading dialog is owned by the host activity. submit shows it and
     * RealNameResponseHandler hides it.
     */
    Dialog loadingDialog;

    /**
     * Left package-visible, like log, loadingDialog, tvError, etRealName and btnSubmit, so
     * RealNameResponseHandler can reach it through its owner reference.
     */
    LinearLayout errorHolder;
    TextView tvError;
    private TextView tvAccount;
    EditText etRealName;
    private EditText etIdCard;
    Button btnSubmit;
    private MTClickListener onBackEvt = new MTClickListener() {

        @Override
        public void onMTClick(View view) {
            // Ignores the tap unless the fragment's status equals STATUS_ONRESUME and a host is
            // attached.
            if(mFragmentStatus != STATUS_ONRESUME || root == null)
            {
                return;
            }
            ((MTPPassportRootAty) root).goBack();
        }
    };
    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if(mFragmentStatus != STATUS_ONRESUME || root == null)
                return;
            root.finish();
        }
    };

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState)
    {
        isDialog = false;
        try {
            log.d("onCreate");
            loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
        } catch (Exception e) {
            e.printStackTrace();
            // Without a host there is nowhere to show the error, so the failure is rethrown
            // unchecked. Otherwise the error is shown and the page is popped.
            if (root == null)
                throw new RuntimeException();
            HandleException.showWrong(root, e.toString());
            ((MTPPassportRootAty) root).goBack();
        }
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        try {
            Bundle bundle = getArguments();
            // Arguments are optional. With none, isDialog keeps the false set in onFragmentCreate
            // and the user-center layout is used.
            if(bundle != null)
                isDialog = bundle.getBoolean("isDialog");
            log.d("onCreateView");
            View view = inflater.inflate(ResUtil.getLayout(isDialog ? "mtp_dialog_fragment_auth_realname" : "mtp_usercenter_fragment_auth_realname"), container, false);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ((MTPPassportRootAty) root).onTouchEvent(motionEvent);
                    // Every touch is forwarded to the host first. Returning false leaves the event
                    // unconsumed, so the view's normal handling still runs.
                    return false;
                }
            });
            // The order matters because initData fills tvAccount and initEvent attaches listeners
            // to fields, and initView must have looked up both first.
            initView(view);
            initData();
            initEvent();
            return view;
        }catch (Exception e)
        {
            e.printStackTrace();
            if(root == null)
                throw new RuntimeException();
            HandleException.showWrong(root, e.toString());
            ((MTPPassportRootAty)root).goBack();
        }
        // Reached only after a failure was reported and the page went back; the fragment then has
        // no view.
        return null;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        // Re-reads the username from the host on every resume, so the label follows the host's
        // current user info.
        initData();

    }

    @Override
    protected void onFragmentClick(View view) {
        int id = view.getId();
        // Only the submit button is matched here. It arrives because initEvent registers the
        // fragment itself as that button's listener.
        if(id == ResUtil.getId("but_submit")) {
            submit();
        }
    }

    private void initView(View view)
    {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout vgHolder = view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName));
        vgHolder.addView(((MTPPassportRootAty)root).setBoxTitle("mtp_content_title_user_center_auth_realname", view.getContext()));
        // The back control is hidden on this page. The listener attached below fires only if it
        // becomes visible again.
        view.findViewById(ResUtil.getId(componentBackName)).setVisibility(View.INVISIBLE);
        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = view.findViewById(ResUtil.getId("tv_user_account"));
        etRealName = view.findViewById(ResUtil.getId("et_real_name"));
        etIdCard = view.findViewById(ResUtil.getId("et_idcard"));
        btnSubmit = view.findViewById(ResUtil.getId("but_submit"));
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void initData() {
        // Reads the username from the host's user info. tvAccount must already have been found by
        // initView.
        tvAccount.setText(((MTPPassportRootAty)root).getGuluUserInfo().getUsername());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            try {
                String text = editable.toString();

                // Only the final character of the whole text is tested. For example, a trailing
                // space (32) or a non-ASCII character is deleted, while 'A' (65) stays. Deleting
                // changes the Editable, so this method runs again on the shorter text and tests
                // the new last character.
                if (text.length() > 0) {
                    // Only printable ASCII characters are kept
                    char c = text.substring(text.length() - 1, text.length()).toCharArray()[0];
                    if (c >= 33 && c <= 126) {
                    }
                    else
                        editable.delete(text.length() - 1, text.length());
                }
            } catch (Exception e) {
                // Errors are logged and swallowed, so they do not propagate out of the text
                // change.
                log.e(e);
            }
        }
    };

    @Override
    protected void initEvent() {

        // Only the ID card field filters characters; the real-name field accepts any input.
        etIdCard.addTextChangedListener(textWatcher);

        etRealName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // On the keyboard's done action, an empty trimmed name shows the rule error. A
                // non-empty name is not checked further here.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    String txt = etRealName.getText().toString().trim();
                    if (TextUtils.isEmpty(txt)) {
                        // 哎呀，真实姓名为空了哦。
                        String content_error = getString(ResUtil.getString("mtp_register_real_name_errTxt_rule0"));
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, content_error);
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default done
                // behaviour still runs.
                return false;
            }
        });

        etIdCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == EditorInfo.IME_ACTION_DONE) {
                    String txt = etIdCard.getText().toString().trim();
                    if (TextUtils.isEmpty(txt)) {
                        // 哎呀，身份证号码为空了哦。
                        String content_error = getString(ResUtil.getString("mtp_register_id_card_errTxt_rule0"));
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, content_error);
                    }
                }
                return false;
            }
        });

        // Pairs with the but_submit branch of onFragmentClick.
        btnSubmit.setOnClickListener(this);
    }

    private void submit() {
        // Both values are trimmed and sent as they are. The emptiness checks live only in the
        // editor-action listeners.
        final String real_name = etRealName.getText().toString().trim();
        final String idcard = etIdCard.getText().toString().trim();

        String url = HttpContants.getUrl(HttpContants.AUER_AUTH_REALNAME);
        log.d("onClick::auth_realname->url: " + url);
        // The button is disabled and the loader shown before the request goes out.
        // RealNameResponseHandler re-enables the button except on success, where the activity is
        // finished instead.
        btnSubmit.setEnabled(false);
        loadingDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("lk", ((MTPPassportRootAty) root).getUserInfo().getLk());
            json.put("realname", real_name);
            json.put("cardId", idcard);
        } catch (JSONException e) {
            log.d(e);
        }
        // Builds the signed request URL from the payload; the request is then sent as a GET
        // through HttpUtil.
        String signedUrl = SignMaker.getSignUrl(json, url, 1);
        log.i("network::send " + url);
        // The handler keeps the trimmed name and ID, so on success it stores exactly what was
        // submitted even if the fields have changed since.
        HttpUtil.get(signedUrl, new RealNameResponseHandler(this, real_name, idcard));
    }
}
