/*
 * Shows each login screen as one dialog at a time: every screen is a Screen callback that show()
 * builds, on the UI thread, into a fresh vertical panel, after closing whichever dialog the shared
 * dialog field held. Buttons read their trimmed fields and hand them to XinydLogin or LoginManager
 * together with a listener made here. Logins report back through loginListener(): a success closes
 * the dialog, toasts a welcome and passes the user to loginManager.loginSuccess; a failure only
 * toasts. The e-mail flows chain their steps through StepListener, which toasts every failure and
 * either goes on, toasts or closes on success.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.model.XinydUser;

import org.json.JSONObject;

/**
 * The SDK's login screens, each a dialog over the game: account login and registration with
 * guest and third-party login, forgotten password, the saved-account chooser, binding and
 * changing the account's e-mail, and the welcome with the guest prompt. Every method may be called
 * from any thread.
 */
class ViewManager {

    /**
     * ARGB colours: the panel background, the main action button, and every other button.
     */
    private static final int PANEL_COLOR = 0xFF263238;
    private static final int BUTTON_COLOR = 0xFF1E88E5;
    private static final int SECOND_BUTTON_COLOR = 0xFF546E7A;

    private final LoginManager loginManager;
    private final Activity activity;
    /**
     * When true, the login screen leaves out the button that opens the saved-account chooser.
     */
    private final boolean noSavedUser;
    /**
     * When false, the login screen has no close button, so the only ways out are a login or
     * another screen.
     */
    private final boolean haveCloseButton;
    /**
     * The dialog now on screen, or null; show() replaces it and dismiss() clears it, so at most
     * one screen is ever kept here.
     */
    private Dialog dialog;

    ViewManager(LoginManager loginManager, Activity activity, boolean isGuestAutoLogin, boolean noSavedUser,
                boolean haveCloseButton) {
        this.loginManager = loginManager;
        this.activity = activity;
        this.noSavedUser = noSavedUser;
        this.haveCloseButton = haveCloseButton;
    }

    /**
     * Defaults: the saved-account button hidden and the close button shown.
     */
    ViewManager(LoginManager loginManager, Activity activity) {
        this(loginManager, activity, false, true, true);
    }

    /** Account login and registration, guest and third-party login. */
    void showLogin() {
        // Three buttons share the two fields above; each reads them only when clicked, so the
        // values typed last are used.
        show(new Screen() {
            @Override
            public void build(LinearLayout panel) {
                title(panel, LanguageSupport.getString(100));
                final EditText account = field(panel, LanguageSupport.getString(101), false);
                final EditText password = field(panel, LanguageSupport.getString(102), true);
                button(panel, LanguageSupport.getString(100), BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are trimmed by text(); a success leads to showLoginSuccess
                        // through loginListener(), a failure to a toast of the server message.
                        XinydLogin.emailLogin(text(account), text(password), loginListener());
                    }
                });
                button(panel, LanguageSupport.getString(103), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XinydLogin.registerAccount(text(account), text(password), loginListener());
                    }
                });
                button(panel, LanguageSupport.getString(104), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XinydLogin.autoLogin(loginListener());
                    }
                });
                // The type codes "google" and "fb" go as they stand to XinydLogin.tpLoginNew, with
                // the same listener as an e-mail login.
                button(panel, LanguageSupport.getString(106), SECOND_BUTTON_COLOR, tpLogin("google"));
                button(panel, LanguageSupport.getString(107), SECOND_BUTTON_COLOR, tpLogin("fb"));
                if (!noSavedUser) {
                    button(panel, LanguageSupport.getString(111), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showChooseAccount();
                        }
                    });
                }
                button(panel, LanguageSupport.getString(105), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new screen starts with whatever is typed in the account field, so
                        // the user need not type it twice.
                        showForgetPassword(text(account));
                    }
                });
                if (haveCloseButton) {
                    button(panel, LanguageSupport.getString(108), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only closes the dialog; no listener is told, so the game gets no
                            // login result from this.
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one click listener per third-party type; the code is captured, so each button keeps
     * its own.
     */
    private View.OnClickListener tpLogin(final String tpCode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydLogin.tpLoginNew(tpCode, loginListener());
            }
        };
    }

    /** Mailed code, then a new password; the account logs in with it. */
    private void showForgetPassword(final String emailOrAccount) {
        show(new Screen() {
            @Override
            public void build(LinearLayout panel) {
                title(panel, LanguageSupport.getString(117));
                final EditText account = field(panel, LanguageSupport.getString(101), false);
                // The prefilled value comes already trimmed from the login screen.
                account.setText(emailOrAccount);
                final EditText code = field(panel, LanguageSupport.getString(115), false);
                final EditText password = field(panel, LanguageSupport.getString(116), true);
                button(panel, LanguageSupport.getString(114), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginManager.forgetPassword_sendVerificationCode(isEmail(text(account)), text(account),
                                toastOnly());
                    }
                });
                button(panel, LanguageSupport.getString(117), BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Computed once and reused, so the check and the reset below treat the
                        // value as the same kind.
                        final boolean isEmail = isEmail(text(account));
                        // The code is checked first; only when the server accepts it does the
                        // reset go out, with the same code and whatever the fields hold at that
                        // moment. A rejected code is toasted and no reset is sent.
                        loginManager.forgetPassword_checkVerificationCode(isEmail, text(account), text(code),
                                new StepListener() {
                                    @Override
                                    public void OnSuccess(String msg) {
                                        XinydLogin.forgetPasswordAndResetPassword(isEmail, text(account), text(code),
                                                text(password), loginListener());
                                    }
                                });
                    }
                });
                button(panel, LanguageSupport.getString(119), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLogin();
                    }
                });
            }
        });
    }

    void showChooseAccount() {
        show(new Screen() {
            @Override
            public void build(LinearLayout panel) {
                title(panel, LanguageSupport.getString(111));
                // One row per saved user, in the order getUserList returns them.
                for (final XinydUser user : loginManager.getUserList()) {
                    LinearLayout row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    panel.addView(row);
                    Button login = button(row, nameOf(user), BUTTON_COLOR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginManager.savedAccountLogin(user, loginListener());
                        }
                    });
                    // Replaces the params set by button(): zero width with weight 1 lets the login
                    // button take all the row width the delete button leaves.
                    login.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    Button delete = button(row, LanguageSupport.getString(112), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilds the whole screen from getUserList right after deleting, so
                            // the list shown follows what LoginManager now holds.
                            loginManager.deleteUser(user.getUserID());
                            showChooseAccount();
                        }
                    });
                    // Changes the MATCH_PARENT width from button() in place, keeping its margins,
                    // so the delete button is only as wide as its text.
                    delete.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                button(panel, LanguageSupport.getString(113), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLogin();
                    }
                });
            }
        });
    }

    void showBindEmail() {
        show(new Screen() {
            @Override
            public void build(LinearLayout panel) {
                title(panel, LanguageSupport.getString(118));
                final EditText email = field(panel, LanguageSupport.getString(123), false);
                final EditText code = field(panel, LanguageSupport.getString(115), false);
                button(panel, LanguageSupport.getString(114), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is only sent here; its result is toasted and the screen stays
                        // open for the code to be typed.
                        loginManager.bindEmail_sendVerificationCode(text(email), toastOnly());
                    }
                });
                button(panel, LanguageSupport.getString(120), BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes only when binding succeeds; a failure is toasted and
                        // the fields stay as typed.
                        loginManager.bindEmail_bind(text(email), text(code), closeOnSuccess());
                    }
                });
                cancelButton(panel, loginManager::bindEmailCancel);
            }
        });
    }

    /** The code mailed to the bound address, then the new address and its own code. */
    void showChangeBindEmail(final String maskedEmail) {
        show(new Screen() {
            @Override
            public void build(LinearLayout panel) {
                title(panel, LanguageSupport.getString(121));
                // The format string from LanguageSupport gets the masked address as its one
                // argument.
                label(panel, String.format(LanguageSupport.getString(122), maskedEmail));
                final EditText code = field(panel, LanguageSupport.getString(115), false);
                final EditText newEmail = field(panel, LanguageSupport.getString(123), false);
                final EditText newCode = field(panel, LanguageSupport.getString(115), false);
                button(panel, LanguageSupport.getString(124), SECOND_BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Two steps on one button: the code from the bound address must pass
                        // before a code is sent to the new address; the old code goes along with
                        // that request.
                        loginManager.changeBindEmail_checkVerificationCode(text(code), new StepListener() {
                            @Override
                            public void OnSuccess(String msg) {
                                loginManager.changeBindEmail_sendNewVerificationCode(text(newEmail), text(code),
                                        toastOnly());
                            }
                        });
                    }
                });
                button(panel, LanguageSupport.getString(120), BUTTON_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the new address and the code mailed to it, not the first code.
                        loginManager.changeBindEmail_bind(text(newEmail), text(newCode), closeOnSuccess());
                    }
                });
                cancelButton(panel, loginManager::changeBindEmailCancel);
            }
        });
    }

    /** The welcome, with the guest prompt when it is due; then the game gets the user. */
    void showLoginSuccess(final XinydUser user) {
        // Runs on the UI thread because it closes the dialog and shows a toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                String welcome = String.format(LanguageSupport.getString(109), nameOf(user));
                // The guest prompt is added only for an account of type "anonymous", and only when
                // LoginManager says it is due.
                if ("anonymous".equals(user.getUserTpType()) && loginManager.isShowGuestLoginPrompt()) {
                    welcome += "\n" + LanguageSupport.getString(110);
                }
                Toast.makeText(activity, welcome, Toast.LENGTH_LONG).show();
                // The game is told last, after the dialog is gone and the welcome is queued.
                loginManager.loginSuccess(user);
            }
        });
    }

    void showToast(final String msg) {
        // Toasts must be shown on the UI thread, and callers may be on a network thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each call makes a new listener; a cancel does nothing, so the screen shown stays open.
     */
    private XinydInterface.onXinydLoginListener loginListener() {
        return new XinydInterface.onXinydLoginListener() {
            @Override
            public void onSuccessed(XinydUser user) {
                showLoginSuccess(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onCanceled() {
            }
        };
    }

    /** A step of a mail flow: failures are shown, success goes on. */
    private abstract class StepListener implements LoginManager.DoRequestListener {
        @Override
        public void OnFail(int code, String errorMsg) {
            showToast(errorMsg);
        }

        @Override
        public void OnException(Exception e) {
            // String.valueOf turns a null message into the text "null", so the toast always gets a
            // string.
            showToast(String.valueOf(e.getMessage()));
        }
    }

    /** The last step of a mail flow: its success closes the screen. */
    private LoginManager.DoRequestListener closeOnSuccess() {
        // Only success closes; failures come from StepListener and leave the screen open to retry.
        return new StepListener() {
            @Override
            public void OnSuccess(String msg) {
                dismiss();
            }
        };
    }

    /** Leaves a mail flow: closes the screen, then tells the flow. */
    private void cancelButton(LinearLayout panel, final Runnable cancel) {
        button(panel, LanguageSupport.getString(119), SECOND_BUTTON_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is closed before the flow's cancel runs, so that callback finds no
                // dialog of this class left open.
                dismiss();
                cancel.run();
            }
        });
    }

    /**
     * For steps that send a code: the server message is shown whether the step succeeds or fails,
     * and the screen stays open.
     */
    private LoginManager.DoRequestListener toastOnly() {
        return new StepListener() {
            @Override
            public void OnSuccess(String msg) {
                showToast(msg);
            }
        };
    }

    /**
     * Any "@" counts: "a@b" is treated as an e-mail, "player1" as an account name.
     */
    private static boolean isEmail(String text) {
        return text.contains("@");
    }

    /** The nickname of the account's data, else its type. */
    private static String nameOf(XinydUser user) {
        try {
            // Any failure to read userTpData as a JSON object is caught, and the fallback below is
            // used.
            String nickname = new JSONObject(user.getUserTpData()).optString("nickname", "");
            if (!nickname.isEmpty()) {
                return nickname;
            }
        } catch (Exception ignored) {
        }
        // A guest gets a localized label; any other account shows its raw third-party type.
        return "anonymous".equals(user.getUserTpType()) ? LanguageSupport.getString(125) : user.getUserTpType();
    }

    private interface Screen {
        void build(LinearLayout panel);
    }

    /** Replaces the screen shown with a new one, on the UI thread. */
    private void show(final Screen screen) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the screen shown before building the next, so screens replace each other.
                dismiss();
                LinearLayout panel = new LinearLayout(activity);
                panel.setOrientation(LinearLayout.VERTICAL);
                int padding = dp(16);
                panel.setPadding(padding, padding, padding, padding);
                panel.setBackgroundColor(PANEL_COLOR);
                screen.build(panel);
                dialog = new Dialog(activity);
                // Not cancelable: Back and taps outside don't close it, so each screen leaves only
                // through its buttons.
                dialog.setCancelable(false);
                dialog.setContentView(panel);
                if (dialog.getWindow() != null) {
                    // The window's own background is made transparent so only the panel colour
                    // shows; the width is fixed at 360 dp and the height follows the content.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(dp(360), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                dialog.show();
            }
        });
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a later show() starts from nothing.
        dialog = null;
    }

    private void title(LinearLayout panel, String text) {
        TextView title = label(panel, text);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
    }

    private TextView label(LinearLayout panel, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setPadding(0, dp(4), 0, dp(4));
        panel.addView(label);
        return label;
    }

    /**
     * With secret set, the input type hides what is typed; every field is single-line.
     */
    private EditText field(LinearLayout panel, String hint, boolean secret) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setTextColor(Color.WHITE);
        field.setHintTextColor(0xFFB0BEC5);
        field.setSingleLine(true);
        if (secret) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        panel.addView(field);
        return field;
    }

    private Button button(LinearLayout parent, String text, int color, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(listener);
        // Full width with a 4 dp gap above and below; a row can override these after the call, as
        // the account chooser does.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp(4), 0, dp(4));
        parent.addView(button, params);
        return button;
    }

    private static String text(EditText field) {
        // Leading and trailing spaces are dropped: "  bob " is sent as "bob".
        return field.getText().toString().trim();
    }

    private int dp(int value) {
        // Scales by screen density and truncates: at density 1.5, dp(16) is 24 px and dp(5) is 7
        // px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
