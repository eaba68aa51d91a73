/*
 * Shows the signed-in user's profile: avatar, account name, sex, nickname and signature, read from
 * the host activity's user info. The fixed title is added once in initView. initData refills the
 * fields on view creation and again on every resume, so user-info changes made on other screens
 * appear when this one returns. Back goes one step and close finishes the activity, both only
 * while the fragment is resumed.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.utils.ImageLoader;
import com.mirenix.utils.MTClickListener;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;

public class MTPPersonInfoFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    private ImageView ivAvatar;
    private TextView tvAccount, tvSex, tvNick;
    private TextView tvSign;

    private void initView(View parent) {

        parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        MTPUsercenterRootAty usercenterRootAty = (MTPUsercenterRootAty) root;
        RelativeLayout rlTitle = parent.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        // Added only here, not in initData, so resumes do not add more title views.
        rlTitle.addView(((MTPUsercenterRootAty) root).setBoxTitle("mtp_content_title_user_center_person_info",parent.getContext()));

        ivAvatar = parent.findViewById(ResUtil.getId("iv_user_avatar"));
        tvAccount = parent.findViewById(ResUtil.getId("tv_user_account"));
        tvSex = parent.findViewById(ResUtil.getId("tv_user_sex"));
        tvNick = parent.findViewById(ResUtil.getId("tv_user_nick_name"));
        tvSign = parent.findViewById(ResUtil.getId("tv_user_signature"));

        parent.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        parent.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a setup failure the activity goes back and no view is returned; with no host activity
        // it rethrows.
        try {
            log.d("onCreateView");

            View rootView = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_person_info"), container, false);
            initView(rootView);
            initData();
            initEvent();
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }

            ((MTPUsercenterRootAty) root).goBack();
            return null;
        }
    }


    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        // Same fallback as creation: a failure while refilling the fields sends the activity back
        // one step.
        try {
            initData();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }

            ((MTPUsercenterRootAty) root).goBack();
        }
    }

    @Override
    protected void initData() {
        // Builds a new loader on each call, given the "moren" drawable id; the remote avatar is
        // requested only when the head image URL is non-empty, otherwise ivAvatar is left
        // unchanged.
        ImageLoader imageLoader = new ImageLoader(((MTPUsercenterRootAty) root).getContext(), ResUtil.getDrawable("moren"));
        if (!TextUtils.isEmpty(((MTPUsercenterRootAty) root).getGuluUserInfo().getHeadImageUrl())) {
            imageLoader.disPlayImage(((MTPUsercenterRootAty) root).getGuluUserInfo().getHeadImageUrl(),ivAvatar);
        }

        tvAccount.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getUsername());
        // Sex, nickname and signature are fetched through getters that take a Context, unlike the
        // username.
        tvSex.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getSex(((MTPUsercenterRootAty) root).getContext()));
        tvNick.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getNickName(((MTPUsercenterRootAty) root).getContext()));
        tvSign.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getSign(((MTPUsercenterRootAty) root).getContext()));
    }

    @Override
    protected void initEvent() {

    }

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if(root == null) return;
            if(mFragmentStatus != STATUS_ONRESUME) return;
            // Extra gate: back acts only if the activity's current fragment is an
            // MTPPersonInfoFragment, so a click while another fragment is current is ignored.
            if(!(((MTPUsercenterRootAty) root).getCurrentFragment() instanceof MTPPersonInfoFragment)) return;

            ((MTPUsercenterRootAty) root).goBack();
        }
    };

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if(root == null) return;
            if(mFragmentStatus != STATUS_ONRESUME) return;

            ((MTPUsercenterRootAty) root).finish();
        }
    };

    @Override
    protected void onFragmentClick(View v) {

    }
}
