/*
 * Drives the account flow for an Activity: automatic sign-in on start, guest sign-in, email
 * binding and rebinding, and password-reset emails, plus a persisted login counter. showLoginView
 * picks the first screen and tries an automatic login through XinydLogin, which reports to the
 * ViewManager it creates. The ViewManager reaches back through loginSuccess and the cancel
 * methods. Each email operation posts a parameter map to an "apis/sdk/..." endpoint on a new
 * thread and turns the reply into one DoRequestListener call. The counter lives in login_count.txt
 * and is raised only when an "anonymous" user signs in.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One instance keeps the current ViewManager and the callbacks for login and email binding, so
 * later calls and the view rely on state set by earlier show/bind calls.
 */
public class LoginManager {

    /**
     * Context for ViewManager construction and for every UserDBManager query.
     */
    private Activity activity;
    /**
     * Replaced by each showLoginView and showChooseAccountView call; the bind views only create it
     * when none exists yet, so they may reuse a login screen's instance.
     */
    private ViewManager viewManager;

    /**
     * Final receiver of a successful login through loginSuccess; null until showLoginView or
     * showChooseAccountView has run.
     */
    private XinydInterface.onXinydLoginListener listener;

    /**
     * Set by bindEmailView; bindEmail_bind reports success here as well as to its own listener, so
     * bindEmailView must run before a bind completes.
     */
    private DoRequestListener bindEmailListener;
    /**
     * Set by changeBindEmailView and told about the end of the whole rebind flow: failure of the
     * first code request, success in changeBindEmail_bind, or cancel.
     */
    private DoRequestListener changeBindEmailListener;

    /**
     * Chooses which guest-prompt rule isShowGuestLoginPrompt applies and is passed on to each
     * ViewManager created here.
     */
    private boolean isGuestAutoLogin = false;

    /**
     * 用户登录的次数
     */
    private int loginCount;

    /**
     * Only stores the Activity; the counter is not loaded until showLoginView.
     */
    public LoginManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示登录界面
     *
     * @param listener 登录接口回调
     */
    public void showLoginView(XinydInterface.onXinydLoginListener listener, boolean isGuestAutoLogin) {

        // Keeps the close button by passing true for haveCloseButton.
        showLoginView(listener, isGuestAutoLogin, true);
    }

    /**
     * 显示登录界面
     *
     * @param listener 登录接口回调
     */
    public void showLoginView(XinydInterface.onXinydLoginListener listener, boolean isGuestAutoLogin, boolean haveCloseButton) {

        // Stored before any asynchronous login starts, so loginSuccess can forward a result that
        // arrives later.
        this.listener = listener;
        this.isGuestAutoLogin = isGuestAutoLogin;

        //读文件获取登录次数
        loginCount = readFileLoginCount();

        // The saved-account branch is chosen as soon as the database returns at least one user; an
        // empty list falls through to the guest or manual-login branch.
        List<XinydUser> userList = getUserList();
        if (userList.size() > 0) {
            // The fourth argument is false here and true in the empty-list branch below.
            viewManager = new ViewManager(LoginManager.this, activity, isGuestAutoLogin, false, haveCloseButton);

            //自动登录上一次登录的账号
            XinydUser xinydUser = userList.get(0);
            // Signs in again with the first saved user; savedAccountLogin raises the counter for
            // anonymous users before this callback runs. Failure shows the message and falls back
            // to the normal login screen.
            savedAccountLogin(xinydUser, new XinydInterface.onXinydLoginListener() {
                @Override
                public void onSuccessed(XinydUser user) {
                    viewManager.showLoginSuccess(user);
                }

                @Override
                public void onFailed(int code, String err) {
                    // Failure and cancel both end on the login screen, so the user can still sign
                    // in by hand.
                    XinydUtils.logE("errorMessage:" + err);
                    viewManager.showToast(err);
                    viewManager.showLogin();
                }

                @Override
                public void onCanceled() {
                    viewManager.showLogin();
                }
            });
        } else {

            // Built before autoLogin starts, so the callbacks below always find a ViewManager;
            // they read the field, so a later showChooseAccountView would redirect them to the
            // newer instance.
            viewManager = new ViewManager(LoginManager.this, activity, isGuestAutoLogin, true, haveCloseButton);

            //如果未登录，则自动使用游客登录
            if (isGuestAutoLogin) {
                // Only runs when the caller asked for guest auto-login; without that flag the
                // login screen shows at once.
                XinydLogin.autoLogin(new XinydInterface.onXinydLoginListener() {
                    @Override
                    public void onSuccessed(XinydUser user) {
                        // A success that is not an "anonymous" user is not completed here; the
                        // login screen is shown instead and the counter stays unchanged.
                        if (user.getUserTpType().equals("anonymous")) {
                            //游客登录
                            addLoginCount();
                            viewManager.showLoginSuccess(user);
                        } else {
                            viewManager.showLogin();
                        }
                    }

                    @Override
                    public void onFailed(int code, String err) {
                        XinydUtils.logE("errorMessage:" + err);
                        viewManager.showToast(err);
                        viewManager.showLogin();
                    }

                    @Override
                    public void onCanceled() {
                        viewManager.showLogin();
                    }
                });
            } else {
                // Neither saved accounts nor guest auto-login: the user must sign in manually.
                viewManager.showLogin();
            }


        }
    }

    /**
     * Forwards to the listener from the last showLoginView or showChooseAccountView call.
     */
    void loginSuccess(XinydUser user) {
        listener.onSuccessed(user);
    }

    /**
     * 帳號選單界面
     */
    public void showChooseAccountView(XinydInterface.onXinydLoginListener listener) {
        // Always builds a new ViewManager with the close button on, keeping the guest flag from
        // the last showLoginView call.
        viewManager = new ViewManager(LoginManager.this, activity, isGuestAutoLogin, false, true);
        this.listener = listener;
        viewManager.showChooseAccount();
    }

    /**
     * 绑定邮箱视图
     */
    public void bindEmailView(DoRequestListener listener) {
        // Reuses the login flow's ViewManager when there is one; otherwise the two-argument
        // constructor is used.
        if (viewManager == null) {
            viewManager = new ViewManager(LoginManager.this, activity);
        }
        // Saved before the screen appears so that bindEmail_bind and bindEmailCancel can report to
        // it.
        this.bindEmailListener = listener;
        viewManager.showBindEmail();
    }

    void bindEmailCancel() {
        // Cancellation is reported as a failure with code 0 and no message, which callers must
        // tell apart from server error codes.
        this.bindEmailListener.OnFail(0, null);
    }
    /**
     * 更换绑定邮箱视图
     */
    public void changeBindEmailView(DoRequestListener listener) {
        // Same reuse rule as bindEmailView.
        if (viewManager == null) {
            viewManager = new ViewManager(LoginManager.this, activity);
        }
        this.changeBindEmailListener = listener;
        // The change screen appears only after the server has sent the unbind code to the current
        // address; msg is the masked address from that reply.
        changeBindEmail_sendVerificationCode(new DoRequestListener() {
            @Override
            public void OnSuccess(String msg) {
                //显示更换绑定邮箱页面
                viewManager.showChangeBindEmail(msg);
            }

            @Override
            public void OnFail(int code, String msg) {
                // Errors from the first step go straight to the caller's listener, and no screen
                // is shown.
                LoginManager.this.changeBindEmailListener.OnFail(code, msg);
            }

            @Override
            public void OnException(Exception e) {
                LoginManager.this.changeBindEmailListener.OnException(e);
            }
        });
    }
    void changeBindEmailCancel() {
        // Same cancel convention as bindEmailCancel: OnFail(0, null).
        this.changeBindEmailListener.OnFail(0, null);
    }

    //region 功能接口

    /**
     * 检查是否绑定邮箱
     * @param listener
     */
    public void checkBindEmail(final DoRequestListener listener) {
        // The request runs on a new thread, so the listener is not called on the thread that
        // called this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //开始检查绑定邮箱
                    Map<String, String> paramMap = new HashMap<>();
                    // Needs a signed-in Constant.currentUser; if reading its id throws, the outer
                    // catch reports it through OnException.
                    paramMap.put("uid", Constant.currentUser.getUserID());

                    // Reply handling used by every request below: state 0 means success, and any
                    // other state is turned into OnFail.
                    XinydNetwork.makeRequest(paramMap, "apis/sdk/check_bind_email", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                if (state == 0) {
                                    // If the reply lacks "data", optJSONObject yields null, the
                                    // next line throws, and the catch reports OnException instead
                                    // of OnSuccess.
                                    JSONObject data = jsonData.optJSONObject("data");

                                    // Passes the masked bound address, or "" when the field is
                                    // missing; "" can mean no email is bound.
                                    listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                                } else {
                                    // Code comes from error_code, or -1 when there is no JSON or
                                    // no such key.
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    // Message comes from error_msg and falls back to the transport
                                    // message; for example, state 1, msg "timeout" and null
                                    // jsonData give OnFail(-1, "timeout").
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * 发送验证邮件
     */
    public void bindEmail_sendVerificationCode(final String email, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String emailPattern = "^[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]*$";
                if (!Pattern.compile(emailPattern).matcher(email).matches()) {
                    // Code 1 marks a local format failure, and no request is sent; here it is
                    // reported from the worker thread.
                    listener.OnFail(1, LanguageSupport.getString(164));
                    return;
                }

                try {
                    //开始发送绑定邮箱邮件
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("uid", Constant.currentUser.getUserID());
                    paramMap.put("bind_email", email);

                    // Asks the server to send a verification code to the address to be bound; on
                    // success the listener receives the masked address.
                    XinydNetwork.makeRequest(paramMap, "apis/sdk/send_bind_email", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                if (state == 0) {
                                    JSONObject data = jsonData.optJSONObject("data");

                                    listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                                } else {
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * 绑定邮箱
     */
    public void bindEmail_bind(final String email, final String verificationCode, final DoRequestListener listener) {
        // Second step of binding: sends the address with the code the user typed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //开始绑定邮箱
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("uid", Constant.currentUser.getUserID());
                    paramMap.put("bind_email", email);
                    paramMap.put("token", verificationCode);

                    XinydNetwork.makeRequest(paramMap, "apis/sdk/bind_email", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                if (state == 0) {
                                    // The caller's listener is told first, then the listener saved
                                    // by bindEmailView; a null bindEmailListener throws, and the
                                    // catch also reports OnException to the caller after
                                    // OnSuccess.
                                    listener.OnSuccess("");
                                    // Success only: failures reach just the caller's listener, so
                                    // the screen can be retried while the bind listener stays
                                    // pending.
                                    bindEmailListener.OnSuccess("");
                                } else {
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * 发送更换绑定邮箱验证邮件
     */
    public void changeBindEmail_sendVerificationCode(final DoRequestListener listener) {
        // First step of changing the bound email: the server sends a code to the address that is
        // bound now.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //开始发送解绑邮箱邮件
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("uid", Constant.currentUser.getUserID());

                    // Only the uid is sent; the server finds the current address itself.
                    XinydNetwork.makeRequest(paramMap, "apis/sdk/send_unbind_email", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                if (state == 0) {
                                    JSONObject data = jsonData.optJSONObject("data");

                                    listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                                } else {
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * 检查解绑邮箱验证邮件
     */
    public void changeBindEmail_checkVerificationCode(final String verificationCode, final DoRequestListener listener) {
        // Second step: checks the code from the old address. The token is sent again to
        // send_rebind_email afterwards, so this check does not appear to consume it for the next
        // step.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //开始校验解绑邮箱验证码
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("uid", Constant.currentUser.getUserID());
                    paramMap.put("token", verificationCode);
                    // The same validate_email_token endpoint serves password reset with type
                    // "reset_pwd"; this type keeps the two flows apart.
                    paramMap.put("type", "unbind_email");

                    XinydNetwork.makeRequest(paramMap, "apis/sdk/validate_email_token", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                // Success has no payload, so OnSuccess gets "".
                                if (state == 0) {
                                    listener.OnSuccess("");
                                } else {
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * 发送更换绑定邮箱验证邮件
     */
    public void changeBindEmail_sendNewVerificationCode(final String newEmail, final String verificationCode, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same format rule as in bindEmail_sendVerificationCode, with a different message
                // index for the failure.
                String emailPattern = "^[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]*$";
                if (!Pattern.compile(emailPattern).matcher(newEmail).matches()) {
                    listener.OnFail(1, LanguageSupport.getString(185));
                    return;
                }

                try {
                    //开始发送重绑定邮箱邮件
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("uid", Constant.currentUser.getUserID());
                    // The new address goes out together with the old-address token, so the server
                    // can tie this request to the check made in step two.
                    paramMap.put("rebind_email", newEmail);
                    paramMap.put("token", verificationCode);

                    // Third step: a code is sent to the new address, and the reply carries its
                    // masked form.
                    XinydNetwork.makeRequest(paramMap, "apis/sdk/send_rebind_email", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                if (state == 0) {
                                    JSONObject data = jsonData.optJSONObject("data");

                                    listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                                } else {
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * 更换绑定邮箱
     */
    public void changeBindEmail_bind(final String newEmail, final String newVerificationCode, final DoRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //开始更换绑定邮箱
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("uid", Constant.currentUser.getUserID());
                    paramMap.put("rebind_email", newEmail);
                    paramMap.put("token", newVerificationCode);

                    // Last step: commits the new address with the code received at it.
                    XinydNetwork.makeRequest(paramMap, "apis/sdk/rebind_email", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                if (state == 0) {
                                    listener.OnSuccess("");
                                    // As in bindEmail_bind, success is also passed to the listener
                                    // saved by changeBindEmailView, which then closes the whole
                                    // flow.
                                    changeBindEmailListener.OnSuccess("");
                                } else {
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * 发送重置密码验证邮件
     */
    public void forgetPassword_sendVerificationCode(boolean isEmail, final String email, final DoRequestListener listener) {

        // Unlike the other checks, this one runs on the calling thread, so a format failure calls
        // OnFail(1, ...) before the method returns.
        String emailPattern = "^[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]*$";
        if (!Pattern.compile(emailPattern).matcher(email).matches()) {
            // isEmail chooses between two message indexes, matching the two kinds of address that
            // the request key below picks.
            listener.OnFail(1, LanguageSupport.getString(isEmail ? 136 : 137));
        } else {
            // The thread starts only for input that passes the check.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //开始发送重置密码邮件
                        Map<String, String> paramMap = new HashMap<>();
                        // isEmail sends the address as a bound email ("bind_email"); otherwise it
                        // is sent as a login email ("login_email").
                        if (isEmail) {
                            paramMap.put("bind_email", email);
                        } else {
                            paramMap.put("login_email", email);
                        }

                        XinydNetwork.makeRequest(paramMap, "apis/sdk/send_reset_pwd_email", new XinydInterface.onRequestListener() {

                            @Override
                            public void onResult(int state, String msg, JSONObject jsonData) {

                                try {
                                    if (state == 0) {
                                        // The reply has the same shape as the bind requests: the
                                        // masked address is under data.asterisk_bind_email.
                                        JSONObject data = jsonData.optJSONObject("data");

                                        listener.OnSuccess(data.optString("asterisk_bind_email", ""));
                                    } else {
                                        int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                        msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                        listener.OnFail(code, msg);
                                    }
                                } catch (Exception ex) {
                                    listener.OnException(ex);
                                }
                            }
                        });
                    } catch (Exception e) {
                        listener.OnException(e);
                    }
                }
            }).start();
        }
    }

    /**
     * 检查重置密码验证邮件
     */
    public void forgetPassword_checkVerificationCode(boolean isEmail, final String email, final String verificationCode, final DoRequestListener listener) {
        // No format check here; the address and key must match the ones used in
        // forgetPassword_sendVerificationCode for the server to find the code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //开始校验重置密码验证码
                    Map<String, String> paramMap = new HashMap<>();
                    if (isEmail) {
                        paramMap.put("bind_email", email);
                    } else {
                        paramMap.put("login_email", email);
                    }
                    paramMap.put("token", verificationCode);
                    // Marks the token as a password-reset code for the shared validation endpoint.
                    paramMap.put("type", "reset_pwd");

                    XinydNetwork.makeRequest(paramMap, "apis/sdk/validate_email_token", new XinydInterface.onRequestListener() {

                        @Override
                        public void onResult(int state, String msg, JSONObject jsonData) {

                            try {
                                if (state == 0) {
                                    listener.OnSuccess("");
                                } else {
                                    int code = jsonData != null ? jsonData.optInt("error_code", -1) : -1;
                                    msg = jsonData != null ? jsonData.optString("error_msg", msg) : msg;

                                    listener.OnFail(code, msg);
                                }
                            } catch (Exception ex) {
                                listener.OnException(ex);
                            }
                        }
                    });
                } catch (Exception e) {
                    listener.OnException(e);
                }
            }
        }).start();
    }

    /**
     * DoRequestListener
     */
    public interface DoRequestListener {
        /**
         * msg is a masked email address or "", depending on the request.
         */
        void OnSuccess(String msg);

        /**
         * code is a server error_code, -1 when none was returned, 1 for a local format failure, or
         * 0 for a user cancel.
         */
        void OnFail(int code, String errorMsg);

        /**
         * Receives exceptions thrown while building the request or handling the reply, including a
         * null current user or a missing "data" object.
         */
        void OnException(Exception e);
    }

    //endregion

    //region 帳號系統實體邏輯

    public List<XinydUser> getUserList() {
        // Its order decides which account showLoginView signs in again, since that method takes
        // element 0.
        return UserDBManager.getAllUser(activity);
    }

    /**
     * Removes the stored account by id through the Activity context; the in-memory viewManager
     * state is not changed.
     */
    public void deleteUser(String userId) {
        UserDBManager.deleteUser(activity, userId);
    }

    public void savedAccountLogin(XinydUser user, final XinydInterface.onXinydLoginListener listener) {
        // Wraps XinydLogin so that each successful anonymous login raises the counter before the
        // caller's listener runs; failure and cancel pass through unchanged.
        XinydLogin.savedAccountLogin(user, new XinydInterface.onXinydLoginListener() {
            @Override
            public void onSuccessed(XinydUser user) {
                // The count is raised only for guests, so isShowGuestLoginPrompt measures guest
                // sessions.
                if (user.getUserTpType().equals("anonymous")) {
                    //游客登录
                    addLoginCount();
                }
                listener.onSuccessed(user);
            }

            @Override
            public void onFailed(int code, String err) {
                listener.onFailed(code, err);
            }

            @Override
            public void onCanceled() {
                listener.onCanceled();
            }
        });
    }
    //endregion


    //region login count

    /**
     * 读文件获取登录次数
     */
    public int readFileLoginCount() {
        // Stays 0 when reading or parsing fails.
        int count = 0;

        try {
            // Any failure, such as a missing file or content that is not an integer, moves to the
            // catch.
            String strCount = XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"));
            count = Integer.parseInt(strCount);
        } catch (Exception ex) {
            // The caller in showLoginView overwrites the field with the return value anyway, which
            // is also 0 on this path.
            loginCount = 0;
            // Resets the file to "0" so the next read succeeds; the write replaces the content
            // instead of appending.
            XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), "0", false);
        }

        return count;
    }

    /**
     * 登录次数+1
     */
    public void addLoginCount() {
        // Builds on the in-memory value, which is loaded only in showLoginView; before that it
        // starts from 0 and overwrites whatever the file held.
        loginCount++;
        // Writes the new total straight away, so the count survives a restart even if no later
        // write happens.
        XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "login_count.txt"), Integer.toString(loginCount), false);
    }

    /**
     * 是否显示游客登录提示
     */
    public boolean isShowGuestLoginPrompt() {
        // Both rules prompt on counts 1, 4, 7 and so on: for example, 4 % 3 == 1 gives true, while
        // 3 or 5 give false, and so does 0 for a first run with no guest login yet.
        if (isGuestAutoLogin) {
            if (loginCount % 3 == 1) {
                return true;
            } else {
                return false;
            }
        } else if (loginCount == 1 || loginCount % 3 == 1) {
            return true;
        } else {
            return false;
        }
    }

    //endregion
}
