/*
 * Drives the SDK's login paths end to end against the inherited test server. Each test starts the
 * example game, then triggers one of these paths: start-up login, the login screen, the account
 * chooser, password reset, e-mail binding, a third-party login, the privacy dialog or the
 * real-name check. It then waits until a listener fires or a message to Unity arrives. Answers
 * land in AtomicReference holders filled by the listener factories at the bottom, and waitFor
 * polls them. A later call is only made once an earlier holder is set, so the order of steps
 * matters. The view helpers find buttons by their text in the latest dialog or in any window.
 */
package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.example.ExampleDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start-up login, the SDK login screens, account and third-party logins and e-mail bindings. */
public class LoginJobsTest extends SdkTestCase {

    @Test
    public void startUpGuestLoginReachesUnityAndIsSaved() throws Exception {
        // No button is clicked in this test, so with this mode the start-up login finishes by
        // itself as a guest; the saved user type checked below confirms it.
        server.accounts.loginMode = "anonymous_only";
        startGame(21);
        // loginMessage returns null until the opCode 1 message reaches unityMessages, so this
        // polls until the login is reported to the game.
        waitFor(() -> loginMessage() != null);

        JSONObject login = loginMessage();
        // The session id comes from the server, so only its prefix is checked.
        assertTrue(login.getString("sessionID").startsWith("sid-"));
        assertEquals(1, login.getInt("platformID"));
        // get(0) reads the first stored user, which here is the one the start-up login saved. Its
        // id must match Constant.currentUser, the user the SDK holds in memory.
        XinydUser saved = UserDBManager.getAllUser(activity).get(0);
        assertEquals("anonymous", saved.getUserTpType());
        assertEquals(saved.getUserID(), Constant.currentUser.getUserID());
    }

    @Test
    public void loginScreenRegistersAnAccountThenChooserLogsItInAgain() throws Exception {
        // This mode makes the login screen appear at start-up, so the test waits for its Register
        // button before typing.
        server.accounts.loginMode = "abroad_always_show";
        startGame(21);
        waitFor(() -> dialogButton("Register") != null);
        // fields() returns EditTexts in depth-first order of the dialog's view tree; the first two
        // are filled as account name and password.
        List<EditText> fields = fields(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        fields.get(0).setText("annlee01");
        fields.get(1).setText("secret1");
        // dialogButton is looked up again rather than kept, since it reads whatever dialog is
        // latest at the moment of the call.
        dialogButton("Register").performClick();
        waitFor(() -> loginMessage() != null);
        // A registration made through the screen is stored with type email.
        assertEquals("email", UserDBManager.getAllUser(activity).get(0).getUserTpType());

        // Drops the first login's messages before the chooser flow runs.
        unityMessages.clear();
        AtomicReference<XinydUser> again = new AtomicReference<>();
        // The chooser shows saved accounts as buttons labelled with the account name, which is why
        // the test waits for a button carrying the registered name.
        new LoginManager(activity).showChooseAccountView(listener(again));
        waitFor(() -> dialogButton("annlee01") != null);
        dialogButton("annlee01").performClick();
        waitFor(() -> again.get() != null);
        assertEquals("email", again.get().getUserTpType());
        // One registration plus one login gives 1 + 1 = 2. Only the sum is checked, so it holds
        // however the two calls split between the reg and login endpoints.
        assertEquals(2, server.requestsTo("apis/sdk/login").size() + server.requestsTo("apis/sdk/reg").size());
    }

    @Test
    public void wrongPasswordFailsAndAForgottenOneIsResetByMail() throws Exception {
        startGame(21);
        AtomicReference<XinydUser> user = new AtomicReference<>();
        // Registering first gives a known account for the failing login and the reset below.
        XinydLogin.registerAccount("bobby001", "secret1", listener(user));
        waitFor(() -> user.get() != null);

        AtomicReference<String> failure = new AtomicReference<>();
        // failing() records a failure as code and message joined by a space, so the server's
        // refusal becomes the exact string compared next.
        XinydLogin.emailLogin("bobby001", "wrong12", failing(failure));
        waitFor(() -> failure.get() != null);
        assertEquals("1101 wrong account or password", failure.get());

        LoginManager manager = new LoginManager(activity);
        AtomicReference<String> sent = new AtomicReference<>();
        // The same true flag and account go to all three reset steps. The code this step mails is
        // read straight from the server's mail list.
        manager.forgetPassword_sendVerificationCode(true, "bobby001", step(sent));
        waitFor(() -> sent.get() != null);
        // The newest mail is last in the list, so size() - 1 picks the code just sent; an empty
        // list would throw here.
        String code = server.accounts.mails.get(server.accounts.mails.size() - 1).code;
        AtomicReference<String> checked = new AtomicReference<>();
        // step() throws AssertionError from OnFail or OnException and only OnSuccess sets the
        // holder, so a rejected code leaves checked null.
        manager.forgetPassword_checkVerificationCode(true, "bobby001", code, step(checked));
        waitFor(() -> checked.get() != null);
        AtomicReference<XinydUser> reset = new AtomicReference<>();
        // The code mailed earlier is reused for the final reset after it passed the check step.
        XinydLogin.forgetPasswordAndResetPassword(true, "bobby001", code, "better2", listener(reset));
        waitFor(() -> reset.get() != null);
        // The reset logs the same account back in, so its user id equals the one from
        // registration.
        assertEquals(user.get().getUserID(), reset.get().getUserID());
    }

    @Test
    public void accountEmailIsBoundThenChangedWithMailedCodes() throws Exception {
        startGame(21);
        AtomicReference<XinydUser> user = new AtomicReference<>();
        XinydLogin.registerAccount("caralee1", "secret1", listener(user));
        waitFor(() -> user.get() != null);
        LoginManager manager = new LoginManager(activity);

        // One holder serves every step. It is set back to null before each call so waitFor waits
        // for that step's answer and not the previous one.
        AtomicReference<String> step = new AtomicReference<>();
        manager.bindEmail_sendVerificationCode("cara.real@mail.com", step(step));
        waitFor(() -> step.get() != null);
        step.set(null);
        // lastCode reads the code the previous step just mailed.
        manager.bindEmail_bind("cara.real@mail.com", lastCode(), step(step));
        waitFor(() -> step.get() != null);
        step.set(null);
        manager.checkBindEmail(step(step));
        waitFor(() -> step.get() != null);
        // checkBindEmail answers with the bound address masked: two characters of the part before
        // @, then ***, then the domain unchanged.
        assertEquals("ca***@mail.com", step.get());

        step.set(null);
        // Changing the address takes four steps. First a code is mailed and checked. Then a code
        // for the new address is mailed, passing the first code. Last, the new address is bound
        // with the newest code.
        manager.changeBindEmail_sendVerificationCode(step(step));
        waitFor(() -> step.get() != null);
        // Kept in its own variable because lastCode returns a different code once the next step
        // mails again.
        String unbindCode = lastCode();
        step.set(null);
        manager.changeBindEmail_checkVerificationCode(unbindCode, step(step));
        waitFor(() -> step.get() != null);
        step.set(null);
        manager.changeBindEmail_sendNewVerificationCode("cara.new@mail.com", unbindCode, step(step));
        waitFor(() -> step.get() != null);
        step.set(null);
        manager.changeBindEmail_bind("cara.new@mail.com", lastCode(), step(step));
        waitFor(() -> step.get() != null);
        AtomicReference<String> wrong = new AtomicReference<>();
        // A code that was never mailed is sent through a listener that records every outcome,
        // unlike step(), so the failure code can be compared.
        manager.bindEmail_bind("x@mail.com", "000000", new LoginManager.DoRequestListener() {
            @Override
            public void OnSuccess(String msg) {
                wrong.set("ok");
            }

            @Override
            public void OnFail(int code, String errorMsg) {
                wrong.set(code + "");
            }

            @Override
            public void OnException(Exception e) {
                wrong.set(e.toString());
            }
        });
        waitFor(() -> wrong.get() != null);
        // The server answers a wrong bind code with 1201.
        assertEquals("1201", wrong.get());
    }

    @Test
    public void browserThirdPartyLoginComesBackByDeepLinkAndReachesTheServer() throws Exception {
        startGame(21);
        AtomicReference<XinydUser> user = new AtomicReference<>();
        // The vk login starts a browser activity instead of answering at once; the shadow records
        // that started intent.
        Xinyd.tpLoginNew("vk", listener(user));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertTrue(browser.getDataString().contains("login/sdk_login"));

        // The deep link carries the provider code, provider user id, display name and access token
        // as query parameters. Delivering it through controller.newIntent stands for the browser
        // returning to the game, which then sends them to tp_login_new.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("game://login?tp_code=vk&id=vk-77&name=Olga&access_token=t1")));
        waitFor(() -> user.get() != null);
        // The id from the link, vk-77, must reach the server as tp_user_id in the first
        // tp_login_new request.
        assertEquals("vk-77", server.requestsTo("apis/sdk/tp_login_new").get(0).fields.get("tp_user_id"));
        assertEquals("vk", user.get().getUserTpType());
    }

    @Test
    public void playerEmailBindQueryUnbindAndTheRateLimit() throws Exception {
        startGame(21);
        // With one bind per minute allowed, the second bind below hits the limit instead of
        // binding.
        server.accounts.emailBindsPerMinute = 1;
        AtomicReference<String> bound = new AtomicReference<>();
        AtomicReference<String> limited = new AtomicReference<>();
        Xinyd.bindUserEmail("p1", "dan@mail.com", bindListener(bound));
        waitFor(() -> bound.get() != null);
        // The second bind is only made after the first answered, so the limit counts it.
        Xinyd.bindUserEmail("p1", "dan2@mail.com", bindListener(limited));
        waitFor(() -> limited.get() != null);
        assertEquals("bound", bound.get());
        // bindListener records a limit as "limit " plus the unban timestamp, so only the prefix is
        // checked; the whole value is the failure message.
        assertTrue(limited.get(), limited.get().startsWith("limit "));

        AtomicReference<String> query = new AtomicReference<>();
        // The query returns the address from the first bind, since the limited second bind did not
        // take.
        Xinyd.queryUserEmail("p1", new XinydInterface.onQueryEmailListener() {
            @Override
            public void onBound(String email, int isCheck) {
                query.set(email);
            }

            @Override
            public void onTriggerLimit(String msg, long unbanTimestamp) {
                query.set("limit");
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                query.set("failed " + errorCode);
            }
        });
        AtomicReference<String> unbound = new AtomicReference<>();
        waitFor(() -> query.get() != null);
        // The unbind is only made after the query answered, so the query still sees the bound
        // address.
        Xinyd.unbindUserEmail("p1", new XinydInterface.onUnbindEmailListener() {
            @Override
            public void onSuccessed(String msg) {
                unbound.set("ok");
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                unbound.set("failed " + errorCode);
            }
        });
        waitFor(() -> unbound.get() != null);
        assertEquals("dan@mail.com", query.get());
        assertEquals("ok", unbound.get());
    }

    @Test
    public void privacyDialogAtLoginRecordsTheConsentThenLogsIn() throws Exception {
        // An anonymous login with this privacy region brings up a consent dialog before the login
        // goes through.
        server.accounts.loginMode = "anonymous_only";
        server.accounts.privacyRegion = "usa";
        startGame(21);
        // The consent prompt may be an ordinary Dialog or a window of its own, so both places are
        // searched. The window button is clicked when both exist.
        waitFor(() -> dialogButton("OK") != null || windowButton("OK") != null);
        (windowButton("OK") != null ? windowButton("OK") : dialogButton("OK")).performClick();
        waitFor(() -> loginMessage() != null);
        // The consent is recorded on the server apart from the login message, so it is waited for
        // on its own.
        waitFor(() -> server.accounts.privacyState(Constant.deviceID) != null);
        assertEquals("1/1", server.accounts.privacyState(Constant.deviceID));
    }

    @Test
    public void realNameCheckGivesTheAgeOrCountsTheFailures() throws Exception {
        startGame(21);
        AtomicReference<XinydUser> user = new AtomicReference<>();
        XinydLogin.registerAccount("danlee01", "secret1", listener(user));
        waitFor(() -> user.get() != null);
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        // Both checks are made before any waiting, so their answers may come in either order; each
        // has its own holder.
        XinydLogin.realNameBind("Li Lei", "11010120000101123X", realName(first));
        XinydLogin.realNameBind("Li Lei", "123", realName(second));
        waitFor(() -> first.get() != null && second.get() != null);

        // The expected age is the whole years between the fixed birth date and today, computed on
        // each run so the test does not go stale.
        int age = java.time.Period.between(java.time.LocalDate.of(2000, 1, 1), java.time.LocalDate.now()).getYears();
        assertEquals("age " + age, first.get());
        // The short number fails, and the listener reports one failure so far.
        assertEquals("failed 1", second.get());
    }

    /**
     * Records an age as "age N" and a failure as "failed" plus the failure count the SDK passes.
     */
    private static XinydInterface.onBindRealNameListener realName(AtomicReference<String> result) {
        return new XinydInterface.onBindRealNameListener() {
            @Override
            public void onSuccessed(int age) {
                result.set("age " + age);
            }

            @Override
            public void onFailed(String msg, int errorNums) {
                result.set("failed " + errorNums);
            }
        };
    }

    /**
     * Each captured message is a string array whose third item is the JSON sent to the game; the
     * first with opCode 1 is the login result. optInt gives 0 when opCode is missing, so such
     * messages are skipped, while text that is not JSON throws.
     */
    private JSONObject loginMessage() throws Exception {
        for (String[] message : unityMessages) {
            JSONObject json = new JSONObject(message[2]);
            if (json.optInt("opCode") == 1) {
                return json;
            }
        }
        return null;
    }

    /**
     * Throws when no mail has been sent yet, since get(-1) is out of range.
     */
    private String lastCode() {
        return server.accounts.mails.get(server.accounts.mails.size() - 1).code;
    }

    /**
     * Returns null while there is no dialog or the latest one is hidden, which lets waitFor poll
     * until it shows.
     */
    private static TextView dialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /** A button of any window shown over the game (the privacy dialogs are windows of their own). */
    private static TextView windowButton(String text) {
        // Walks each root view the window manager holds and returns the first match.
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView button = find(window, text);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /**
     * Depth-first search that matches the whole text ignoring case, so "ok" matches "OK" but "OK!"
     * does not. Buttons are TextViews, so they are found too.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An EditText's own children are not searched; only ViewGroups are descended into, in child
     * order.
     */
    private static List<EditText> fields(View view) {
        List<EditText> fields = new ArrayList<>();
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields.addAll(fields(((ViewGroup) view).getChildAt(i)));
            }
        }
        return fields;
    }

    /**
     * Only success is recorded. A failed or canceled login leaves the holder null, so the test's
     * waitFor does not finish on it.
     */
    private static XinydInterface.onXinydLoginListener listener(AtomicReference<XinydUser> user) {
        return new XinydInterface.onXinydLoginListener() {
            @Override
            public void onSuccessed(XinydUser xinydUser) {
                user.set(xinydUser);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
            }

            @Override
            public void onCanceled() {
            }
        };
    }

    /**
     * Records every outcome, with "ok" on success and "canceled" on cancel, so an unexpected
     * success or cancel shows up in the assertion.
     */
    private static XinydInterface.onXinydLoginListener failing(AtomicReference<String> failure) {
        return new XinydInterface.onXinydLoginListener() {
            @Override
            public void onSuccessed(XinydUser xinydUser) {
                failure.set("ok");
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                failure.set(errorCode + " " + msg);
            }

            @Override
            public void onCanceled() {
                failure.set("canceled");
            }
        };
    }

    /**
     * String.valueOf turns a null message into "null", so a step that succeeds with no message
     * still marks the holder as set.
     */
    private static LoginManager.DoRequestListener step(AtomicReference<String> result) {
        return new LoginManager.DoRequestListener() {
            @Override
            public void OnSuccess(String msg) {
                result.set(String.valueOf(msg));
            }

            @Override
            public void OnFail(int code, String errorMsg) {
                throw new AssertionError(code + " " + errorMsg);
            }

            @Override
            public void OnException(Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    /**
     * Turns each outcome into a string: the success message as is, "limit " plus the unban
     * timestamp, or "failed " plus the code.
     */
    private static XinydInterface.onBindEmailListener bindListener(AtomicReference<String> result) {
        return new XinydInterface.onBindEmailListener() {
            @Override
            public void onSuccessed(String msg) {
                result.set(msg);
            }

            @Override
            public void onTriggerLimit(String msg, long unbanTimestamp) {
                result.set("limit " + unbanTimestamp);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                result.set("failed " + errorCode);
            }
        };
    }
}
