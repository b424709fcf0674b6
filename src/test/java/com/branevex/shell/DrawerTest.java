package com.branevex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.JsonDataImporter;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 4: each entry of the navigation drawer opens its screen, and the filter drawer changes
 * which accounts the screens show.
 */
public class DrawerTest extends ShellTestBase {

    @Test
    public void eachEntryOpensItsScreen() {
        ShellTestActivity screen = start(ShellTestActivity.class, null);
        Map<String, String> screens = new LinkedHashMap<String, String>();
        screens.put("Accounts", "com.branevex.activities.AllAccountDetailsActivity");
        screens.put("Bills", "com.branevex.activities.UserBillDetailsActivity");
        screens.put("Cash", "com.branevex.activities.CashTransactionsActivity");
        screens.put("Spend Summary", "com.branevex.activities.SpendSummaryActivity");
        screens.put("Split/Loan", "com.branevex.activities.SplitGroupsActivity");
        screens.put("Reimbursements", "com.branevex.activities.ReimbursementsActivity");
        screens.put("Settings", "com.branevex.activities.SettingsActivity");
        screens.put("Feedback", "com.branevex.activities.SendFeedbackActivity");
        screens.put("FAQ", "com.branevex.activities.FAQActivity");
        screens.put("Ledgerly Blog", "com.branevex.activities.BrowserActivity");
        for (Map.Entry<String, String> entry : screens.entrySet()) {
            DrawerTestEntries.tap(screen, entry.getKey());
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertNotNull(entry.getKey(), started);
            assertEquals(entry.getKey(), entry.getValue(), started.getComponent().getClassName());
        }

        DrawerTestEntries.tap(screen, "Like us on facebook");
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("facebook"));

        DrawerTestEntries.tap(screen, "Refer a friend");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aTesterEmailOfTheAppPropertiesSeesTheTesterMenuAndPaymentAndAnotherEmailDoesNot() throws Exception {
        // the bundled app properties as the first run stores them, and the cache read from them
        JsonDataImporter.importJson("test", DaoFactory.getAppPropertyDao(cs), app, "app_property.json", AppProperty.class);
        MasterDataCache.load(app, true);
        User user = registerOnServer("1234");
        assertFalse(seesTheTesterScreens());

        user.setEmail("tester@example.com");
        DaoFactory.getUserDao(cs).update(user);
        assertTrue(seesTheTesterScreens());
    }

    /** Whether a new screen's options menu has the tester entries and its drawer the Payment entry (both or neither). */
    private boolean seesTheTesterScreens() {
        ShellTestActivity screen = start(ShellTestActivity.class, null);
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar_layout)).getMenu();
        boolean testerMenu = menu.findItem(R.id.attribution_status).isVisible() && menu.findItem(R.id.send_test_attribution).isVisible();
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        boolean payment = false;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            TextView title = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.menu_item_text);
            payment |= title != null && "Payment".equals(title.getText().toString());
        }
        assertEquals(testerMenu, payment);
        return payment;
    }

    @Test
    public void theFilterDrawerNarrowsTheAccountsToTheChosenLabel() throws Exception {
        UserAccount personal = new UserAccount();
        personal.setId("HDFC-x1111");
        personal.setType("bank");
        personal.setUserId("u1");
        DaoFactory.getUserAccountDao(cs).create(personal);
        UserAccount business = new UserAccount();
        business.setId("HDFC-x2222");
        business.setType("bank");
        business.setUserId("u1");
        business.setSystemLabel("business");
        DaoFactory.getUserAccountDao(cs).create(business);
        AccountFilter.load(app);
        ShellTestActivity screen = start(ShellTestActivity.class, null);
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        View filterDrawer = screen.findViewById(R.id.view_filter_drawer);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(filterDrawer));
        int loads = screen.loads;

        drawer.openDrawer(filterDrawer, false);
        screen.findViewById(R.id.rbBusinessAccounts).performClick();
        drawer.closeDrawer(filterDrawer, false);
        settle();

        AccountFilter filter = AccountFilter.getInstance(app);
        assertTrue(filter.isBusinessShown());
        assertFalse(filter.isPersonalShown());
        // what the screens' filtered queries return
        List<UserAccount> shown = DaoFactory.getUserAccountDao(cs, true).queryBuilder().query();
        assertEquals(1, shown.size());
        assertEquals("HDFC-x2222", shown.get(0).getId());
        // the screen loaded its data again for the new choice
        assertEquals(loads + 1, screen.loads);
    }
}
