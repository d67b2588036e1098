/*
 * Shows a paged list of expenses from a server, grouped under date headers and filtered by search
 * text, category and a date range. A RetrieveFeedTask runs getExpensesFromServer off the main
 * thread and stores page numbers and totals in fields. It then hands the rows to UpdateUI, which
 * inserts header rows and adds a scroll listener that asks for the next page. The isFlag field
 * marks a fetch in progress; getExpenseFromPageOne and the scroll listener start a fetch only
 * while it is false. Changing a filter clears expenseList, dateSet and adapter, then fetches page
 * one again; the download action sends the same filters to DownloadService.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.CategoryFilterAdapter;
import com.cyrovia.cyrovia.Adapter.ExpenseRecyclerAdapter;
import com.cyrovia.cyrovia.NewsPaper.AddExpenseActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ExpenseIndex.ExpenseIndexResponse;
import com.cyrovia.cyrovia.model.ExpenseIndex.ExpenseServer;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnDelete so the adapter can send delete requests into the same confirmation dialog
 * that a long press opens.
 */
public class ExpenseActivity extends AppCompatActivity implements ExpenseRecyclerAdapter.OnDelete {
	private static final String TAG = "ExpenseFragment";

	/**
	 * Holds 0 before the first response, then the server's current page; the next request always
	 * asks for this value plus one.
	 */
	private int currentpageNumber = 0;
	/**
	 * Set from each response and compared with currentpageNumber by the scroll listener to decide
	 * whether more pages exist.
	 */
	private int lastpageNumber;
	/**
	 * True from onPreExecute until the page is shown; false by default, so the first load in
	 * onCreate runs.
	 */
	private boolean isFlag ;
	/**
	 * The default range runs from the first day of the current month to today; both ends are sent
	 * as from_date and to_date.
	 */
	private DateGeneral fromDate = new DateGeneral().setFirstDayOfMonth();
	private DateGeneral toDate = new DateGeneral();
	/**
	 * Written by the background task and read in onPostExecute; getExpenseFromPageOne resets both
	 * to zero before a fresh fetch.
	 */
	private Double totalAmount = 0.0, rangeAmount = 0.0;

	private ListView lvexpense;
	private RecyclerView filterList;
	private ExpenseRecyclerAdapter adapter;
	private CategoryFilterAdapter categoryFilterAdapter;
	private TextView tvmonthlyexpense;
	private TextView tvtotalexpense;
	private TextView tv_range_total;
	private TextView tv_download;
	private ProgressDialog pd;

	/**
	 * Kept as a string rather than null because it is sent as the search parameter and written
	 * back into the SearchView.
	 */
	private String SearchExpense = "";
	/**
	 * Empty when "All" is chosen or the selected category is tapped again.
	 */
	private String categorySearch = "";

	/**
	 * The adapter is given this same list instance, with header rows and expense rows interleaved,
	 * so clearing it empties what the list shows.
	 */
	private final List<ExpenseServer> expenseList = new ArrayList<>();
	/**
	 * UI-formatted dates that already have a header row; it must be cleared along with
	 * expenseList, or a reloaded list would lack headers.
	 */
	private final Set<String> dateSet = new HashSet<>();
	public static final int COLUMN_DATE = 5;
	/**
	 * Holds an "All" entry followed by the server's categories; emptying it makes the next
	 * response rebuild the filter strip.
	 */
	private final List<ExpenseIndexResponse.Data> cateoryList = new ArrayList<>();
	/**
	 * Hides the soft keyboard using the window token of the given view.
	 */
	private static void hideKeyboardFrom(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_youtube) {

			Utility.onYoutubeClick(this);
		} else if (item.getItemId() == R.id.action_filterE) {
			filterExpenseDialog();
		} else if (item.getItemId() == R.id.action_notificationBell){
			Intent intent = new Intent(ExpenseActivity.this, ShopNotificationActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so the query is restored from SearchExpense and the
		// view expanded when it holds text. Any exception is logged and the menu is still shown.
		try {
			MenuItem item = menu.findItem(R.id.action_youtube);
			item.setVisible(SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleNewspaper());

			MenuItem searchItem = menu.findItem(R.id.action_searchE);
			MenuItem actionFilter = menu.findItem(R.id.action_filterE);
			SearchView searchView = (SearchView) searchItem.getActionView();
			Utility.setCount(SharedPreferencesManager.getNotificationCount()+"",menu);

			// Returning true consumes the click, so onOptionsItemSelected is not also called and
			// the dialog opens only once.
			actionFilter.setOnMenuItemClickListener(item1 -> {
				filterExpenseDialog();
				return true;
			});

			if (searchView != null) {
				searchView.setQuery(SearchExpense, false);
				if (!SearchExpense.isEmpty()) {
					searchView.setIconified(false);
				}
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						// An empty submission clears the text filter; either way the list is
						// reloaded from page one.
						if (TextUtils.isEmpty(query)) {
							SearchExpense = "";
						} else {
							SearchExpense = query;
						}
						getExpenseFromPageOne();
						return true;
					}

					@Override
					public boolean onQueryTextChange(String query) {
						// Typing alone starts no fetch; only a submission does.
						return false;
					}
				});
				// Closing the search clears the filter and reloads; returning false lets the
				// SearchView collapse as usual.
				searchView.setOnCloseListener(() -> {
					SearchExpense = "";
					getExpenseFromPageOne();
					return false;
				});
			}
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_expense, menu);
		return true;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context with the stored locale before any resources are loaded.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense);

		Toolbar mToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(mToolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.expense);

		lvexpense = findViewById(R.id.lv_expense);
		tv_download = findViewById(R.id.tv_download);
		// Stays hidden until UpdateUI finds at least one row.
		tv_download.setVisibility(View.GONE);
		RelativeLayout tvaddExpense = findViewById(R.id.tv_add_expense);

		tvmonthlyexpense = findViewById(R.id.tv_monthly_expense);
		tvtotalexpense = findViewById(R.id.tv_total_expense);
		tv_range_total = findViewById(R.id.tv_range_total);

		lvexpense.setVisibility(View.VISIBLE);
		View emptyView = findViewById(R.id.tv_empty);
		lvexpense.setEmptyView(emptyView);

		// Shows zero totals until the first response arrives.
		tvtotalexpense.setText(Utility.format_amount_in_cur(0.0));
		tvmonthlyexpense.setText(Utility.format_amount_in_cur(0.0));

		tv_range_total.setOnClickListener(v -> filterExpenseDialog());

		tvaddExpense.setOnClickListener(v -> {

			// With no plan end date stored, adding is allowed only below the customer limit. A
			// stored limit of 0 falls back to the default, so with a default of 10 and a count of
			// 10 the premium prompt appears instead.
			String planEndDate = SharedPreferencesManager.getSharedString(this,"plan_end_date");

			if(planEndDate.isEmpty()){
				int currentCount = Utility.getCustomerCount();
				int maxLimit = SharedPreferencesManager.getSharedInt(this, SharedPreferencesManager.KEY_CUSTOMER_LIMIT, 0);

				if (maxLimit == 0)
					maxLimit = Utility.getDefaultCustomerLimit(this);

				if (currentCount >= maxLimit) {
					Utility.showPremiumFeature(this, true);
				} else {
					Intent intent = new Intent(this, AddExpenseActivity.class);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(this, AddExpenseActivity.class);
				startActivity(intent);
			}
		});

		// isFlag is false on a fresh instance, so the first page is requested here.
		if (!isFlag) {
			load();
		}
		lvexpense.setFastScrollEnabled(true);
		// The cast assumes every row, header rows included, is an ExpenseServer; AskOption skips
		// the delete when the id is 0.
		lvexpense.setOnItemLongClickListener((parent, v, position, id) -> {
			if (parent.getItemAtPosition(position) != null) {
				int expenseId = ((ExpenseServer)parent.getItemAtPosition(position)).getId();
				AskOption(expenseId).show();
			}
			return true;
		});
		filterList = findViewById(R.id.filter);
		tv_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Up to API 32, either storage permission is enough; without both, the permission
				// popup is shown and no download starts. Newer versions skip the check.
				if (Build.VERSION.SDK_INT <= 32) {
					if (ContextCompat.checkSelfPermission(
							ExpenseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ExpenseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					} else {
						Utility.showdialogWritePermissionPopup(ExpenseActivity.this, false);
						return;
					}
				}
				// Passes the current search, category and range so the export matches what the
				// list shows.
				Intent intent = new Intent(ExpenseActivity.this, DownloadService.class);
				intent.putExtra("ExpenseExcel", true);
				intent.putExtra("searchExpense", SearchExpense);
				intent.putExtra("categorySearch", categorySearch);
				try {
					intent.putExtra("fromDate", fromDate.format_date_db());
					intent.putExtra("toDate", toDate.format_date_db());
				} catch (ParseException e) {
					// A date that cannot be formatted is rethrown as an unchecked exception here,
					// instead of being logged as elsewhere.
					throw new RuntimeException(e);
				}
				// From Android O a service started from here must be started as a foreground
				// service.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent);
				} else {
					startService(intent);
				}
			}

		});
	}
	/**
	 * Builds a new horizontal CategoryFilterAdapter over cateoryList each time the strip is
	 * rebuilt.
	 */
	private void loadFilter() {
		filterList.setVisibility(View.VISIBLE);
		filterList.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		filterList.setLayoutManager(mLayoutManager);
		categoryFilterAdapter = new CategoryFilterAdapter(cateoryList, this);
		filterList.setAdapter(categoryFilterAdapter);

		// Tapping the selected chip deselects it and clears the category. Tapping any other chip
		// selects only that chip and filters by its category, or by none for "All"; both paths
		// clear the list state before reloading.
		categoryFilterAdapter.SetOnItemClickListener((v, position) -> {
			// Guards against a position that no longer exists after cateoryList was cleared.
			if (position < cateoryList.size()) {
				ExpenseIndexResponse.Data data = cateoryList.get(position);
				if (data.isIsflag()) {
					data.setIsflag(false);
					categorySearch = "";
					expenseList.clear();
					adapter = null;
					dateSet.clear();
					getExpenseFromPageOne();
				} else {
					if(data.getCategory().equals("All")){
						categorySearch = "";
						expenseList.clear();
						adapter = null;
						dateSet.clear();

						getExpenseFromPageOne();
					}else {
						categorySearch = data.getCategory();
						expenseList.clear();
						adapter = null;
						dateSet.clear();

						getExpenseFromPageOne();
					}
					for (int i = 0; i < cateoryList.size(); i++) {
						cateoryList.get(i).setIsflag(false);
					}

					data.setIsflag(true);
				}
				if (categoryFilterAdapter != null) {
					categoryFilterAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Resets the page and requests page 1 without checking isFlag; onCreate checks it before
	 * calling.
	 */
	private void load() {
		currentpageNumber = 0;
		new RetrieveFeedTask(0).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber + 1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Utility.loadExpense) {
			Utility.loadExpense = false;
			cateoryList.clear();
			getExpenseFromPageOne();
		}
	}

	/**
	 * Fetches one page; an isDownload of 1 adds the excel parameter to the request, while every
	 * call in this class passes 0.
	 */
	class RetrieveFeedTask extends AsyncTask<String, List<ExpenseServer>, List<ExpenseServer>> {
		int isDownload;
		/**
		 * False for each new task; set only when this response rebuilt cateoryList, so loadFilter
		 * runs at most once per rebuild.
		 */
		boolean isLoad;
		List<ExpenseIndexResponse.Data> categories;

		public RetrieveFeedTask(int isDownload) {
			this.isDownload = isDownload;
		}

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the background work starts, which blocks both the
			// scroll listener and getExpenseFromPageOne until the page is shown.
			isFlag = true;
			super.onPreExecute();
		}

		@Override
		protected List<ExpenseServer> doInBackground(String... params) {
			// This local list hides the activity's field and stays empty when the response is null
			// or a call fails.
			List<ExpenseServer> expenseList = new ArrayList<>();
			try {
				String pageNum = params[0];
				ExpenseIndexResponse expenseResponse = getExpensesFromServer(pageNum, isDownload);
				if (expenseResponse != null) {
					expenseList = expenseResponse.getData();
					categories = expenseResponse.getCategories();
					// The page fields are written on the background thread and read by the scroll
					// listener only after onPostExecute.
					lastpageNumber = expenseResponse.getLastPage();
					currentpageNumber = expenseResponse.getCurrentPage();
					totalAmount = expenseResponse.getTotalAmount();
					rangeAmount = expenseResponse.getRangeAmount();
				}
			} catch (Exception e) {
				try {
					Utility.hideProgressDialog();
				} catch (Exception e1) {
					Utility.hideProgressDialog();
				}
			}
			return expenseList;
		}

		@Override
		protected void onPostExecute(List<ExpenseServer> expenseList) {


			try {
				// The range label is refreshed after every fetch, whatever the result.
				tv_range_total.setText(getString(R.string.bill_date_range, fromDate.format_date_ui(), toDate.format_date_ui()));
			} catch (ParseException e) {
				Log.d("Exception", e.toString());
			}

			// An empty page clears isFlag and sets a new adapter over the activity's existing
			// rows, so rows from earlier pages stay visible.
			if (expenseList != null && !expenseList.isEmpty()) {
				UpdateUI(expenseList);
			} else {
				isFlag = false;
				adapter = new ExpenseRecyclerAdapter(ExpenseActivity.this, ExpenseActivity.this, ExpenseActivity.this.expenseList);
				lvexpense.setAdapter(adapter);
			}
			// The category strip is built only once per empty cateoryList, with "All"
			// always at index 0. isLoad tells this method to build the filter view.
			// Callers clear cateoryList when categories should be fetched again.
			if (categories != null && cateoryList.isEmpty()) {
				ExpenseIndexResponse.Data data = new ExpenseIndexResponse.Data();
				data.setCategory("All");
				cateoryList.add(data);
				isLoad = true;
				cateoryList.addAll(categories);
			}
			if(isLoad){
				loadFilter();
			}

			// If the response was null, these show the last stored values, which are zero after
			// getExpenseFromPageOne.
			tvmonthlyexpense.setText(Utility.format_amount_in_cur(rangeAmount));
			tvtotalexpense.setText(Utility.format_amount_in_cur(totalAmount));

		}
	}


	/**
	 * Shows a non-cancelable progress dialog, then posts the id asynchronously. On success it
	 * shows the server message and reloads page one; a response without a body only dismisses the
	 * dialog.
	 */
	private void DeleteExpense(int expenseId) {

		pd = new ProgressDialog(ExpenseActivity.this);
		pd.setMessage(getString(R.string.loadingdot));
		pd.setCancelable(false);
		pd.show();

		UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
		Map<String, Integer> deleteParams = new HashMap<>();
		deleteParams.put("id", expenseId);
		Call<UpdateGenralResponse> call = apiService.DeleteExpenseFromServer(deleteParams);
		call.enqueue(new Callback<UpdateGenralResponse>() {
			@Override
			public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
				Utility.dismissProgressDialog(ExpenseActivity.this, pd);
				if (response.isSuccessful() && response.body() != null) {
					CheckConstraint.getbuilder(ExpenseActivity.this, response.body().getMessage());
					//for updating expense data
					getExpenseFromPageOne();
				}
			}

			@Override
			public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
				Utility.dismissProgressDialog(ExpenseActivity.this, pd);
				// Network errors and unparsable bodies both show the connection message; any other
				// error shows its own message.
				if (t instanceof IOException || t instanceof JsonSyntaxException) {
					CheckConstraint.getbuilder(ExpenseActivity.this, getString(R.string.please_connect_to_internet));
				} else
					CheckConstraint.getbuilder(ExpenseActivity.this, t.getMessage());
			}


		});

	}

	/**
	 * The positive button always dismisses the dialog, but the delete call is made only for a
	 * non-zero id.
	 */
	private AlertDialog AskOption(final int expenseId) {
		return new AlertDialog.Builder(this)
				//set message, title, and icon
				.setTitle(getString(R.string.btn_delete))
				.setMessage(getString(R.string.doYouWantToDelete))
				.setIcon(R.drawable.delete)
				.setPositiveButton(getString(R.string.btn_delete), (dialog, whichButton) -> {
					dialog.dismiss();
					if (expenseId != 0) {
						DeleteExpense(expenseId);
					}
				})
				.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())

				.create();

	}


	/**
	 * Uses Retrofit's blocking execute, so it must run off the main thread, as RetrieveFeedTask
	 * does. It returns the body, or null for a non-success response; exceptions propagate to the
	 * caller.
	 */
	private ExpenseIndexResponse getExpensesFromServer(String pageNumber, int isDownload) throws Exception {
		Map searchParam = new HashMap<>();
		searchParam.put("search", SearchExpense);
		searchParam.put("category_search", categorySearch);
		// The excel key is added only when requested, so normal pages never send it.
		if (isDownload == 1)
			searchParam.put("excel", isDownload);
		try {
			// A null end is sent as an empty string. If formatting to_date fails after from_date
			// succeeded, only from_date is sent.
			searchParam.put("from_date", fromDate == null ? "" : fromDate.format_date_db());
			searchParam.put("to_date", toDate == null ? "" : toDate.format_date_db());

		} catch (ParseException e) {
			Log.d("Exception", e.toString());
		}


		UserListInterface userListInterface = UserListService.createService(
				UserListInterface.class, "application/x.cyrovia.v6+json");
		// The page number travels in the URL query, while the filters go in the map.
		Response<ExpenseIndexResponse> response = userListInterface.expenseIndex(searchParam, "/api/users/expense/index?page=" + pageNumber).execute();
		if (response.isSuccessful()) {
			return response.body();
		} else {
			Log.d(TAG, "getNotificationsFromServer returned: " + response.message());
		}
		return null;
	}


	/**
	 * Appends a page, adding a header row before the first expense of each new date. If a page has
	 * e1 and e2 on date A, already in dateSet, and e3 on a new date B, the rows added are e1, e2,
	 * a header for B, then e3.
	 */
	private void UpdateUI(List<ExpenseServer> expenseListFromServer) {
		try {
			for (int itr = 0; itr < expenseListFromServer.size(); itr++) {
				if (dateSet.contains(Utility.format_date_ui_from_timestamp(expenseListFromServer.get(itr).getDate()))) {
					expenseList.add(expenseListFromServer.get(itr));
				} else {
					dateSet.add(Utility.format_date_ui_from_timestamp(expenseListFromServer.get(itr).getDate()));
					ExpenseServer expense = new ExpenseServer();
					expense.setHeader(true);
					expense.setShowTime(Utility.format_date_ui_from_timestamp(expenseListFromServer.get(itr).getDate()));
					expense.setDate(expenseListFromServer.get(itr).getDate());
					expenseList.add(expense);
					expenseList.add(expenseListFromServer.get(itr));

				}
			}

			// After a reset the adapter is null, so a new adapter and scroll listener replace the
			// old ones; later pages only notify.
			if (adapter == null) {

				adapter = new ExpenseRecyclerAdapter(ExpenseActivity.this, ExpenseActivity.this, expenseList);
				lvexpense.setAdapter(adapter);

				lvexpense.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					// With 10 as the first visible row, 5 visible and 15 in total, an idle task
					// and page 1 of 3, page 2 is requested.
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						/*if user is at the last item and more pages are available then load*/
						if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isFlag && currentpageNumber < lastpageNumber) {
							//load from next page
							new RetrieveFeedTask(0).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber + 1));
						}
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
			// Cleared only after the rows are in place, so the scroll listener cannot request the
			// next page too early.
			isFlag = false;
			if (expenseList.isEmpty()) {
				tv_download.setVisibility(View.GONE);
			} else {
				tv_download.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}
	}

	/**
	 * Opens a dialog with current-month and last-month shortcuts and a custom range applied by the
	 * Filter button.
	 */
	private void filterExpenseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_light);
		View customView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_expese, null);
		builder.setView(customView);

		final AlertDialog dialog = builder.create();
		dialog.show();

		CardView cvCurrentMonth = customView.findViewById(R.id.cv_range_currentMonth);
		CardView cvLastMonth = customView.findViewById(R.id.cv_range_lastMonth);
		LinearLayout llFromDate = customView.findViewById(R.id.ll_from_date);
		LinearLayout llToDate = customView.findViewById(R.id.ll_to_date);
		TextView tvNext = customView.findViewById(R.id.tv_next);
		TextView rfTvToDateValue = customView.findViewById(R.id.rf_tv_to_date_value);
		TextView rfTvFromDateValue = customView.findViewById(R.id.rf_tv_from_date_value);
		EditText searchView = customView.findViewById(R.id.searchView);
		// The field is hidden but still filled and read back on Filter, so SearchExpense is kept
		// unchanged.
		searchView.setVisibility(View.GONE);
		tvNext.setText(R.string.filter);

		searchView.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideKeyboardFrom(ExpenseActivity.this, customView.getRootView());

			}
			return false;
		});


		searchView.setText(SearchExpense);


		// if fromDate is null, assigning to the first day of the month respectively
		DateGeneral fromDate = (this.fromDate == null ? new DateGeneral().setFirstDayOfMonth() : this.fromDate).clone();

		// if toDate is null, assigning to the todays date
		DateGeneral toDate = (this.toDate == null ? new DateGeneral() : this.toDate).clone();
		try {
			rfTvToDateValue.setText(toDate.format_date_ui());
			rfTvFromDateValue.setText(fromDate.format_date_ui());
		} catch (ParseException e) {
			Log.d("Exception", e.toString());
		}

		// Each shortcut applies at once and clears all list and category state before reloading.
		cvCurrentMonth.setOnClickListener(v -> {
			ExpenseActivity.this.fromDate = new DateGeneral().setFirstDayOfMonth();
			ExpenseActivity.this.toDate = new DateGeneral();
			dialog.dismiss();
			cateoryList.clear();
			expenseList.clear();
			adapter = null;
			dateSet.clear();

			getExpenseFromPageOne();
		});

		cvLastMonth.setOnClickListener(v -> {
			ExpenseActivity.this.fromDate = new DateGeneral().setFirstDayOfLastMonth();
			ExpenseActivity.this.toDate = new DateGeneral().setLastDayOfLastMonth();
			dialog.dismiss();
			expenseList.clear();
			adapter = null;
			dateSet.clear();

			cateoryList.clear();
			getExpenseFromPageOne();
		});

		llFromDate.setOnClickListener(v -> {

			// The picker's month is 0-based and DateGeneral's is 1-based, hence the +1 and the -1
			// in the initial value. A new start more than 365 rounded days away, or later than the
			// end, restores the previous value; 365 days is accepted and 366 is not.
			DatePickerDialog dialog1 = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
				DateGeneral previous = new DateGeneral();
				previous.setDay(fromDate.getDay());
				previous.setMonth(fromDate.getMonth());
				previous.setYear(fromDate.getYear());

				fromDate.setDay(dayOfMonth);
				fromDate.setMonth(month + 1);
				fromDate.setYear(year);


				long diffInMillis = toDate.getCorrectCal().getTimeInMillis() - fromDate.getCorrectCal().getTimeInMillis();
				diffInMillis = Math.abs(diffInMillis);

				long value = Math.abs(Math.round((double) Math.abs(diffInMillis) / TimeUnit.DAYS.toMillis(1)));

				if (Math.abs(value) > 365) {
					Toast.makeText(ExpenseActivity.this, getString(R.string.selectDatesInYearRange), Toast.LENGTH_SHORT).show();
					fromDate.setDay(previous.getDay());
					fromDate.setMonth(previous.getMonth());
					fromDate.setYear(previous.getYear());

				} else if (fromDate.greater(toDate)) {
					Toast.makeText(ExpenseActivity.this, getString(R.string.invalidDateSelected), Toast.LENGTH_SHORT).show();
					fromDate.setDay(previous.getDay());
					fromDate.setMonth(previous.getMonth());
					fromDate.setYear(previous.getYear());
				} else {
					try {
						rfTvFromDateValue.setText(fromDate.format_date_ui());
					} catch (ParseException e) {
						Log.d("Exception", e.toString());
					}

				}
			}, fromDate.getYear(), fromDate.getMonth() - 1, fromDate.getDay());
			// The start date cannot be set past the current time.
			dialog1.getDatePicker().setMaxDate(System.currentTimeMillis());
			dialog1.show();

		});

		llToDate.setOnClickListener(v -> {

			// Checked the same way as the start date; the signed day difference is compared by its
			// absolute value.
			DatePickerDialog dialog1 = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
				DateGeneral previous = new DateGeneral();
				previous.setDay(toDate.getDay());
				previous.setMonth(toDate.getMonth());
				previous.setYear(toDate.getYear());

				toDate.setDay(dayOfMonth);
				toDate.setMonth(month + 1);
				toDate.setYear(year);

				long diffInMillis = toDate.getCorrectCal().getTimeInMillis() - fromDate.getCorrectCal().getTimeInMillis();

				long value = Math.round((double) diffInMillis / TimeUnit.DAYS.toMillis(1));

				if (Math.abs(value) > 365) {
					Toast.makeText(ExpenseActivity.this, getString(R.string.selectDatesInYearRange), Toast.LENGTH_SHORT).show();
					toDate.setDay(previous.getDay());
					toDate.setMonth(previous.getMonth());
					toDate.setYear(previous.getYear());
				} else if (fromDate.greater(toDate)) {
					Toast.makeText(ExpenseActivity.this, getString(R.string.invalidDateSelected), Toast.LENGTH_SHORT).show();
					toDate.setDay(previous.getDay());
					toDate.setMonth(previous.getMonth());
					toDate.setYear(previous.getYear());
				} else {
					try {
						rfTvToDateValue.setText(toDate.format_date_ui());
					} catch (ParseException e) {
						Log.d("Exception", e.toString());
					}
				}
			}, toDate.getYear(), toDate.getMonth() - 1, toDate.getDay());
			dialog1.getDatePicker().setCalendarViewShown(false);
			// The latest selectable end is one second before now.
			dialog1.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
			dialog1.show();
		});

		// Commits the cloned dates and search text, clears all list and category state, and
		// reloads page one.
		tvNext.setOnClickListener(v -> {
			SearchExpense = TextUtils.isEmpty(searchView.getText()) ? "" : searchView.getText().toString();
			ExpenseActivity.this.fromDate = fromDate;
			ExpenseActivity.this.toDate = toDate;
			dialog.dismiss();
			cateoryList.clear();
			expenseList.clear();
			adapter = null;
			dateSet.clear();

			getExpenseFromPageOne();
		});
	}

	/**
	 * Does nothing while a fetch is running. dateSet is cleared here only when an adapter existed,
	 * so callers that null the adapter clear dateSet themselves.
	 */
	private void getExpenseFromPageOne() {
		if (!isFlag) {
			totalAmount = 0.0;
			rangeAmount = 0.0;
			currentpageNumber = 0;
			expenseList.clear();
			if (adapter != null) {
				adapter = null;
				dateSet.clear();
			}
			new RetrieveFeedTask(0).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber + 1));
			// The emptied list is announced only once the fetch has set isFlag, so the scroll
			// listener this wakes starts no second fetch of page one.
			if (lvexpense.getAdapter() instanceof ExpenseRecyclerAdapter) {
				((ExpenseRecyclerAdapter) lvexpense.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDelete(int expenseId) {
		AskOption(expenseId).show();
	}
}
