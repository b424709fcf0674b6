package com.branevex.addtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.IconFileManager;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Job 2: a picked document is kept with the transaction. */
public class AttachmentTest extends AddTxnTestBase {

    @Test
    public void aPickedDocumentIsCopiedAndKeptWithTheTransaction() throws Exception {
        File picked = new File(app.getCacheDir(), "electricity-bill.pdf");
        FileOutputStream out = new FileOutputStream(picked);
        out.write("%PDF-1.4 bill".getBytes("UTF-8"));
        out.close();

        AddNeoTransactionActivity activity = start(AddNeoTransactionActivity.class, new Intent().putExtra("aId", ACCOUNT));
        ((EditText) activity.findViewById(R.id.amountTextEdit)).setText("1200");
        result(activity, AddNeoTransactionActivity.REQUEST_CODE_ATTACHMENTS, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.attachment_container)).getChildCount());
        call(activity, "onSaveMenuItemClicked");

        UserTransaction t = DaoFactory.getUserTransactionDao(cs).queryForAll().get(0);
        assertEquals("electricity-bill.pdf", t.getAttachedBillPath());
        File kept = new File(new IconFileManager(app).getFolder("/attach_bills", false), "electricity-bill.pdf");
        assertTrue(kept.exists());
        assertEquals(picked.length(), kept.length());
    }

    @Test
    public void anUnsupportedFileIsNotAttached() throws Exception {
        File picked = new File(app.getCacheDir(), "notes.zip");
        new FileOutputStream(picked).close();
        AddNeoTransactionActivity activity = start(AddNeoTransactionActivity.class, new Intent().putExtra("aId", ACCOUNT));
        result(activity, AddNeoTransactionActivity.REQUEST_CODE_ATTACHMENTS, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.attachment_container)).getChildCount());
    }
}
