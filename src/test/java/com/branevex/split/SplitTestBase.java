package com.branevex.split;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.appserver.AppServer;
import com.branevex.cache.MasterDataCache;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.AccountFilter;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The app's database with a user (registered on the stand-in server, phone verified) and the
 * "me" contact; helpers that store split groups, expenses and balances with the real DAOs, and
 * start the screens as the system does. AsyncTasks run at once; settle() delivers what they post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SplitTestBase {

    protected static final String ME = "+919800000001";
    protected static final String BOB = "+919800000002";
    protected static final String CHEN = "+919800000003";

    protected Application app;
    protected ConnectionSource cs;
    protected AppServer server;
    protected User user;
    private int ids;

    @Before
    public void openDatabaseAndServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        server = new AppServer(new File("stubs/app-server/data"));
        server.start();
        Utils.putString(app, "server_url", server.getBaseUrl());
        cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader))
                .getConnectionSource();
        user = register("asha@example.com", "Asha", ME);
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", user.getId());
        Contact me = contact("Asha Rao", ME);
        me.setIsMe(true);
        me.setVerified(true);
        DaoFactory.getContactDao(cs).update(me);
    }

    @After
    public void closeDatabaseAndServer() {
        MasterDataCache.clear();
        // the screens started keep their hold on the database: let go of all of them
        for (int i = 0; i < 100; i++) {
            BraneVexHelperManager.releaseHelper();
        }
        ShadowPausedAsyncTask.reset();
        server.stop();
    }

    /** A user the server registered, with the phone verified there. */
    protected User register(String email, String name, String phone) throws Exception {
        User u = new User();
        u.setEmail(email);
        u.setUsername(email);
        u.setFirstName(name);
        u.setLastName("");
        u.setPhoneNumber(phone);
        u.setDeviceId("device-" + phone);
        User reply = new MissCallVerifier(app, u).verify(u);
        u.setId(reply.getId());
        u.setPrivateKey(reply.getPrivateKeyOnCreate());
        u.setVerified(true);
        u.setMobileVerified(true);
        new MissCallVerifier(app, u).syncMobile(phone, true);
        return u;
    }

    protected Contact contact(String name, String phone) throws Exception {
        Contact c = new Contact();
        c.setName(name);
        c.setPhoneNumber(phone);
        DaoFactory.getContactDao(cs).create(c);
        return c;
    }

    /** A person's split account with what they owe the user (negative: what the user owes). */
    protected UserAccount account(String phone, String name, double balance, Date lastReported) throws Exception {
        UserAccount a = new UserAccount();
        a.setId(phone);
        a.setName(name);
        a.setType("user");
        a.setUserId(user.getId());
        a.setCurrentBalance(balance);
        a.setDateLastReported(lastReported);
        DaoFactory.getUserAccountDao(cs).create(a);
        return a;
    }

    protected SplitGroup group(String id, String name, String... phones) throws Exception {
        SplitGroup g = new SplitGroup();
        g.setSplitGroupId(id);
        g.setGroupName(name);
        g.setCreatedBy(ME);
        g.setDateCreated(System.currentTimeMillis());
        DaoFactory.getSplitGroupDao(cs).create(g);
        for (String phone : phones) {
            SplitGroupMember m = new SplitGroupMember();
            m.setSplitGroupId(id);
            m.setSplitGroupMemberId(id + phone);
            m.setPhoneNumber(phone);
            m.setName(ME.equals(phone) ? "Asha Rao" : BOB.equals(phone) ? "Bob" : "Chen Li");
            DaoFactory.getSplitGroupMemberDao(cs).create(m);
        }
        return g;
    }

    /** An expense of the group that paidBy paid, with each member's share (phone, amount pairs). */
    protected SplitTransactionData expense(String groupId, String paidBy, double amount, String what, Date date,
                                           Object... shares) throws Exception {
        SplitTransactionData d = new SplitTransactionData();
        d.setSplitTransactionDataId("std" + (++ids));
        d.setSplitGroupId(groupId);
        d.setPaidBy(paidBy);
        d.setOriginalPaymentAmount(amount);
        d.setShortDescription(what);
        d.setTransactionDate(date.getTime());
        d.setDateCreated(date.getTime());
        DaoFactory.getSplitTransactionDataDao(cs).create(d);
        for (int i = 0; i < shares.length; i += 2) {
            String phone = (String) shares[i];
            SplitTransaction st = new SplitTransaction();
            st.setSplitTransactionId("st" + (++ids));
            st.setSplitTransactionDataId(d.getSplitTransactionDataId());
            st.setSplitGroupId(groupId);
            st.setSplitGroupMemberId(groupId + phone);
            st.setSplitGroupMemberPhoneNumber(phone);
            st.setPaidByGroupMemberId(groupId + paidBy);
            st.setPaidByGroupMemberPhoneNumber(paidBy);
            st.setSplitAmount(((Number) shares[i + 1]).doubleValue());
            st.setDateCreated(date.getTime());
            DaoFactory.getSplitTransactionDao(cs).create(st);
        }
        return d;
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        MasterDataCache.getInstance(app, true);
        AccountFilter.load(app);
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void answerLatestDialog(int which) {
        latestDialog().getButton(which).performClick();
        settle();
    }

    protected static void confirmLatestDialog() {
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    protected static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method of the object (any access) by name. */
    protected static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    Object result = m.invoke(target, args);
                    settle();
                    return result;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
