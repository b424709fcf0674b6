package com.branevex.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.BillDetailsAdapter;
import com.branevex.Utils;
import com.branevex.activities.UserBillDetailsActivity;
import com.branevex.activities.UserBillSettingsActivity;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 7: the bills screen, and managing billers by type. */
public class BillsTest extends BillsTestBase {

    @Test
    public void billersShowWithTheirLatestBillsAndTheDuplicateBannerCanBeClosed() throws Exception {
        UserBiller airtel = userBiller(AIRTEL, "Airtel", 4, "543210");
        bill(airtel, 650, daysFromNow(-25), UserBill.STATUS_INACTIVE);
        bill(airtel, 499, daysFromNow(5), UserBill.STATUS_ACTIVE);
        UserBiller vodafone = userBiller(VODAFONE, "Vodafone", 4, "111222");
        bill(vodafone, 300, daysFromNow(-40), UserBill.STATUS_ACTIVE);
        Utils.putBoolean(app, "bills.duplicated", true);

        UserBillDetailsActivity activity = start(UserBillDetailsActivity.class, new Intent());
        View banner = activity.findViewById(R.id.bills_duplicated_msg_container);
        assertEquals(View.VISIBLE, banner.getVisibility());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_bill_details);
        BillDetailsAdapter adapter = (BillDetailsAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // the biller with the latest bill comes first, with that bill
        assertEquals(airtel.getId(), adapter.getItem(0).getId());
        assertEquals(499, adapter.getLatestBill(0).getTotalAmount(), 0.001);
        BillDetailsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(499),
                ((TextView) holder.itemView.findViewById(R.id.item_amount)).getText().toString());
        assertEquals("5 days to pay", ((TextView) holder.itemView.findViewById(R.id.bill_status_day_text)).getText().toString());

        activity.closeDuplicateBillMsg(banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(Utils.getBoolean(app, "bills.duplicated.hide", false));

        activity.reloadBills(banner);
        settle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void billersAreListedByTypeAndALongPressChangesTheType() throws Exception {
        UserBiller airtel = userBiller(AIRTEL, "Airtel", 4, "543210");
        bill(airtel, 499, daysFromNow(5), UserBill.STATUS_ACTIVE);
        userBiller(null, "Society maintenance", 12, "000777");

        UserBillSettingsActivity activity = start(UserBillSettingsActivity.class, new Intent());
        LinearLayout cards = (LinearLayout) activity.findViewById(R.id.bills_container);
        assertEquals(2, cards.getChildCount());
        View airtelRow = cards.getChildAt(0).findViewById(R.id.bill_item_container);
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(499),
                ((TextView) cards.getChildAt(0).findViewById(R.id.bill_due_amount_tv)).getText().toString());

        airtelRow.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals("com.branevex.activities.EditUserBillerActivity", edit.getComponent().getClassName());
        assertEquals(airtel.getId(), edit.getIntExtra("biller_id", -1));

        airtelRow.performLongClick();
        settle();
        GridView types = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bill_type_grid);
        // the biller's own types are offered: Airtel's mobile, datacard, landline and broadband
        assertEquals(4, types.getAdapter().getCount());
        pick(types, 5);
        assertEquals(5, DaoFactory.getUserBillerDao(cs).queryForId(airtel.getId()).getBillerTypeId());

        // a biller of the Others type moves to Landline too
        View otherRow = cards.getChildAt(1).findViewById(R.id.bill_item_container);
        otherRow.performLongClick();
        settle();
        pick((GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bill_type_grid), 5);
        UserBiller moved = DaoFactory.getUserBillerDao(cs).queryForEq("biller_name", "Society maintenance").get(0);
        assertEquals(5, moved.getBillerTypeId());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.bills_container)).getChildCount());
    }

    /** Takes the bill type of that id in the type picker and confirms. */
    private static void pick(GridView types, int typeId) {
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItemId(i) == typeId) {
                types.performItemClick(types.getAdapter().getView(i, null, types), i, typeId);
            }
        }
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
