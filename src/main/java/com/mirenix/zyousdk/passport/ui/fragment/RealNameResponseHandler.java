/*
 * Handles the server reply to a real-name submission for the MTPAuthRealNameDialog that sent it,
 * using that fragment's package-visible views, log and loader. On success it stores the submitted
 * values in the host's user info and shows a dialog whose action finishes the activity. On any
 * other outcome it shows an error and re-enables submit.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.view.View;

import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import org.json.JSONException;
import org.json.JSONObject;

class RealNameResponseHandler implements HttpResponseHandler{

    final MTPAuthRealNameDialog owner;
    final String realName;
    final String idCard;

    RealNameResponseHandler(MTPAuthRealNameDialog owner, String realName, String idCard){
        this.owner = owner;
        this.realName = realName;
        this.idCard = idCard;
    }

    @Override
    public void onResponse(String url, int statusCode, String response) throws JSONException {
        owner.log.i("network::response,url: " + url + "," + "httpCode:" + statusCode + "," + "response:" + response);
        if (statusCode == 200) {
            owner.log.d("auth_realname->response: " + response);
            JSONObject json = new JSONObject(response);
            // Hides any earlier error before the new result is shown.
            owner.errorHolder.setVisibility(View.INVISIBLE);
            int code = json.getInt("code");
            if (code == 0) {
                owner.loadingDialog.hide();

                ((MTPPassportRootAty) owner.getActivity()).getUserInfo().setRealName(realName);
                ((MTPPassportRootAty) owner.getActivity()).getUserInfo().setIdCard(this.idCard);

                ((MTPPassportRootAty) owner.getActivity()).showMTDialog("", owner.getString(ResUtil.getString("mtp_user_center_notify_auth_realname_success")), "", () -> owner.getActivity().finish());
                // Returns early, so the submit button stays disabled while the success dialog
                // leads to closing the activity.
                return;
            } else {
                // Focus returns to the name field. optString yields an empty string if msg is
                // missing.
                owner.etRealName.requestFocus();
                ((MTPPassportRootAty) owner.getActivity()).showError(owner.errorHolder, owner.tvError, json.optString("msg"));
            }

        } else {
            owner.log.d("network::connect failure.");
            ((MTPPassportRootAty) owner.getActivity()).showMTDialog("", owner.getString(ResUtil.getString("tips_network_connection_failure")), "", null);
        }

        // Reached for server errors and network failures, undoing the disable and the loader from
        // submit.
        owner.btnSubmit.setEnabled(true);
        owner.loadingDialog.hide();
    }
}
