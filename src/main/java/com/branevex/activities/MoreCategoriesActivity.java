/*
 * Shows a grid of one category type so the user can pick a category to return to the caller, add a
 * new custom category or edit or delete a custom one. onCreate reads the intent extras and wires
 * the views. initializeData builds finalCategoryList, and initializeView swaps the loading
 * placeholder for a grid built from that list, so the grid is empty unless initializeData has run
 * first. Grid taps set selectedCategory, which the edit, delete and save handlers all require.
 * Delete runs in DeleteCategoryAsyncTask: it moves the category's transactions to the default
 * category, blanks the record back into a free "other" slot and removes its icon files.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.adapters.CategoryGridAdapter;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MoreCategoriesActivity extends BaseActivity {
	
	/**
	 * Category type read from the "cat_type" extra; it filters the cache and is passed on to
	 * AddCategoryActivity.
	 */
	String CATEGORY_TYPE;
	/**
	 * Optional id from the "no_display_cat" extra; that category is left out of the grid.
	 */
	private String noDisplayCatId;
	/**
	 * Caller tag from the "source" extra, only echoed into analytics events.
	 */
	private String source;
	/**
	 * Set by grid taps; null means nothing is selected, which the edit, delete and save handlers
	 * reject with a toast, and a successful delete sets it back to null.
	 */
	Category selectedCategory;
	GridView categoryGrid;
	CategoryGridAdapter categoryGridViewAdapter;
	private ArrayList<Category> finalCategoryList;
	View selectedView;
	/**
	 * Created by the delete task and set to null in onDestroy; the task's onPostExecute treats
	 * null as the screen being gone.
	 */
	ProgressDialog progressDialog;
	private View initContainer,mainContainer,addCategoryBtn;
	/**
	 * Request code for adding a category; editing uses the literal 1001, and onActivityResult
	 * tells them apart.
	 */
	public static final int ADD_TO_CATEGORY_LIST=1000;
	
	@Override
	public String getScreenName() {
		return "More Categories";
	}
	
	@Override
	protected void initializeData() {

		// The cache list holds every category of this type; the loop below keeps only those still
		// offered here.
		List<Category> api_categories = MasterDataCache.getInstance(this).getCategoryListByType(CATEGORY_TYPE);
		List<Category> defaultCategoryBucket = new ArrayList<Category>();
		List<Category> extracategoryBucket = new ArrayList<Category>();
		List<Category> customCategoryBucket = new ArrayList<Category>();
		
		for (Category cat : api_categories){
			// Skipped: the excluded id, any category with a positive user weight, and any with
			// order weight below -1. A deleted category gets weight -1000, so a freed slot never
			// shows up here.
			if((StringUtils.isNotEmpty(noDisplayCatId) && cat.getCategoryId().equalsIgnoreCase(noDisplayCatId)) 
					|| cat.getUserOrderPriorityWeight() > 0 ||
					cat.getOrderPriorityWeight() < -1) continue;
			
			
			// Customized categories are checked first whatever their bucket. Non-custom ones in
			// buckets other than "default" and "extra" are dropped.
			if(cat.isCustomized())
				customCategoryBucket.add(cat);
			else if("default".equalsIgnoreCase(cat.getBucketName())){
				defaultCategoryBucket.add(cat);
			}
			else if("extra".equalsIgnoreCase(cat.getBucketName())){
				extracategoryBucket.add(cat);
			}
		}

		// The list is reused rather than replaced because clearCache sets it to null.
		if(finalCategoryList == null){
			finalCategoryList = new ArrayList<Category>();
		}
		else{
			finalCategoryList.clear();
		}

		// Grid order is custom first, then default, then extra.
		finalCategoryList.addAll(customCategoryBucket);
		finalCategoryList.addAll(defaultCategoryBucket);
		finalCategoryList.addAll(extracategoryBucket);	
	}
	
	
	@Override
	protected void clearCache() {
		super.clearCache();
		// populateCategoryGrid treats a null list as empty.
		finalCategoryList = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		CATEGORY_TYPE = bundle.getString("cat_type");
		noDisplayCatId = getIntent().getStringExtra("no_display_cat");
		source = bundle.getString("source");
		
		setUpViewComponents();
	}
	
	private void setUpViewComponents() {
		
		setTitle("More Categories");
		
		initContainer = findViewById(R.id.init_container);
		mainContainer = findViewById(R.id.main_container);
		
		categoryGrid = (GridView) findViewById(R.id.category_grid);
		addCategoryBtn = findViewById(R.id.add_category_button);
		
		initContainer.setVisibility(View.VISIBLE);
		mainContainer.setVisibility(View.GONE);
		
		// Column count comes from a stored preference and falls back to the device default.
		int colsNumber = Utils.getInt(context, "DynamicCategoryGridRenderer_cols_number", Utils.getDefaultColumnCount(context));
		categoryGrid.setNumColumns(colsNumber);
		
		addCategoryBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				String otherCatId = null;
				// A free custom slot is the first custom-bucket category whose type is "other".
				// The delete task turns a category back into type "other", so deleting frees a
				// slot.
				List<Category> categoryCustomList = MasterDataCache.getInstance(MoreCategoriesActivity.this).getCategoriesByBucket("custom");
				for(Category cat : categoryCustomList) {
					if("other".equalsIgnoreCase(cat.getType())) {
						otherCatId = cat.getCategoryId();
						break;
					}
				}
				if(StringUtils.isNotEmpty(otherCatId)){
					Intent intent = new Intent(MoreCategoriesActivity.this.context,AddCategoryActivity.class);
					intent.putExtra("cat_type", CATEGORY_TYPE);
					intent.putExtra("cat_id", otherCatId);
					// The result comes back in onActivityResult under ADD_TO_CATEGORY_LIST.
					startActivityForResult(intent,ADD_TO_CATEGORY_LIST);
				} else {
					// all the slots are full
					AlertDialog.Builder builder = new AlertDialog.Builder(MoreCategoriesActivity.this);
					builder.setTitle("All Custom Slots Used");
					builder.setMessage("You have reached the maximum capacity. Please delete an existing custom category to free a slot and create a new one.");
					// Both buttons only log and close the dialog; nothing is deleted from here.
					builder.setPositiveButton("Proceed",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface listener, int which) {
							listener.dismiss();
							Bundle bundle = new Bundle();
							bundle.putString("Action", "Show");
							logEvent("Delete Category On Full Slots", bundle);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface listener, int which) {
							listener.dismiss();
							logEventCancelled("Delete Category On Full Slots");
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
		
	}
	
	/**
	 * Edit and delete follow the flag (true only for customized categories), while save is always
	 * enabled once something is selected.
	 */
	final void showActionButtonContainer(boolean edit) {
		setDeleteEnabled(edit);
		setEditEnabled(edit);
		setSaveEnabled(true);
	}

	private void populateCategoryGrid() {
		// The adapter gets a copy, not finalCategoryList itself.
		List<Category> tempCategoryList = new ArrayList<Category>();
		
		if(finalCategoryList != null)
			tempCategoryList.addAll(finalCategoryList);
		
		categoryGridViewAdapter = new CategoryGridAdapter(this,tempCategoryList);
		
		categoryGrid.setAdapter(categoryGridViewAdapter);


		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item comes from the adapter rather than finalCategoryList, because the
				// delete task removes items from the adapter.
				Category category = (Category) categoryGridViewAdapter.getItem(position);
				selectedCategory = category;

				if(selectedCategory.isCustomized())
					showActionButtonContainer(true);
				else
					showActionButtonContainer(false);


				//deselect previous
				if(selectedView != null)
					selectedView.setBackgroundColor(Color.TRANSPARENT);

				//mark as selected
				selectedView = view;
				selectedView.setBackgroundColor(Color.parseColor("#D8D8D8"));
				categoryGridViewAdapter.setSelectedPosition(position);
			}
		});
	}

	@Override
	public void initializeView() {

		initContainer.setVisibility(View.GONE);
		mainContainer.setVisibility(View.VISIBLE);
		populateCategoryGrid();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.more_categories_view);
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}
	
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	switch (requestCode) {
	  // After a successful add, the cache is reloaded and the child's own result intent, which
	  // carries "cat_id", is passed straight back to this screen's caller before finishing.
	  case ADD_TO_CATEGORY_LIST :	if(resultCode == RESULT_OK){
  			MasterDataCache.getInstance(MoreCategoriesActivity.this).reload();
  			Intent imtent = new Intent();
  			imtent.putExtra("cat_id", data.getStringExtra("cat_id"));
  			setResult(RESULT_OK,data);
  			finish();
		}
  		break;
	  // After an edit, only the cache is reloaded; this screen stays open and the grid is not
	  // rebuilt here.
	  case 1001 : if(resultCode == RESULT_OK){
  			MasterDataCache.getInstance(MoreCategoriesActivity.this).reload();
  			break;
  		}
	}
  }

	@Override
	public void onBackPressed() {
		// Leaving with back is logged as a cancel together with the caller tag.
		Bundle params = new Bundle();
		params.putString("Action","Cancelled");
		params.putString("source",source);
		logEvent("More Categories", params);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Nulling the dialog here is the signal the delete task checks before touching views.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		super.onDestroy();
	}
	
	@Override
	protected boolean onEditMenuItemClicked() {
		if(selectedCategory == null)
			Toast.makeText(this, "Please select a category", Toast.LENGTH_SHORT).show();
		else {
			Intent intent = new Intent(context,AddCategoryActivity.class);
			intent.putExtra("cat_type", CATEGORY_TYPE);
			intent.putExtra("cat_id",selectedCategory.getCategoryId());
			intent.putExtra("is_edit",true);
			// The edit result is handled by the 1001 branch of onActivityResult.
			startActivityForResult(intent,1001);
		}
		return true;
	}
	
	@Override
	protected boolean onDeleteMenuItemClicked() {
		if(selectedCategory == null)
			Toast.makeText(this, "Please select a category", Toast.LENGTH_SHORT).show();
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Delete Category");
			builder.setCancelable(false);
			StringBuilder messageBuilder = new StringBuilder();
			// The category name is shown in bold; the dialog cannot be dismissed outside its
			// buttons because it is not cancelable.
			messageBuilder.append("Delete category <b>").append(selectedCategory.getName()).append("</b> ?")
			.append(" \nAll transactions of this category will be re-categorized as <b>UNKNOWN</b>. \nThis action cannot be <b>UNDONE</b>.");

			builder.setMessage(Html.fromHtml(messageBuilder.toString()));
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					logEventCancelled("Delete Category");
				}
			});
			builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// The task reads selectedCategory from the activity itself instead of taking
					// it as an argument.
					DeleteCategoryAsyncTask task = new DeleteCategoryAsyncTask(MoreCategoriesActivity.this);
					task.execute();
					
					Bundle bundle = new Bundle();
					bundle.putString("Action", "Done");

					logEvent("Delete Category", bundle);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}
	
	@Override
	protected boolean onSaveMenuItemClicked() {
		if(selectedCategory == null)
			Toast.makeText(this, "Please select a category", Toast.LENGTH_SHORT).show();
		else{
			// Returns the chosen id as "cat_id". The code after finish() still runs, so the event
			// is logged after the result is set.
			Intent intent = new Intent();
			intent.putExtra("cat_id", selectedCategory.getCategoryId());
			setResult(RESULT_OK, intent);
			finish();
			Bundle params = new Bundle();
			params.putString("Action","Use");
			params.putString("source", source);
			params.putString("bucket", selectedCategory.getBucketName());
			logEvent("More Categories", params);
		}
		return true;
	}
	
	/**
	 * Static nested task that reaches the activity only through the explicit reference it holds.
	 */
	static class DeleteCategoryAsyncTask extends AsyncTask<Void, Void, Integer> {
		
		final MoreCategoriesActivity activity;
		
		DeleteCategoryAsyncTask( MoreCategoriesActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activity.selectedView != null)
				activity.selectedView.setBackgroundColor(Color.TRANSPARENT);
			
			// The cell is removed from the grid before the work starts, but only when the
			// category's type matches the screen's type.
			if(activity.selectedCategory.getType().equalsIgnoreCase(activity.CATEGORY_TYPE))
				activity.categoryGridViewAdapter.removeCategory(activity.selectedCategory);
			
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setTitle("Deleting Category");
			activity.progressDialog.setIndeterminate(true);
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				final UserTransactionDao dao = DaoFactory.getUserTransactionDao(activity.getConnection());
				// All transactions of the category are reassigned to the cache's default category
				// inside one callBatchTasks call.
				dao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						List<UserTransaction> userTransactions  = dao.getTxnByCategory(activity.selectedCategory.getCategoryId(), null, null);
						String unknownCatId = MasterDataCache.getInstance(activity).getDefaultCategory().getCategoryId();
						for(UserTransaction userTxn : userTransactions) {
							userTxn.setCategoryId(unknownCatId);
							dao.update(userTxn);
						}
						return null;
					}
				});
				
				// keep the icon name, it is cleared below
				String iconFileName = activity.selectedCategory.getIconFileName();
				// These fields turn the record into an empty "other" slot: the add button can
				// reuse it, and the -1000 weight keeps it out of initializeData.
				activity.selectedCategory.setType("other");
				activity.selectedCategory.setName("");
				activity.selectedCategory.setCustomized(false);
				activity.selectedCategory.setIconFileName("");
				activity.selectedCategory.setColor("");
				activity.selectedCategory.setOrderPriorityWeight(-1000);
				activity.selectedCategory.setUserOrderPriorityWeight(-1);
				
				DaoFactory.getCategoryDao(activity.getConnection()).createOrUpdate(activity.selectedCategory);

				IconFileManager iconMgr = new IconFileManager(activity);
				// The small and the large icon are stored under two prefixes, so both are removed.
				iconMgr.deleteIcon("icon_cat_" + iconFileName);
				iconMgr.deleteIcon("icon_lg_cat_" + iconFileName);

				// The cache is reloaded so later slot lookups and list builds see the reset
				// record.
				MasterDataCache.getInstance(activity).reload();
				DaoFactory.getCloudFileDao(activity.getConnection()).deleteByOriginId(activity.selectedCategory.getCategoryId());

				activity.selectedView = null;
				activity.selectedCategory = null;
			} catch (Exception e) {
				// Any exception gives 0, which onPostExecute reports as a failure toast.
				return 0;
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// onDestroy clears the dialog, so a null dialog means the screen is gone.
			if(activity.progressDialog == null)
				return;
			if(activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
			
			// The first else belongs to the inner if. The outer else runs when the selection was
			// cleared, as on success: it disables every action and clears the highlight of each
			// visible cell, casting each one to LinearLayout.
			if(activity.selectedCategory != null)
			if(activity.selectedCategory.isCustomized())
				activity.showActionButtonContainer(true);
			else
				activity.showActionButtonContainer(false);
			else{
				activity.showActionButtonContainer(false);
				activity.setSaveEnabled(false);
				for(int i=0;i<activity.categoryGrid.getChildCount();i++)
					((LinearLayout) activity.categoryGrid.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);
			}
			
			// Only 1 and 0 are ever returned, and each has its own toast.
			if(result == 1) {
				Toast.makeText(activity, "Category Deleted Successfully.", Toast.LENGTH_LONG).show();
			} else if(result == 0) {
				Toast.makeText(activity, "Unable to delete category. Please try again after sometime.", Toast.LENGTH_LONG).show();
			}
			
		}	
	}
}
