/*
 * Signs the user in with Google for either login or account binding, and passes Play billing calls
 * to a GooglePlayPay helper. init reads the server client id from resources, initializes Play
 * Games, and builds a GoogleApiClient that asks for an id token and email. Login and bind both
 * start the sign-in intent with RC_SIGN_IN, and the result comes back through onActivityResult
 * into handleSignInResult. The shared mIsBind flag is set when the intent starts and cleared when
 * a bind result is handled; it decides whether the token goes to the bind check or to login
 * verification, and which stored callback hears about failures. Logout and account switch connect
 * the client, sign out once it is connected, and then either report the logout or start a new
 * login.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesSdk;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelBindAccountProcess;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.plug.pay.GooglePlayPay;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Map;

@APlug(category = "LOGIN_CATEGORY", name = "GooglePlugin", priority = 1)
public class GooglePlugin extends Plug {
    /**
     * Request code given to startActivityForResult; onActivityResult only handles results that
     * carry this code.
     */
    private static int RC_SIGN_IN = 2;
    /**
     * Set only when init gets a non-null Context; a Context that is not an Activity fails the
     * cast, which is logged, and the field keeps its old value.
     */
    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    private String mGoogleServerClientId;
    /**
     * True while a bind sign-in is pending. handleSignInResult and notifyBindOrLoginResult read it
     * to choose the bind or login path and callback.
     */
    private boolean mIsBind = false;
    private GooglePlayPay mGooglePlayPay;
    private String mToken;
    private String mNick;
    /**
     * Bind and login callbacks are kept apart so a bind does not replace the login callback;
     * passing a null callback leaves the stored one in place.
     */
    private OptCallBack mBindCallBack;
    private OptCallBack mLoginCallBack;

    @Override
    public void init(Context activity) {
        try {
            if (activity != null) {
                mActivity = (Activity) activity;
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        try {
            // The client id is looked up by resource name and passed to requestIdToken below, so
            // the sign-in account carries an id token that handleSignInResult forwards.
            mGoogleServerClientId = ResUtil.getString(mActivity, "google_sign_client_id");
            MLog.d("Google GoogleServerClientId=" + mGoogleServerClientId);

            PlayGamesSdk.initialize(mActivity);
            //GooglePay
            if (null == mGooglePlayPay) {
                // Created at most once here; pay and getProductDetails also create it on demand,
                // so whichever runs first makes the single instance.
                mGooglePlayPay = new GooglePlayPay(mActivity);
            }

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mGoogleServerClientId)
                    .requestEmail()
                    .build();
            // The client is only built here, not connected; onStart connects it, onStop
            // disconnects it, and logout and switch call connect themselves.
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @APlugFunc
    public void doSdkLogin(final OptCallBack loginCallBack) {
        doSdkLogin(loginCallBack, false);
    }

    /**
     * Shared by login, bind and switch; isBind decides which callback is stored and later which
     * path handles the result.
     */
    private void doSdkLogin(final OptCallBack loginCallBack, boolean isBind) {
        mIsBind = isBind;
        if (loginCallBack != null) {
            if (isBind) {
                mBindCallBack = loginCallBack;
            } else {
                mLoginCallBack = loginCallBack;
            }
        }
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The sign-in result arrives only through onActivityResult with RC_SIGN_IN; nothing is
            // reported from here on success.
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
            if (!mIsBind) {
                // The waiting tip is shown only for login, not bind; onActivityResult dismisses it
                // before parsing the result.
                ProgressUtil.showTip(mActivity, SeaResUtil.getString("lt_android_wait_login_msg"));
            }
        } catch (Exception e) {
            MLog.e(e);
            String errorMsg = String.format("(google)[-101]exception message=%s", e.getMessage());
            // A failure to start sign-in is reported like a failed sign-in, with status "-1" and
            // code -101.
            notifyBindOrLoginResult("-1", errorMsg, errorMsg);
        }
    }

    @APlugFunc
    public void doSdkLogout(final OptCallBack logoutCallBack) {
        if (mGoogleApiClient == null) {
            Exception e = new Exception("mGoogleApiClient is null(-101)");
            MLog.e(e);
            if (logoutCallBack != null) {
                logoutCallBack.onError(e);
            }
            return;
        }
        // Sign-out needs a connected client, so it runs in onConnected, and the listener is
        // registered before connect() below is called.
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                if (mGoogleApiClient == null) {
                    Exception e = new Exception("mGoogleApiClient is null(-102)");
                    MLog.e(e);
                    if (logoutCallBack != null) {
                        logoutCallBack.onError(e);
                    }
                    return;
                }
                // Removed at once so later connects, such as the one in onStart, do not sign out
                // again.
                mGoogleApiClient.unregisterConnectionCallbacks(this);
                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                            .setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    // The logout is reported to AccountManager with status "1"
                                    // once the sign-out result arrives, whatever that Status
                                    // holds.
                                    AccountManager.getInstance().logout("1", "注销成功", logoutCallBack);
                                }

                            });

                    mGoogleApiClient.disconnect();
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // A suspension only removes this listener; no sign-out is attempted and no
                // callback is invoked.
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.unregisterConnectionCallbacks(this);
                }
            }
        });

        mGoogleApiClient.connect();
    }

    @APlugFunc
    public void doSdkQuit(OptCallBack quitCallBack) {
        // Only a missing callback is logged; a non-null callback is never invoked.
        if (quitCallBack == null) {
            MLog.e("调用退出接口传入回调为空");
        }
    }

    /**
     * Switching signs the current Google account out and then starts a fresh login with
     * switchCallBack as the login callback.
     */
    @APlugFunc
    public void doSdkSwitchAccount(final OptCallBack switchCallBack) {
        try {
            // There is no null check before this; a null client throws, the error is caught below,
            // and the login starts from there.
            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    if (mGoogleApiClient == null) {
                        Exception e = new Exception("mGoogleApiClient is null(-102)");
                        MLog.e(e);
                        if (switchCallBack != null) {
                            switchCallBack.onError(e);
                        }
                        return;
                    }
                    mGoogleApiClient.unregisterConnectionCallbacks(this);
                    if (mGoogleApiClient.isConnected()) {

                        Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                                .addStatusListener(new PendingResult.StatusListener() {
                                    @Override
                                    public void onComplete(Status status) {
                                        MLog.d("google sdk logout: " + status);
                                        // The sign-in starts once the sign-out is done, so a new account is chosen.
                                        doSdkLogin(switchCallBack);
                                    }
                                });
                        mGoogleApiClient.disconnect();
                    }
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.unregisterConnectionCallbacks(this);
                    }
                }
            });

            mGoogleApiClient.connect();
        } catch (Throwable e) {
            MLog.e("google sdk logout error: " + e);
            // With no sign-out the login still starts. A null switchCallBack keeps the previous
            // login callback.
            doSdkLogin(switchCallBack);
        }
    }

    /**
     * Binding uses the same sign-in flow with isBind true, so no waiting tip is shown and the
     * token goes to the bind check.
     */
    @APlugFunc
    public void doSdkBindAccount(final OptCallBack bindCallBack) {
        doSdkLogin(bindCallBack, true);
    }

    @APlugFunc("pay")
    public void pay(final OptCallBack payCall, String payMessage) {
        //GooglePay
        if (null == mGooglePlayPay) {
            mGooglePlayPay = new GooglePlayPay(mActivity);
        }

        // Purchase handling is left entirely to GooglePlayPay with the given callback and message.
        mGooglePlayPay.pay(payCall, payMessage);
    }

    @APlugFunc("getProductByIds")
    public void getProductDetails(OptCallBack okCall, String productIds) {
        if (null == mGooglePlayPay) {
            mGooglePlayPay = new GooglePlayPay(mActivity);
        }
        mGooglePlayPay.getProductDetails(okCall, productIds);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void initOnApplication(Application application) {
    }

    @Override
    public void onStart() {
        // Paired with onStop so the client is connected while the activity is started.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if (requestCode == RC_SIGN_IN) {
            ProgressUtil.dismiss();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestroy() {
        if (mGooglePlayPay != null) {
            mGooglePlayPay.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mGooglePlayPay != null) {
            mGooglePlayPay.onConfigurationChanged(newConfig);
        }
    }

    //sign in call back
    private void handleSignInResult(GoogleSignInResult result) {
        // The tip is shown again while the token is checked; the bind path shows none.
        if (!mIsBind) {
            ProgressUtil.showTip(mActivity, SeaResUtil.getString("lt_android_wait_login_msg"));
        }
        // The codes -102 to -105 mark the stage that failed: no result, an unsuccessful result, no
        // account, or an exception while forwarding the token.
        if (result == null) {
            notifyBindOrLoginResult("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg") + "(google)[-102]", "(google)[-102]");
            return;
        }
        if (!result.isSuccess()) {
            notifyBindOrLoginResult("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg") + "(google)[-103]" + result.getStatus(), "(google)[-103]");
            return;
        }
        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct == null) {
            notifyBindOrLoginResult("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg") + "(google)[-104]" + result.getStatus(), "(google)[-104]");
            return;
        }
        try {
            // Token and display name are kept in fields and sent to either the bind check or login
            // verification below.
            mToken = acct.getIdToken();
            mNick = acct.getDisplayName();
            if (mIsBind) {
                // Cleared before the bind check so the next sign-in defaults to login.
                mIsBind = false;
                ChannelBindAccountProcess.getInstance().checkBindStatus(mBindCallBack, mActivity, "1", mToken, "", mNick, "");
            } else {
                Map<String, String> param = new HashMap<>();
                // Login verification receives the id token under the key "token", with the display
                // name and the stored login callback.
                param.put("token", mToken);
                ChannelLoginResultProcess.getInstance().loginVerify(mActivity, "/login/phoneLoginVerify/googleplayVerifySession.do", param,
                        mNick, "1", "", mLoginCallBack);
            }
        } catch (Exception e) {
            MLog.e(e);
            notifyBindOrLoginResult("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg") + "(google)[-105]" + e.getMessage(), SeaResUtil.getString("lt_android_login_auth_fail_msg") + "(google)[-105]");

        }
    }

    /**
     * message carries the detailed text and goes to the callback; errorMsg is the short text shown
     * in the toast.
     */
    private void notifyBindOrLoginResult(String status, String message, String errorMsg) {
        try {
            // A failing toast is only logged so the callback below is still notified.
            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            MLog.e(e);
        }

        if (mIsBind) {
            // Reset here as well, so a failed bind does not make the next sign-in a bind.
            mIsBind = false;
            ChannelBindAccountProcess.getInstance().bindResultNotify(status, message, "", "1", mBindCallBack);
        } else {
            ChannelLoginResultProcess.getInstance().loginFailNotify("1", status, message, mLoginCallBack);
        }
    }

}
