package com.branevex.addtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.branevex.activities.AddCategoryActivity;
import com.branevex.activities.SelectCategoryActivity;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 6: picking a category; adding, editing and deleting a custom one. */
public class CategoryTest extends AddTxnTestBase {

    private Category freeSlot() throws Exception {
        Category slot = category("cat-custom-1", "", "other", "custom");
        slot.setOrderPriorityWeight(-1000);
        DaoFactory.getCategoryDao(cs).update(slot);
        return slot;
    }

    private Category reread(Category c) throws Exception {
        List<Category> found = DaoFactory.getCategoryDao(cs).queryForEq("categoryId", c.getCategoryId());
        return found.get(0);
    }

    @Test
    public void aCategoryPickedInTheGridIsHandedBack() throws Exception {
        SelectCategoryActivity activity = start(SelectCategoryActivity.class,
                new Intent().putExtra("cat_type", "expense").putExtra("source", "Test"));
        GridView grid = (GridView) activity.findViewById(R.id.dynamic_grid);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (food.getCategoryId().equals(((Category) grid.getAdapter().getItem(i)).getCategoryId())) {
                position = i;
            }
        }
        grid.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(food.getCategoryId(), shadowOf(activity).getResultIntent().getStringExtra("cat_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCustomCategoryIsAddedIntoAFreeSlotThenRenamed() throws Exception {
        Category slot = freeSlot();
        SelectCategoryActivity picker = start(SelectCategoryActivity.class, new Intent().putExtra("cat_type", "expense"));
        picker.addCategory(null);
        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(AddCategoryActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(slot.getCategoryId(), add.getStringExtra("cat_id"));

        AddCategoryActivity adder = start(AddCategoryActivity.class, add);
        ((EditText) adder.findViewById(R.id.category_name_et)).setText("Pets");
        call(adder, "onSaveMenuItemClicked");
        Category pets = reread(slot);
        assertEquals("Pets", pets.getName());
        assertEquals("expense", pets.getType());
        assertTrue(pets.isCustomized());
        assertTrue(pets.getOrderPriorityWeight() >= -1);
        assertEquals(slot.getCategoryId(), shadowOf(adder).getResultIntent().getStringExtra("cat_id"));

        AddCategoryActivity editor = start(AddCategoryActivity.class, new Intent()
                .putExtra("cat_type", "expense").putExtra("cat_id", slot.getCategoryId()).putExtra("is_edit", true));
        assertEquals("Pets", ((EditText) editor.findViewById(R.id.category_name_et)).getText().toString());
        ((EditText) editor.findViewById(R.id.category_name_et)).setText("Pet Care");
        call(editor, "onSaveMenuItemClicked");
        assertEquals("Pet Care", reread(slot).getName());
    }

    @Test
    public void aNameTakenByAnotherCategoryIsRefused() throws Exception {
        Category slot = freeSlot();
        AddCategoryActivity adder = start(AddCategoryActivity.class, new Intent()
                .putExtra("cat_type", "expense").putExtra("cat_id", slot.getCategoryId()));
        ((EditText) adder.findViewById(R.id.category_name_et)).setText("food");
        call(adder, "onSaveMenuItemClicked");
        assertEquals("A category named food already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(reread(slot).isCustomized());
    }

    @Test
    public void deletingACustomCategoryMovesItsTransactionsToUnknown() throws Exception {
        Category pets = category("cat-pets", "Pets", "expense", "custom");
        pets.setCustomized(true);
        DaoFactory.getCategoryDao(cs).update(pets);
        UserTransaction vet = stored("Vet", 800, pets.getCategoryId());

        SelectCategoryActivity picker = start(SelectCategoryActivity.class, new Intent().putExtra("cat_type", "expense"));
        call(picker, "deleteCategory", reread(pets));
        answerLatestDialog(android.content.DialogInterface.BUTTON_POSITIVE);

        assertEquals(unknown.getCategoryId(), DaoFactory.getUserTransactionDao(cs).queryForId(vet.getId()).getCategoryId());
        Category slot = reread(pets);
        assertEquals("other", slot.getType());
        assertEquals(-1000, slot.getOrderPriorityWeight());
        ListView list = (ListView) picker.findViewById(R.id.category_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            assertFalse(item instanceof Category && "cat-pets".equals(((Category) item).getCategoryId()));
        }
    }
}
