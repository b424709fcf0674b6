/*
 * Lets the user pick a category of one type (expense, income, transfer-in or transfer-out) and
 * returns its id to the caller as the "cat_id" extra with RESULT_OK. Categories are shown either
 * as a grid built from MasterDataCache on every resume or as a sectioned, searchable swipe list.
 * The list is filled in two steps: initializeData builds categoryList, mSections and
 * mSectionHints, then initializeView pushes them into the adapters, so the query must be set
 * before data is reloaded. Customized categories can also be added, edited or deleted from the
 * list, and the list-or-grid choice persists in the "category.view.type.list" preference.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.branevex.CategoryListAdapter;
import com.branevex.SectionHeaderAdapter;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.split.DeleteCategoryTask;
import com.branevex.utils.StringUtils;
import com.branevex.views.CategoryGridClickListener;
import com.branevex.views.CategoryGridConfig;
import com.branevex.views.CategoryGridRenderer;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;

public class SelectCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private SwipeMenuListView categoryListView;
	private List<Category> categoryList;
	private CategoryListAdapter categoryAdapter;
	/**
	 * Category type to show; read from the "cat_type" extra and "expense" when absent or empty.
	 */
	private String categoryType;
	/**
	 * Current search text; any non-empty value makes initializeView show the list instead of the
	 * grid and filters list rows by name.
	 */
	String query;
	private View categoryGridHolder;
	private DynamicGridView categoryGrid;
	CategoryGridRenderer gridRenderer;
	/**
	 * Grid configuration per category type key, rebuilt on every populateCategoryGrid call.
	 */
	private Map<String, CategoryGridConfig> gridCategoryTypeConfigMap;
	SectionHeaderAdapter<Category> categorySectionAdapter; 
	/**
	 * Section title mapped to the adapter row where its header sits, counting earlier header rows.
	 */
	private Map<String, Integer> mSections;
	/**
	 * Hint text keyed by section header row; only the "My Categories" header at row 0 gets one.
	 */
	private Map<Integer, String> mSectionHints;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_select_category);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViewComponents();
		setTitle("Select Category");
		handleIntent(getIntent());
	}
	
	private void handleIntent(Intent intent) {
		// A search intent only updates the query and search box; it leaves categoryType as it was.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			
			if (categorySearchView != null) {
				categorySearchView.setQuery(query, false);
				if (StringUtils.isNotEmpty(query)) {
					categorySearchView.setIconified(false);
				}
			}
		} else {
			// Reads getIntent() rather than the parameter, which is correct only because
			// onNewIntent calls setIntent before handleIntent.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				categoryType = extras.getString("cat_type");
			}

			if (StringUtils.isEmpty(categoryType)) {
				categoryType = "expense";
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Must come before handleIntent, which reads extras through getIntent().
		setIntent(intent);
		handleIntent(intent);
	}

	private void initViewComponents() {
		categoryGridHolder = findViewById(R.id.category_grid_holder);
		categoryGrid = (DynamicGridView) findViewById(R.id.dynamic_grid);
		categoryListView = (SwipeMenuListView) findViewById(R.id.category_list_view);
	}

	/**
	 * Builds the grid order: categories with a positive user priority weight first, in cache
	 * order, then customized ones, then the "default" bucket, then the "extra" bucket. For
	 * example, weights A=2, B=0 custom, C=0 default, D=0 extra gives A, B, C, D.
	 */
	private List<Category> getCategoryListForType(String categoryType) {
		List<Category> categoryList = MasterDataCache.getInstance(this).getCategoryListByType(categoryType);
		List<Category> orderedRecentCategoryList = new ArrayList<>();

		for (Category category : categoryList) {
			if (category.getUserOrderPriorityWeight() > 0) {
				orderedRecentCategoryList.add(category);
			}
		}

		List<Category> customList = new ArrayList<>();
		List<Category> defaultList = new ArrayList<>();
		List<Category> extraList = new ArrayList<>();

		for (Category category : categoryList) {
			// Skips already placed categories and hidden ones (order weight below -1); a
			// non-customized category in any bucket other than "default" or "extra" is left out
			// entirely.
			if (category.getUserOrderPriorityWeight() > 0 || category.getOrderPriorityWeight() < -1) continue;

			if (category.isCustomized()) {
				customList.add(category);
				continue;
			}

			if ("default".equalsIgnoreCase(category.getBucketName())) {
				defaultList.add(category);
			} else if ("extra".equalsIgnoreCase(category.getBucketName())) {
				extraList.add(category);
			}
		}

		orderedRecentCategoryList.addAll(customList);
		orderedRecentCategoryList.addAll(defaultList);
		orderedRecentCategoryList.addAll(extraList);

		return orderedRecentCategoryList;
	}

	/**
	 * Every grid config is read-only and non-draggable; all four types are loaded so the renderer
	 * can switch type without reloading, and it starts on categoryType.
	 */
	private void populateCategoryGrid() {
		CategoryGridConfig expenseTypeConfig = new CategoryGridConfig();
		expenseTypeConfig.categories = getCategoryListForType("expense");
		expenseTypeConfig.editable = false;
		expenseTypeConfig.draggable = false;
		
		CategoryGridConfig incomeTypeConfig = new CategoryGridConfig();
		incomeTypeConfig.categories = getCategoryListForType("income");
		incomeTypeConfig.editable = false;
		incomeTypeConfig.draggable = false;
		
		CategoryGridConfig transferInTypeConfig = new CategoryGridConfig();
		transferInTypeConfig.categories = getCategoryListForType("transfer-in");
		transferInTypeConfig.editable = false;
		transferInTypeConfig.draggable = false;
		
		CategoryGridConfig transferOutTypeConfig = new CategoryGridConfig();
		transferOutTypeConfig.categories = getCategoryListForType("transfer-out");
		transferOutTypeConfig.editable = false;
		transferOutTypeConfig.draggable = false;
		

		gridCategoryTypeConfigMap = new HashMap<String, CategoryGridConfig>();
		gridCategoryTypeConfigMap.put("expense", expenseTypeConfig);
		gridCategoryTypeConfigMap.put("income", incomeTypeConfig);
		gridCategoryTypeConfigMap.put("transfer-in", transferInTypeConfig);
		gridCategoryTypeConfigMap.put("transfer-out", transferOutTypeConfig);

		gridRenderer = new CategoryGridRenderer(this, categoryGrid, gridCategoryTypeConfigMap); 
		gridRenderer.setCategoryType(categoryType);
		gridRenderer.render();

		// The listener is set after render, so it is in place before the user can tap a cell.
		gridRenderer.setOnCategoryClickListener(new CategoryGridClickListener() {
			
			@Override
			public void onClick() {
				Category updatedCategory = gridRenderer.getSelectedCategory();

				Bundle b = new Bundle();
				b.putString("source", getIntent().getStringExtra("source"));
				b.putString("Action", "Done");
				b.putString("View Type", "Grid");
				logEvent("Select Category", b);

				Intent returnIntent = new Intent();
				// The caller receives only the id; the "source" extra it passed in is echoed into
				// the analytics event.
				returnIntent.putExtra("cat_id", updatedCategory.getCategoryId());

				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	/**
	 * Converts density-independent pixels to pixels for the current screen, truncating; on a
	 * density of 2.0, 80 dp becomes 160 px.
	 */
	final int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public String getScreenName() {
		return "Select Category";
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}

	@Override
	public boolean isHomeEnabled() {
		return false;
	}

	@Override
	protected boolean showCategorySearch() {
		return true;
	}
	
	@Override
	protected boolean showCategoryTypeView() {
		return true;
	}
	
	

	@Override
	protected void initializeData() {
		// Without a connection, the previous list and sections are kept as they were.
		if (getConnection() != null) {
			categoryList = new ArrayList<>();
			mSections = new HashMap<>();
			mSectionHints = new HashMap<>();

			// With no category type, this returns with the empty list and sections created just
			// above.
			if (!StringUtils.isNotEmpty(categoryType)) return;
			
			List<Category> tempList = MasterDataCache.getInstance(this).getCategoryListByType(
					categoryType);

			// Sorting by name first keeps both sections alphabetical, since the loop below
			// preserves this order.
			Collections.sort(tempList, new Comparator<Category>() {
				@Override
				public int compare(Category c1, Category c2) {
					return (c1.getName().compareTo(c2.getName()));
				}
			});

			if (tempList == null || tempList.isEmpty()) return;

			List<Category> myList = new ArrayList<>();
			List<Category> allList = new ArrayList<>();
			for (Category category : tempList) {
				// Order weight below -1 marks a category hidden from both grid and list.
				if (category.getOrderPriorityWeight() < -1) {
					continue;
				}
				if (category.isCustomized()) {
					// The search filter is a case-insensitive substring match on the name; a
					// non-matching category is skipped without falling through to the
					// unconditional add.
					if (!StringUtils.isEmpty(query)) {
						if (category.getName().toLowerCase().contains(query.toLowerCase())) {
							myList.add(category);
						}
						continue;
					}
					myList.add(category);
					
				} else {
					if (!StringUtils.isEmpty(query)) {
						if (category.getName().toLowerCase().contains(query.toLowerCase())) {
							allList.add(category);
						}
						continue;
					}
					allList.add(category);
				}
			}

			// If there are no customized matches, "All Categories" starts at row 0.
			int mySection = 0;
			int allSection = mySection;

			if (!myList.isEmpty()) {
				mSections.put("My Categories", 0);
				// This hint is keyed by header row 0, the position where "My Categories" always
				// sits when present.
				mSectionHints.put(0, getResources().getString(R.string.hint_my_categories_list));
				categoryList.addAll(myList);
				// the "My Categories" header occupies one row before its items
				allSection = 1 + mySection + myList.size();
			}

			if (!allList.isEmpty()) {
				// Example: three customized matches put "My Categories" at 0, its items at rows 1
				// to 3, and "All Categories" at row 4.
				mSections.put("All Categories", allSection);
				categoryList.addAll(allList);
			}
		}
	}

	@Override
	public void initializeView() {
		// Creates the same two swipe buttons, Edit then Delete, for every row; onMenuItemClick
		// relies on this order for its index.
		final SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(
						getApplicationContext());
				item.setBackground(getResources().getDrawable(
						R.drawable.component_selectable_no_border));
				item.setWidth(dp2px(80));
				item.setTitleSize(12);
				item.setTitle("Edit");
				item.setTitleColor(Color.DKGRAY);
				item.setIcon(R.drawable.ic_action_edit);
				menu.addMenuItem(item);

				SwipeMenuItem item2 = new SwipeMenuItem(
						getApplicationContext());
				item2.setBackground(getResources().getDrawable(
						R.drawable.component_selectable_no_border));
				item2.setWidth(dp2px(80));
				item2.setTitleSize(12);
				item2.setTitle("Delete");
				item2.setTitleColor(Color.DKGRAY);
				item2.setIcon(R.drawable.ic_action_discard);
				menu.addMenuItem(item2);
			}
		};
		
		final SwipeMenuListView.OnMenuItemClickListener menuListener = new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position is looked up in the section adapter, so header rows are counted the
				// same way as in mSections.
				Category category = (Category) categorySectionAdapter.getItem(position);
				switch (index) {
				case 0:
					editCategory(category);
					break;
				case 1:
					deleteCategory(category);
					break;
				}
				return false;
			}
		};

		// Copies the sections so the adapter receives its own map, not mSections, which
		// initializeData replaces.
		Map<String, Integer> sections = new HashMap<>();

		if (mSections != null && mSections.size() > 0) {
			for (String key : mSections.keySet()) {
				sections.put(key, mSections.get(key));
			}
		}

		List<Category> categories = new ArrayList<>();

		if (categoryList != null && categoryList.size() > 0) {
			categories.addAll(categoryList);
		}

		// After the first pass the adapters exist, so only the data, sections and query are
		// swapped in; listeners and the menu creator are attached once, in the else branch.
		if (categoryAdapter != null && categorySectionAdapter != null) {
			categorySectionAdapter.setSections(sections, mSectionHints);
			categoryAdapter.setCategories(categories, query);
			categorySectionAdapter.notifyDataSetChanged();
		} else {
			categoryAdapter = new CategoryListAdapter(this, categories);
			categorySectionAdapter = new SectionHeaderAdapter<>(this, categoryAdapter, R.layout.category_header_item, R.id.category_head_tv, sections, R.id.hint, mSectionHints);
			categoryListView.setAdapter(categorySectionAdapter);
			categorySectionAdapter.notifyDataSetChanged();
			categoryListView.setOnItemClickListener(this);
			categoryListView.setOnItemLongClickListener(this);
			categoryListView.setMenuCreator(creator);
			categoryListView.setOnMenuItemClickListener(menuListener);
		}
		
		boolean showList = Utils.getBoolean(SelectCategoryActivity.this, "category.view.type.list", false);
		// A non-empty query always forces the list, because the grid is not filtered by search.
		if (StringUtils.isNotEmpty(query) || showList) {
			categoryGridHolder.setVisibility(View.GONE);
			categoryListView.setVisibility(View.VISIBLE);
		} else {
			categoryGridHolder.setVisibility(View.VISIBLE);
			categoryListView.setVisibility(View.GONE);
		}	
	}
	
	@Override
	protected boolean onCategoryTypeViewItemClicked() {
		// Toggles between list and grid; the stored flag describes the mode being left, and the
		// icon set here shows the mode the user can switch to next.
		boolean showList = Utils.getBoolean(SelectCategoryActivity.this, "category.view.type.list", false);
		if (showList) {
			logEvent("Touch Toolbar Category View Grid");
			categoryViewTypeItem.setIcon(R.drawable.ic_view_list_light);
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(categorySearchView.getWindowToken(), 0);
			
			// Submitting an empty query fires onQueryTextSubmit, which reloads data;
			// initializeView then picks the visible view from the query and the stored flag.
			if (StringUtils.isNotEmpty(query)) {
				query  = "";
				categorySearchView.setQuery(query, true);
			} else {
				categoryGridHolder.setVisibility(View.VISIBLE);
				categoryListView.setVisibility(View.GONE);
			}
		} else {
			logEvent("Touch Toolbar Category View List");
			categoryGridHolder.setVisibility(View.GONE);
			categoryListView.setVisibility(View.VISIBLE);
			categoryViewTypeItem.setIcon(R.drawable.ic_view_grid_light);
		}
		// The preference is flipped last so the checks above see the mode being left.
		Utils.putBoolean(SelectCategoryActivity.this, "category.view.type.list", !showList);
		
		return true;
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);

        if (categorySearchView != null) {
        	// Restores a query that came from a search intent before the menu, and its search
        	// view, existed.
        	categorySearchView.setQuery(query, false);
        	categorySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String submittedText) {
					// Submitted text is stored untrimmed, while typed text is trimmed below.
					query = submittedText;
					SelectCategoryActivity.this.initializeDataAsync();
					return true;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					// Every keystroke reloads data; returning false leaves the search view to
					// handle the change as well.
					query = StringUtils.isNotEmpty(newText) ? newText.trim() : "";
					
					SelectCategoryActivity.this.initializeDataAsync();
					return false;
				}
			});
        }

        return ret;
    }

	/**
	 * A free custom slot is a category in the "custom" bucket whose type is "other"; the first one
	 * found is handed to AddCategoryActivity to be filled in. With none left, a dialog asks the
	 * user to delete one.
	 */
	public void addCategory(View view) {
		String categoryId = null;
		for (Category c : MasterDataCache.getInstance(this)
				.getCategoriesByBucket("custom")) {
			if ("other".equalsIgnoreCase(c
					.getType())) {
				categoryId = c.getCategoryId();
				break;
			}
		}

		if (StringUtils.isNotEmpty(categoryId)) {
			Intent intent = new Intent(context,
					AddCategoryActivity.class);
			intent.putExtra("cat_type", categoryType);
			intent.putExtra("cat_id", categoryId);
			// Request code 1000 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1000);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("All Custom Slots Used");
			builder.setMessage("You have reached the maximum capacity. Please delete an existing custom category to free a slot and create a new one.");

			builder.setPositiveButton("Proceed",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();

					Bundle b = new Bundle();
					b.putString("Action", "Show");
					logEvent("Delete Category On Full Slots", b);
				}
			});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					logEventCancelled("Delete Category On Full Slots");
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	final void editCategory(Category category) {
		// Only customized categories can be edited; others are ignored without feedback.
		if (category == null || !category.isCustomized()) return;

		Intent intent = new Intent(context, AddCategoryActivity.class);
		intent.putExtra("cat_type", category.getType());
		intent.putExtra("cat_id", category.getCategoryId());
		intent.putExtra("is_edit", true);
		// Request code 1001 is not handled in onActivityResult; changes reach the grid through
		// populateCategoryGrid in onResume.
		startActivityForResult(intent, 1001);
	}

	final void deleteCategory(final Category category) {
		// Only customized categories can be deleted; the dialog cannot be dismissed by tapping
		// outside, so a button must be chosen.
		if (category == null  || !category.isCustomized()) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Delete Category");
		builder.setCancelable(false);
		builder.setMessage(Html
				.fromHtml("Delete category <b>"
						+ category.getName()
						+ "</b>?<br/>All transactions of this category will be re-categorized as <b>UNKNOWN</b>."
						+ "<br/>This action cannot be <b>UNDONE</b>."));
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				logEventCancelled("Delete Category");
			}
		});

		builder.setPositiveButton("Delete",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();

				// The delete runs in DeleteCategoryTask, and the event is logged as done right
				// after it starts.
				DeleteCategoryTask task = new DeleteCategoryTask(
						SelectCategoryActivity.this, category);
				task.execute();

				Bundle b = new Bundle();
				b.putString("Action", "Done");
				logEvent("Delete Category", b);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the grid here picks up categories added, edited or deleted while another
		// activity was in front.
		populateCategoryGrid();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads through the parent's adapter, the section adapter, so header rows are included in
		// the position count.
		Category category = (Category) parent.getAdapter().getItem(position);

		Bundle b = new Bundle();
		b.putString("source", getIntent().getStringExtra("source"));
		b.putString("Action", "Done");
		b.putString("View Type", "List");
		logEvent("Select Category", b);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("cat_id", category.getCategoryId());

		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Category category = (Category) parent.getAdapter().getItem(position);
		// Returning true consumes the long press only for customized categories, which have swipe
		// actions; for the rest it stays unconsumed.
		if (category.isCustomized()) {
			Toast.makeText(getApplicationContext(),
					"Swipe left to edit/delete", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 1000:
			switch (resultCode) {
			// A category created in AddCategoryActivity is passed straight back to this activity's
			// caller as the selection, reusing that activity's result intent.
			case Activity.RESULT_OK:
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The event is logged after super, which finishes the activity without setting a result.
		super.onBackPressed();
		
		Bundle b = new Bundle();
		b.putString("source", getIntent().getStringExtra("source"));
		b.putString("Action", "Cancelled");
		logEvent("Select Category", b);
	}
}
