/*
 * Exercises the SDK's SQLite managers after starting game 5: each test writes rows through a
 * manager's static methods and reads them back to check insert, update, delete, upsert and
 * duplicate handling. Most managers take the activity from SdkTestCase as context, while
 * PermissionDBManager is called without one.
 */
package com.bravalio.platform.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.database.HtmlGameVersionManager;
import com.bravalio.platform.android.database.NotificationFeedbackDBManager;
import com.bravalio.platform.android.database.PermissionDBManager;
import com.bravalio.platform.android.database.PubSubDataDBManager;
import com.bravalio.platform.android.database.QARepositoryDBManager;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.model.NotificationFeedback;
import com.bravalio.platform.android.track.PubSubData;

import org.junit.Test;

/** The SDK's SQLite store: each manager writes and reads its rows. */
public class StoreTest extends SdkTestCase {

    @Test
    public void eachManagerWritesAndReadsItsRows() throws Exception {
        startGame(5);
        // The order is stored with status 0 under order sn "sn1", and every later call in this
        // block finds it by that sn.
        GoogleOrderDBManager.insertGoogleOrder(activity, new GoogleOrder("u1", "p1", "sn1", "gem_1", "990000", "USD",
                0, "", "", "{\"item_type\":\"inapp\"}"));
        GoogleOrder order = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "sn1");
        // The status is changed only on the object that was read back, so the next lookup
        // returning 3 shows that updateGoogleOrder wrote it to the stored row.
        order.setOrderStatus(3);
        GoogleOrderDBManager.updateGoogleOrder(activity, order);
        assertEquals(3, GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "sn1").getOrderStatus());
        GoogleOrderDBManager.deleteGoogleOrder(activity, "sn1");
        // Once the row is deleted, a lookup by its sn gives null rather than throwing.
        assertNull(GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "sn1"));

        // The third value is the current time plus 60000 ms, written as a decimal string; the
        // feedback row then has to come back first from selectAllFeedback.
        NotificationFeedbackDBManager.insertFeedback(activity, new NotificationFeedback("open", "{}",
                String.valueOf(System.currentTimeMillis() + 60000)));
        assertEquals("open", NotificationFeedbackDBManager.selectAllFeedback(activity).get(0).getType());

        QARepository qa = new QARepository();
        qa.setQaId(7);
        qa.setQuestion("How do I reset my password?");
        QARepositoryDBManager.insertOrUpdateQARepository(activity, qa);
        // The search word "password" occurs inside the stored question, so a search with a limit
        // of 5 returns the row with id 7 as its first hit.
        assertEquals(7, QARepositoryDBManager.searchQuestionListByWord(activity, "password", 5).get(0).getQaId());

        PubSubDataDBManager.insertPubSubDataSync(activity, new PubSubData("d1", "first", "", 1));
        PubSubDataDBManager.insertPubSubDataSync(activity, new PubSubData("d1", "again", "", 1));
        PubSubDataDBManager.insertPubSubDataSync(activity, new PubSubData("d2", "second", "", 2));
        // Three writes but two rows, because the second write repeats id "d1" and adds no row.
        assertEquals(2, PubSubDataDBManager.getRowCount(activity));
        // The first row returned holds "first", so the repeated "d1" write did not replace the
        // data stored by the first one.
        assertEquals("first", PubSubDataDBManager.getDataWithLimit(activity, 1).get(0).getData());
    }

    @Test
    public void savingAgainReplacesTheStoredPermissionAndVersion() throws Exception {
        startGame(5);
        PermissionDBManager.insertPermissionStatus("android.permission.CAMERA", 0);
        PermissionDBManager.insertPermissionStatus("android.permission.CAMERA", 1);
        // Both writes use the same permission name, and the later status of 1 wins; a permission
        // that was never stored reads as -1.
        assertEquals(1, PermissionDBManager.selectPermissionStatus("android.permission.CAMERA"));
        assertEquals(-1, PermissionDBManager.selectPermissionStatus("android.permission.CALL_PHONE"));

        HtmlGameVersionManager.insertOrUpdateVersion(activity, "1.0");
        HtmlGameVersionManager.insertOrUpdateVersion(activity, "1.1");
        // The lookup takes only the activity, so one version is kept for the game and the second
        // save replaces "1.1" over "1.0".
        assertEquals("1.1", HtmlGameVersionManager.getVersionByGameId(activity));
    }

    @Test
    public void userUpsertTakesNewValuesAndKeepsStoredOnesForEmptyValues() throws Exception {
        startGame(5);
        XinydUser user = new XinydUser();
        user.setUserID("42");
        user.setUserTpType("guest");
        UserDBManager.insertOrUpdateUser(activity, user);

        XinydUser update = new XinydUser();
        update.setUserID("42");
        update.setUserTpID("fb-42");
        update.setUserSession(Constant.currentUser.getUserSession());
        // This update sets only the third-party id and the session, which is copied from
        // Constant.currentUser; the user type is left unset.
        UserDBManager.insertOrUpdateUser(activity, update);

        XinydUser stored = UserDBManager.getUserByID(activity, "42");
        assertEquals("guest", stored.getUserTpType());
        // The unset type keeps the stored "guest", while the id that was set replaces the stored
        // value.
        assertEquals("fb-42", stored.getUserTpID());
    }
}
