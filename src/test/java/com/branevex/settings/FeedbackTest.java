package com.branevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branevex.activities.SendFeedbackActivity;
import com.branevex.db.model.UserFeedback;
import com.branevex.sync.SyncUtils;
import com.branevex.whizlib.R;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import java.util.List;

/**
 * Job 2: feedback (type, text, stars) is stored and the next sync sends it; with neither text nor
 * stars it can't be sent.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest extends SettingsTestBase {

    @Test
    public void feedbackIsStoredAndTheNextSyncSendsIt() throws Exception {
        // the drawer's Feedback entry saves the screen the user was on and opens the feedback screen
        PlainScreen from = start(PlainScreen.class);
        ListView drawer = (ListView) from.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            TextView title = (TextView) row.findViewById(R.id.menu_item_text);
            if (title != null && "Feedback".equals(title.getText().toString())) {
                drawer.performItemClick(row, i, drawer.getAdapter().getItemId(i));
            }
        }
        SendFeedbackActivity screen = launch(SendFeedbackActivity.class, shadowOf(from).getNextStartedActivity()).get();
        ImageView shot = (ImageView) screen.findViewById(R.id.feedback_screen_image);
        assertEquals(View.VISIBLE, shot.getVisibility());
        assertEquals(640, ((BitmapDrawable) shot.getDrawable()).getBitmap().getWidth());
        Button send = (Button) screen.findViewById(R.id.feedback_send_btn);
        EditText text = (EditText) screen.findViewById(R.id.feedback_text);
        assertFalse(send.isEnabled());
        text.setText("The bill reminder came a day late");
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());

        ((RadioButton) screen.findViewById(R.id.feedback_type_bug)).setChecked(true);
        text.setText("The bill reminder came a day late");
        ((RatingBar) screen.findViewById(R.id.feedback_rating)).setRating(3f);
        send.performClick();
        settle();

        assertEquals(screen.getString(R.string.feedback_thank_you), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        List<UserFeedback> stored = DaoFactory.getUserFeedbackDao(cs).queryForAll();
        assertEquals(1, stored.size());
        assertEquals("bug", stored.get(0).getFeedbackType());
        assertEquals(3f, stored.get(0).getStarRating(), 0.01);
        assertFalse(stored.get(0).isSynced());

        runSync();
        List<JsonObject> sent = server.records(user.getId(), "feedbacks");
        assertEquals(1, sent.size());
        assertEquals("The bill reminder came a day late", sent.get(0).get("feedbackComments").getAsString());
        assertEquals("bug", sent.get(0).get("feedbackType").getAsString());
        assertTrue(DaoFactory.getUserFeedbackDao(cs).queryForAll().get(0).isSynced());
    }

    @Test
    public void fromTheNoDataFlowTheFeedbackIsOtherAndLeadsBackHome() {
        Intent intent = new Intent(app, SendFeedbackActivity.class).putExtra("PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED", true);
        SendFeedbackActivity screen = launch(SendFeedbackActivity.class, intent).get();
        assertEquals(View.GONE, screen.findViewById(R.id.feedback_screen_image).getVisibility());
        assertTrue(((RadioButton) screen.findViewById(R.id.feedback_type_other)).isChecked());
        ((EditText) screen.findViewById(R.id.feedback_text)).setText("My bank is Saraswat Bank");
        screen.findViewById(R.id.feedback_send_btn).performClick();
        settle();
        Intent home = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("com.branevex.activities.SummaryActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST", false));
    }

    /** One run of the app's sync adapter, as the sync framework starts it. */
    private void runSync() throws Exception {
        Constructor<?> ctor = Class.forName("com.branevex.sync.SyncAdapter").getConstructor(Context.class, boolean.class);
        ctor.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) ctor.newInstance(app, true);
        adapter.onPerformSync(new Account("sync", "test"), new Bundle(), SyncUtils.CONTENT_AUTHORITY, null, new SyncResult());
    }
}
