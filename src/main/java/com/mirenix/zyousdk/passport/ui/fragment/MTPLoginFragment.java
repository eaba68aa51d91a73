/*
 * Runs the account login screen. It fills the account and password fields from the last stored
 * user and from a saved history list, checks typed credentials and sends a signed login request
 * through MtCore. It also routes the guest, registration, password-recovery, Facebook and Google
 * buttons to the hosting MTPPassportRootAty. onFragmentCreateView calls initView, initData and
 * initEvent in that order, so the view fields exist before history rows and click handlers use
 * them. Each login path builds a JSON body, signs it into a URL with SignMaker, shows the shared
 * loading dialog and hides it in both result callbacks.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mirenix.utils.MTClickListener;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SPUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.functions.Func1;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPLoginFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();

    private EditText etAccount, etPassword;
    private Button butLogin, butReg, butGuestLogin;
    private ImageView butFBLogin, butGPLogin;
    private LoginButton btnLogin;
    private TextView tvError, tvLastLoginFacebook, tvLastLoginGoogle;
    private LinearLayout errorHolder;
    private Pattern pattern;
    /**
     * Static, so history loaded by one instance stays visible to later instances; the dropdown
     * only opens when this set has entries.
     */
    private static Set<String> spHistory;
    /**
     * Maps each history account to its stored password, or an empty string when the entry had no
     * comma; filled in initData and read by each history row's click handler.
     */
    private HashMap<String, String> mapHistory;
    /**
     * Taken from the root activity; shown before each request and hidden in both the success and
     * the error callback.
     */
    private Dialog loadingDialog;
    private ImageView ivDropdown;
    private LinearLayout linHistory;
    // google
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code given to startActivityForResult in signIn(); onGoogleActivityResult only
     * handles results that carry this same code.
     */
    private static final int RC_SIGN_IN = 9001;
    // facebook
    public CallbackManager callbackManager;

    /**
     * Marks the close as made by the user on the root activity and then finishes it; does nothing
     * when the fragment has no root.
     */
    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View view) {
            if (root == null) {
                return;
            }
            ((MTPPassportRootAty) root).setUserClose(true);
            root.finish();
        }
    };

    //账号无空格规则
    public TextWatcher textWatcherNoBlankRule = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strips every space by splitting on it and joining the pieces, e.g. "ab c" becomes
            // "abc"; setText fires this watcher again, but the new text has no space, so the
            // second pass changes nothing.
            if (s.toString().contains(" ")) {
                String[] str = s.toString().split(" ");
                String afterChange = "";
                for (int i = 0; i < str.length; i++) {
                    afterChange += str[i];
                }
                etAccount.setText(afterChange);
                // Puts the cursor back where the edit began, which for one typed space is just
                // after the character before it.
                etAccount.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View rootView = inflater.inflate(ResUtil.getLayout("mtp_passport_login"), container, false);
        initView(rootView);
        initData();
        initEvent();

        return rootView;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {

    }

    /**
     * True while the history list is open; toggled by the dropdown icon and reset wherever the
     * list is hidden.
     */
    private boolean dropdownClicked = false;
    @Override
    protected void onFragmentClick(View view) {

        // The dropdown icon toggles the list and returns early, so it skips the reset below; the
        // list opens only when the toggle is on and spHistory has entries.
        if (view.getId() == ResUtil.getId("iv_dropdown")) {
            dropdownClicked = !dropdownClicked;
            if (dropdownClicked && spHistory != null && spHistory.size() > 0) {
                linHistory.setVisibility(View.VISIBLE);
            } else {
                linHistory.setVisibility(View.GONE);
            }
            return;
        }

        // Every other click closes the history list before its own handling.
        linHistory.setVisibility(View.GONE);
        dropdownClicked = false;

        if (view.getId() == ResUtil.getId("but_login")) {
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            // An empty account, or one starting with "User" (initView shows that prefix for
            // accounts with third-party binds), finishes the host activity instead of logging in.
            if (TextUtils.isEmpty(account) || account.startsWith("User")) {
                if (root == null) {
                    return;
                }
                root.finish();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_pwd_uninput_err_sign")));
                return;
            }

            // Maps the displayed guest prefix back to the server form, e.g. "Guest_abc" becomes
            // "yk_abc".
            account = account.replace("Guest_", "yk_");

            // Account-name rule: a letter, then 5 to 17 letters or digits, so 6 to 18 characters
            // in all; the lookahead rejects all-digit strings, e.g. "abc123" passes and "1abc23"
            // fails.
            pattern = Pattern.compile("^(?![0-9]+$)[A-Za-z][0-9A-Za-z]{5,17}$");
            boolean isAccountName = pattern.matcher(account).matches();

            // Account names and guest accounts only need a valid password and are sent with login
            // type "0".
            if (isAccountName || account.indexOf("yk_") == 0 || account.indexOf("Guest_") == 0) {
                if (!checkPassword(password)) {
                    return;
                }
                MTPLogin(account, password, "0");
                return;
            }

            // Phone rule: an optional leading 0, then 1 and ten more digits, e.g. "12345678901"
            // and "012345678901" both pass.
            pattern = Pattern.compile("^0?(1)[0-9]{10}$");
            boolean isPhone = pattern.matcher(account).matches();

            if (isPhone) {
                if (!checkPassword(password)) {
                    return;
                }
                MTPLogin(account, password, "0");
            } else {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_acc_input_wrong")));
            }
        } else if (view.getId() == ResUtil.getId("but_guest")) {

            // Guest login goes through MtCore's dialog; the Runnable given to it sets MtConfig's
            // guest-creation flag and then starts guest login on the root.
            MtCore.instance().showDialog(getContext(), getContext().getString(ResUtil.getString("tips_dialog_account_guest_text")),
                    getContext().getString(ResUtil.getString("tips_dialog_account_guest_tip")),
                    true,
                    new Runnable() {
                        @Override
                        public void run() {
                            MtConfig.isCreateGuestUser = true;// 界面游客登录
                            ((MTPPassportRootAty) root).guestLogin();
                        }
                    });
        } else if (view.getId() == ResUtil.getId("but_reg")) {
            ((MTPPassportRootAty) root).jumpRegFragment();
        } else if (view.getId() == ResUtil.getId("tv_forget_pwd")) {
            ((MTPPassportRootAty) root).jumpFindPasswordFragment();
        } else if (view.getId() == ResUtil.getId("but_fb_login")) {
            // Clears MtCore's isFacebookBind flag and stores the root activity on MtCore before
            // starting the Facebook login with only the public_profile permission.
            MtCore.instance().isFacebookBind = false;
            MtCore.instance().activityFacebook = (MTPPassportRootAty) root;
            LoginManager.getInstance().logInWithReadPermissions((MTPPassportRootAty) root, Arrays.asList("public_profile"));
        } else if (view.getId() == ResUtil.getId("but_gp_login")) {
            // This button starts Google sign-in through MtCore, not through this fragment's
            // signIn().
            MtCore.instance().googleSignIn((MTPPassportRootAty) root);
        }
    }

    /**
     * Rejects passwords shorter than 6 or longer than 20 characters, and any that Utils.isNumeric
     * reports as numeric, with the same error; on success it hides the error area, e.g. "abc"
     * fails on length.
     */
    private boolean checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("ptp_pwd_input_wrong")));
            return false;
        }
        if (Utils.isNumeric(password)) {
            ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("ptp_pwd_input_wrong")));
            return false;
        }
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    private void initView(View rootView) {
        // Stretches the inflated root to fill its RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        // Puts the root activity's title view for the title_account_login string into the header
        // container.
        RelativeLayout boxTitleContainer = ((RelativeLayout) rootView.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName)));
        boxTitleContainer.addView(((MTPPassportRootAty) root).setBoxTitle("title_account_login", rootView.getContext()));

        // Hides the back control; the close control uses onCloseEvt.
        rootView.findViewById(ResUtil.getId(componentBackName)).setVisibility(View.INVISIBLE);
        rootView.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
        rootView.findViewById(ResUtil.getId("tv_forget_pwd")).setOnClickListener(this);
        // Down and up touches on the root close the history list; returning false lets the touch
        // go on to other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    linHistory.setVisibility(View.GONE);
                    dropdownClicked = false;
                }
                return false;
            }});

        etAccount = rootView.findViewById(ResUtil.getId("et_account"));
        etPassword = rootView.findViewById(ResUtil.getId("et_pwd"));
        tvError = rootView.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = rootView.findViewById(ResUtil.getId("ll_error_holder"));
        butLogin = rootView.findViewById(ResUtil.getId("but_login"));
        butGPLogin = rootView.findViewById(ResUtil.getId("but_gp_login"));
        butFBLogin = rootView.findViewById(ResUtil.getId("but_fb_login"));
        btnLogin = rootView.findViewById(ResUtil.getId("login_button"));
        butGuestLogin = rootView.findViewById(ResUtil.getId("but_guest"));
        butReg = rootView.findViewById(ResUtil.getId("but_reg"));
        linHistory = rootView.findViewById(ResUtil.getId("lin_history"));
        ivDropdown = rootView.findViewById(ResUtil.getId("iv_dropdown"));
        tvLastLoginFacebook = rootView.findViewById(ResUtil.getId("tv_facebook_last_login_name"));
        tvLastLoginGoogle = rootView.findViewById(ResUtil.getId("tv_google_last_login_name"));

        // Prefills the fields from the last logged-in user only for login types "0", "7" and "10".
        String lastLoginType = MtConfig.mtUserInfo.getLt();
        if (lastLoginType.equals("0") || lastLoginType.equals("7") || lastLoginType.equals("10")) {
            MTUserInfo lastUserInfo = MtConfig.mtUserInfo;
            // 填充上次登录的账号
            String account = lastUserInfo.getAcc();
            // Type "7" shows the nickname instead of the account name.
            if (lastLoginType.equals("7"))//上次账号登录
                account = lastUserInfo.getNickname();
            // 1,替换Gust名字
            account = account.replace("yk_", "Guest_");
            // 2,替换绑定账号名字
            if (MtConfig.mtUserInfo!=null && MtConfig.mtUserInfo.getThirdBindInfo().size() > 0) {
                // With any third-party bind, "TU_" is shown as "User_", which the login button
                // then treats as a reason to close; without binds it is shown as "Guest_".
                account = account.replace("TU_", "User_");
            } else {
                account = account.replace("TU_", "Guest_");
            }
            etAccount.setText(account);
            // Only accounts shown with the Guest prefix get the stored password filled in.
            if (account.startsWith("Guest"))
                etPassword.setText(MtConfig.mtUserInfo.getPwd());
        }
    }

    @Override
    protected void initData() {

        // Padding in pixels for each history row, read from a dimension resource.
        int dp15 = (int) getResources().getDimension(ResUtil.getDimen("mtp_edit_view_padding_left"));
        tvLastLoginFacebook.setVisibility(View.INVISIBLE);
        tvLastLoginGoogle.setVisibility(View.INVISIBLE);
        // last_bind_info : google,<name>|facebook,<name>
        String lastBindInfo = MtConfig.mtUserInfo.getLastBindInfo();
        // The pipe is escaped because split takes a regex; e.g. "google,a|facebook,b" gives two
        // items, and each is split on its comma into provider and name.
        String[] items = lastBindInfo.split("\\|"); // 需要加上\\
        if (items.length > 0) {
            for (String item : items) {
                // Skips empty items, e.g. an empty lastBindInfo splits into one empty item; items
                // without a comma are ignored below.
                if (item.equals(""))
                    continue;
                String[] provider = item.split(",");
                if (provider.length > 1) {
                    if (provider[0].equals("google")) {
                        tvLastLoginGoogle.setText(provider[1]);
                        tvLastLoginGoogle.setVisibility(View.VISIBLE);
                    } else if (provider[0].equals("facebook")) {
                        tvLastLoginFacebook.setText(provider[1]);
                        tvLastLoginFacebook.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Each history entry is an "account,password" string kept by SPUtil.
        spHistory = SPUtil.getInstance().getMessage(((MTPPassportRootAty) root).getContext());
        if (spHistory != null && spHistory.size() > 0) {
            mapHistory = new HashMap<>();
            // Copy that is pruned while the loop runs and written back at the end, so removals
            // never touch the set being iterated.
            Set<String> setHistory = new HashSet<>(spHistory);
            for (Object object : spHistory) {
                String str = String.valueOf(object);

                log.d("spHistory: " + str);

                // account, password
                String[] info = str.split(",");
                if(info.length > 0) {
                    String account = info[0], password = "";
                    if(info.length > 1)
                        password = info[1];
                    mapHistory.put(account, password);
                    String currUser = MtConfig.mtUserInfo.getAcc();
                    // Drops "TU" from the current account for a substring test; an entry whose
                    // account contains it past position 0 is removed from stored history and gets
                    // no row.
                    currUser = currUser.replace("TU", "");
                    if (account.indexOf(currUser) > 0) { // 判断当前有无登录过的账号
                        setHistory.remove(str);
                        continue;
                    }
                    // Rows show only the account part, never the password.
                    str = account;
                }
                TextView textView = new TextView(((MTPPassportRootAty) root).getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setPadding(dp15, dp15, 0, dp15);
                // Guest accounts are shown with the "Guest_" prefix, matching the account field.
                str = str.replace("yk_", "Guest_");
                textView.setText(str);
                textView.setClickable(true);
                textView.setOnClickListener(new MTClickListener() {
                    @Override
                    public void onMTClick(View view) {
                        // Turns the shown name back into the stored key to find the password, e.g.
                        // "Guest_x" looks up "yk_x", then writes the "Guest_" form into the
                        // account field.
                        String account = ((TextView)view).getText().toString();
                        account = account.replace("Guest_", "yk_");
                        String password = mapHistory.get(account);
                        account = account.replace("yk_", "Guest_");
                        etAccount.setText(account);
                        etPassword.setText(password);
                        etPassword.requestFocus();
                        linHistory.setVisibility(View.GONE);
                        dropdownClicked = false;
                    }
                });
                linHistory.addView(textView);
            }
            // Persists the pruned copy, so entries matched to the current user are gone on the
            // next load.
            SPUtil.getInstance().setMessage(((MTPPassportRootAty) root).getContext(), setHistory);
        }

        try {
            // Fetches the dialog again in case onFragmentCreate left it null.
            if (loadingDialog == null) {
                loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
            }
        } catch (Exception e) {
            log.e(e);
        }
    }

    @Override
    protected void initEvent() {
        butLogin.setOnClickListener(this);
        butGPLogin.setOnClickListener(this);
        butFBLogin.setOnClickListener(this);
        butGuestLogin.setOnClickListener(this);
        butReg.setOnClickListener(this);
        ivDropdown.setOnClickListener(this);

        // Sets input type TYPE_NULL on the account field; the watcher strips spaces from any text
        // set or typed there.
        etAccount.setInputType(InputType.TYPE_NULL);
        etAccount.addTextChangedListener(textWatcherNoBlankRule);
    }

    /**
     * Password login: hashes the password with MD5, but sends it unhashed for accounts starting
     * with yk_ or Guest_. On success it saves the account and hash through MtCore, except for
     * guest sessions and accounts containing "yk_"; errors appear in the error area.
     */
    private void MTPLogin(String acc, String pwd, String lt) {

        String url = HttpContants.getUrl(HttpContants.USER_LOGIN);
        String encodePwd = Utils.MD5(pwd);
        boolean isGuest = false;
        if (acc.indexOf("yk_") == 0 || acc.indexOf("Guest_") == 0)
            isGuest = true;
        log.d("onClick::login->url: " + url);
        loadingDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            // JSON errors are only logged, so a failed put still sends the partly built body.
            jsonObject.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            jsonObject.put("acc", acc);
            jsonObject.put("pwd", !isGuest ? encodePwd : pwd);// 不用加密处理
            jsonObject.put("pid", MtConfig.mtAppId);
            jsonObject.put("info", Utils.getDeviceId(root));
            jsonObject.put("channel", MtConfig.mtAppChannel);// string
            jsonObject.put("lt", lt);
        } catch (JSONException e) {
            log.d(e);
        }

        // Signs the body into the final request URL; the Facebook and Google paths make the same
        // call with the same last argument.
        String httpUrl = SignMaker.getSignUrl(jsonObject, url, 1);

        // The login type string is turned into an int for MtCore; this screen always passes "0".
        MtCore.instance().login(getActivity(), httpUrl, Integer.valueOf(lt), new Func1<String, Void>() {
            @Override
            public Void call(String s) {

                loadingDialog.hide();
                errorHolder.setVisibility(View.INVISIBLE);
                if (!MtCore.instance().isGuest()) {
                    if (!acc.contains("yk_")) {
                        MtCore.instance().saveLoginAccount(((MTPPassportRootAty) root).getContext(), encodePwd, acc);
                    }
                }
                return null;
            }
        }, new Func1<String, Void>() {
            @Override
            public Void call(String s) {
                loadingDialog.hide();
                if (!TextUtils.isEmpty(s)) {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, s);
                }
                return null;
            }
        });
    }

    /**
     * Creates the Facebook callback manager and registers a callback that, on success, passes the
     * access token and user id to fLogin with type "8"; cancel and error are only logged.
     */
    void onCreateFacebook() {

        // facebook
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String token = loginResult.getAccessToken().getToken(); // 拿到对接SDK所需的toke
                        Log.e("SDK.Facebook", "登录成功");
                        loginResult.getAccessToken().getApplicationId();
                        String uid = loginResult.getAccessToken().getUserId();
                        // 提交到游戏服务器 , 返回session
                        fLogin(uid, token, "8");
                    }

                    @Override
                    public void onCancel() {
                        Log.e("SDK.Facebook", "登录取消");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("SDK.Facebook", "登录错误");
                    }
                });
    }

    /**
     * Sends the Facebook uid and token to the Facebook grant endpoint; success only hides the
     * dialog, and failure also shows a toast when the message is not empty.
     */
    private void fLogin(String uid, String token, String lt) {

        String url = HttpContants.getUrl(HttpContants.USER_LOGIN_FACEBOOK_GRANT);
        log.d("onClick::login->url: " + url);
        loadingDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            jsonObject.put("uid", uid);
            jsonObject.put("token", token);
            jsonObject.put("pid", MtConfig.mtAppId);
            jsonObject.put("info", Utils.getDeviceId(root));
            jsonObject.put("channel", MtConfig.mtAppChannel);// string
            jsonObject.put("lt", lt);
        } catch (JSONException e) {
            log.d(e);
        }

        String httpUrl = SignMaker.getSignUrl(jsonObject, url, 1);

        MtCore.instance().login((MTPPassportRootAty) root, httpUrl, Integer.parseInt(lt), result -> {
            loadingDialog.hide();
            return null;
        }, error -> {
            loadingDialog.hide();
            if (!TextUtils.isEmpty(error)) {
                Toast.makeText((MTPPassportRootAty) root, error, Toast.LENGTH_SHORT).show();
            }
            return null;
        });
    }

    // Google sign

    void onCreateGoogleSign() {

        // Builds options that ask for an ID token for the server_client_id string resource and for
        // the email, then creates the client; signIn() needs this run first because
        // mGoogleSignInClient starts as null.
        Log.e("SDK.GooglePlay", "id: " + getString(ResUtil.getString("server_client_id")));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(ResUtil.getString("server_client_id")))  // oauth2 id , 根目录-->values-->strings.xml
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient((MTPPassportRootAty) root, gso);

        // Check for existing Google Sign In account, if the user is alredy signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignIn.getLastSignedInAccount((MTPPassportRootAty) root);
    }

    /**
     * Launches the Google sign-in intent from the root activity with RC_SIGN_IN, so the result
     * arrives at the activity and must be forwarded to onGoogleActivityResult.
     */
    void signIn() {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        root.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Ignores other request codes; on success passes the Google account id and ID token to signIn
     * with type "9", and only logs an ApiException.
     */
    public void onGoogleActivityResult(int requestCode, Intent data) {

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                signIn(account.getId(), idToken, "9");
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                log.d(e);
            }
        }
    }

    /**
     * Same request shape as fLogin, sent to the Google grant endpoint, with the same toast on
     * error.
     */
    private void signIn(String uid, String token, String lt) {

        String url = HttpContants.getUrl(HttpContants.USER_LOGIN_GOOGLE_GRANT);
        log.d("onClick::login->url: " + url);
        loadingDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            jsonObject.put("uid", uid);//Google用户唯一标识
            jsonObject.put("token", token);
            jsonObject.put("pid", MtConfig.mtAppId);
            jsonObject.put("info", Utils.getDeviceId(root));
            jsonObject.put("channel", MtConfig.mtAppChannel);
            jsonObject.put("lt", lt);//登录方式
        } catch (JSONException e) {
            log.d(e);
        }

        String httpUrl = SignMaker.getSignUrl(jsonObject, url, 1);

        MtCore.instance().login((MTPPassportRootAty) root, httpUrl, Integer.parseInt(lt), result -> {
            loadingDialog.hide();
            return null;
        }, error -> {
            loadingDialog.hide();
            if (!TextUtils.isEmpty(error)) {
                Toast.makeText((MTPPassportRootAty) root, error, Toast.LENGTH_SHORT).show();
            }
            return null;
        });
    }

    /**
     * Signs the Google client out; the completion listener has an empty body.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener((MTPPassportRootAty) root, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }
}
