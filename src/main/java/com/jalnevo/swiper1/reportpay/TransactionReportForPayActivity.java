/*
 * Shows a pay report screen that lists pending transactions from the local database, narrowed to a
 * chosen day range and then to a customer-name search. showListData loads the rows into the shared
 * SwiperAppUtils.pendingTransactions and items; refreshDateFilter copies the rows whose date falls
 * within startDate and endDate into transactions; the search box filters transactions into
 * searchResults. The adapter shows one of those lists, header taps re-sort whatever it currently
 * holds, and tapping a row hands the adapter list to the detail screen through shared static
 * state. The date pickers keep start on or before end and neither later than today, relabel both
 * date views, and re-run the filter.
 */
package com.jalnevo.swiper1.reportpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseListActivity;
import com.jalnevo.swiper1.ManualEntryICActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import app.SwiperAppUtils;
import app.database.TransactionDao;
import app.payment.TransactionComparator;

public class TransactionReportForPayActivity extends BaseListActivity
{
	// Header
	public LinearLayout headerView = null;
	public LinearLayout headerRoot = null;
	public LinearLayout listContainer = null;
	/**
	 * One header cell per tvHdField0..17 view; each cell's array index is also its tag and selects
	 * the sort key in filterFunctions.
	 */
	public TextView[] headerFields = new TextView[18];
	/**
	 * All three start as the moment the activity object is built; todayDate is the latest day
	 * either picker accepts.
	 */
	public Date startDate = new Date(), endDate = new Date(), todayDate = new Date();
	public LinearLayout startDateLayout, endDateLayout;
	/**
	 * When true, showList builds the list through refreshDateFilter instead of showing the
	 * unfiltered items; setDateText sets it back to true.
	 */
	public boolean needsDateRefresh = true;
	/**
	 * The rows of the shared pending list that fall within the date range; the search and clear
	 * handlers rebuild the adapter from it.
	 */
	public Vector<TransactionObject> transactions;
	/**
	 * Reused for every search: cleared and refilled on each text change.
	 */
	public Vector<TransactionObject> searchResults = new Vector<>();
	public EditText searchEditText;
	public LinearLayout searchContainer;
	public LinearLayout searchView;
	public ListView listView;
	public ImageView clearSearchButton;
	public PopupWindow filterPopup = null;
	public Button printSummaryButton;

	/**
	 * Inflater used only for list rows, assigned in initializes.
	 */
	public LayoutInflater layoutInflater2;

	// Returns 1 when date2 falls on the same day as date1 or later, otherwise 0
	public final int isOnOrAfter(Date date1, Date date2)
	{
		// Only year, month and day are compared; the time of day is ignored, so a row at 11 pm on
		// the start day still counts as on or after a start picked at midnight that day.
		Calendar d1 = Calendar.getInstance();
		d1.setTime(date1);
		Calendar d2 = Calendar.getInstance();
		d2.setTime(date2);
		if (d2.get(Calendar.YEAR) > d1.get(Calendar.YEAR))
			return 1;
		if (d2.get(Calendar.YEAR) == d1.get(Calendar.YEAR) && d2.get(Calendar.MONTH) > d1.get(Calendar.MONTH))
			return 1;
		if (d2.get(Calendar.YEAR) == d1.get(Calendar.YEAR) && d2.get(Calendar.MONTH) == d1.get(Calendar.MONTH) &&
			d2.get(Calendar.DAY_OF_MONTH) >= d1.get(Calendar.DAY_OF_MONTH))
			return 1;
		return 0;
	}

	/**
	 * Rebuilds transactions from the shared pending list, keeping each row whose day is no earlier
	 * than startDate and no later than endDate, both ends included.
	 */
	public final void refreshDateFilter()
	{
		Vector<TransactionObject> tempTransactions = SwiperAppUtils.pendingTransactions;
		transactions = new Vector<TransactionObject>();
		for (int i = 0; tempTransactions != null && i < tempTransactions.size(); i++)
		{
			TransactionObject trObj = tempTransactions.get(i);
			try
			{
				// Expects text such as a three-letter month, day, year, 12-hour time and an AM/PM
				// marker; month names and markers are read in the device's default locale, and a
				// row that fails to parse is logged and left out.
				Date d = new SimpleDateFormat("MMM dd, yyyy hh:mm aa").parse(trObj.transactionDate);
				if (isOnOrAfter(startDate, d) == 1 && isOnOrAfter(d, endDate) == 1)
				{
					transactions.add(tempTransactions.get(i));
				}
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			// These two calls sit inside the loop, so they run once per pending row; with a null
			// or empty pending list neither runs and the adapter keeps its earlier contents.
			adapter.refreshListView(transactions);
			// Clicking clear empties the search box and reloads the adapter with the freshly
			// filtered transactions.
			clearSearchButton.performClick();
		}
	}

	/**
	 * Requires the layout's child at index 1 to be a LinearLayout whose first child is the
	 * TextView that shows the date.
	 */
	public final void setDateText(View dateLayout, Date date)
	{
		needsDateRefresh = true;
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		String reportDate = df.format(date);
		LinearLayout child = null;
		child = (LinearLayout) ((LinearLayout) dateLayout).getChildAt(1);
		TextView tv = (TextView) ((TextView) (child.getChildAt(0)));
		tv.setText(reportDate);
	}

	@Override
	public void checkList()
	{
		// Runs the dialog when there is no data at all, whether items is null or empty.
		if (items == null || (items != null && items.size() == 0))
		{
			showCustomDialog(this, "", "No Record Found", "Ok", "", "CardPay", false);
		}
	}

	public void filterFunctions(View view)
	{
		// The tag is the header index set in initializes, so it must parse as 0 to 17 to index
		// SwiperAppUtils.reportFields.
		int index = Integer.parseInt(view.getTag().toString());
		Vector localItems = adapter.items;

		// Sorts the adapter's current list in place, which may be the search results rather than
		// the full date-filtered list.
		Collections.sort(localItems, new TransactionComparator(SwiperAppUtils.reportFields[index]));
		adapter.refreshListView(localItems);
	}

	@Override
	public void loadData()
	{

	}

	@Override
	public void onBackPressed()
	{

			// A showing popup takes the first back press and only closes; any other back press
			// follows the back button's logic.
			if (filterPopup != null)
			{
				if (filterPopup.isShowing())
				{
					filterPopup.dismiss();
					return;
				} else
				{
					btnBack.performClick();
					return;
				}
			}
			btnBack.performClick();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		// Closes any open filter popup before the base resume runs.
		if (filterPopup != null)
		{
			if (filterPopup.isShowing())
			{
				filterPopup.dismiss();
			}
		}
		super.onResume();
	}

	// Header Functions

	public void showDatePicker(final View view)
	{
		// The tag is the one initializes sets on the two date layouts, so any tag other than
		// startDate is treated as the end date.
		String tag = view.getTag().toString();
		Date date;
		if (tag.equalsIgnoreCase("startDate"))
			date = startDate;
		else
			date = endDate;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		final DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{

			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth)
			{
				// Builds local midnight of the picked day; year is offset by 1900 and monthOfYear
				// is zero-based, like Calendar.MONTH.
				Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
				if (tag.equalsIgnoreCase("startDate"))
				{
					// A new start day later than the end day is allowed only if it is not after
					// today, and then the end moves to it; for example, with end on day 10 and
					// today day 12, picking day 11 sets both start and end to day 11, while
					// picking day 13 shows the error and changes nothing.
					if (isOnOrAfter(date, endDate) != 1)
					{
						if (isOnOrAfter(date, todayDate) == 1)
							endDate = date;
						else
						{
							showDialogMessageOK(null, "Please select a valid date");
							return;
						}
					}
					startDate = date;
					setDateText(view, date);
					// The end label is refreshed too, because the branch above may have moved
					// endDate.
					setDateText(endDateLayout, endDate);
					refreshDateFilter();
				}
				else
				{
					// An end day after today is refused; otherwise a start day on or after the new
					// end is pulled back to it, so start never falls after end.
					if (isOnOrAfter(date, todayDate) == 1)
					{
						if(isOnOrAfter(date, startDate) == 1)
						{
							startDate = date;
							setDateText(startDateLayout, startDate);
						}
						endDate = date;
						setDateText(view, date);
							refreshDateFilter();
					}
					else
					{
						showDialogMessageOK(null, "Please select a valid date");
					}
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		dateDialog.show();
	}

	// List View functions
	@Override
	public View getCellView(Object item, int index, View view, ViewGroup parent)
	{
		// Rows are recycled: a non-null view is refilled in place, so every field below must be
		// set on every call.
		TransactionObject trData = (TransactionObject) item;

		if (view == null)
			view = (LinearLayout) layoutInflater2.inflate(R.layout.transaction_list_body_pay, null);

		TextView tv = null;

		// id
		tv = (TextView) view.findViewById(R.id.tvField0);
		tv.setText("" + trData.transactionId);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// date
		tv = (TextView) view.findViewById(R.id.tvField1);
		tv.setText("" + trData.transactionDate);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// name
		tv = (TextView) view.findViewById(R.id.tvField2);
		tv.setText("" + trData.customerName);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// source
		tv = (TextView) view.findViewById(R.id.tvField17);
		tv.setText("" + trData.source);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// type
		tv = (TextView) view.findViewById(R.id.tvField3);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// CardNumber
		tv = (TextView) view.findViewById(R.id.tvField4);
		tv.setTypeface(SwiperAppUtils.regularFont);

		tv = (TextView) view.findViewById(R.id.tvField3);
		// Payment type names at indices 0, 2 or 3 with an accepted card type show the card type
		// and a masked card number; index 3 reaches the third branch only when its card type is
		// not accepted.
		if ((trData.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[0]) || trData.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[2]) || trData.paymentType
				.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3]))
				&& SwiperAppUtils.acceptedCardTypes.contains(trData.cardType))
		{
			tv.setText("" + trData.cardType);
			tv = (TextView) view.findViewById(R.id.tvField4);
			tv.setText("****" + trData.cardNumber);
		} else if (trData.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[1]) && SwiperAppUtils.acceptedCardTypes.contains(trData.cardType))
		{
			tv.setText(trData.cardType + " [Pre.Auth]");
			tv = (TextView) view.findViewById(R.id.tvField4);
			tv.setText("****" + trData.cardNumber);
		} else if ((trData.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4]) || trData.paymentType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3]))
				&& trData.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4]))
		{
			tv.setText("" + trData.cardType);
			tv = (TextView) view.findViewById(R.id.tvField4);
			tv.setText(trData.cardNumber);
		} else
		{
			tv.setText("" + trData.paymentType);

			// The literal text null is treated like an empty card number and leaves the column
			// blank.
			if (trData.cardNumber.equalsIgnoreCase("") || trData.cardNumber.equalsIgnoreCase("null"))
			{
				tv = (TextView) view.findViewById(R.id.tvField4);
				tv.setText("");
			} else
			{
				tv = (TextView) view.findViewById(R.id.tvField4);
				tv.setText(trData.cardNumber);
			}

		}

		// Payment Amount
		tv = (TextView) view.findViewById(R.id.tvField5);
		// Subtotal is blank only when empty; the columns below are also blank when they read
		// exactly 0.00.
		if (!trData.subTotalAmount.equalsIgnoreCase(""))
			tv.setText(SwiperAppUtils.currencySymbol + trData.subTotalAmount);
		else
			tv.setText("");
		tv.setTypeface(SwiperAppUtils.regularFont);

		// contribution
		tv = (TextView) view.findViewById(R.id.tvField6);
		if (!trData.addContributionPrice.equalsIgnoreCase("") && !trData.addContributionPrice.equalsIgnoreCase("0.00"))
			tv.setText(SwiperAppUtils.currencySymbol + trData.addContributionPrice);
		else
			tv.setText("");
		tv.setTypeface(SwiperAppUtils.regularFont);

		// tax
		tv = (TextView) view.findViewById(R.id.tvField7);
		if (!trData.totalTax.equalsIgnoreCase("") && !trData.totalTax.equalsIgnoreCase("0.00"))
			tv.setText(SwiperAppUtils.currencySymbol + trData.totalTax);
		else
			tv.setText("");
		tv.setTypeface(SwiperAppUtils.regularFont);
		// surcharge
		tv = (TextView) view.findViewById(R.id.tvField8);
		if (!trData.surcharge.equalsIgnoreCase("") && !trData.surcharge.equalsIgnoreCase("0.00"))
			tv.setText(SwiperAppUtils.currencySymbol + trData.surcharge);
		else
			tv.setText("");
		tv.setTypeface(SwiperAppUtils.regularFont);
		// Grand Total
		tv = (TextView) view.findViewById(R.id.tvField9);
		tv.setText(SwiperAppUtils.currencySymbol + trData.totalAmount);
		tv.setTypeface(SwiperAppUtils.regularFont);
		// Recurring total
		tv = (TextView) view.findViewById(R.id.tvField16);
		// Falls back to the grand total when no recurring charged total is present.
		if (!trData.reccuringInstallmentTotalCarged.equalsIgnoreCase("") && !trData.reccuringInstallmentTotalCarged.equalsIgnoreCase("0.00"))
			tv.setText(SwiperAppUtils.currencySymbol + trData.reccuringInstallmentTotalCarged);
		else
			tv.setText(SwiperAppUtils.currencySymbol + trData.totalAmount);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// Tax Deductible
		tv = (TextView) view.findViewById(R.id.tvField10);
		if (!trData.totalTaxDeductible.equalsIgnoreCase("") && !trData.totalTaxDeductible.equalsIgnoreCase("0.00"))
			tv.setText(SwiperAppUtils.currencySymbol + trData.totalTaxDeductible);
		else
			tv.setText("");
		tv.setTypeface(SwiperAppUtils.regularFont);

		// sign
		tv = (TextView) view.findViewById(R.id.tvField11);
		tv.setTypeface(SwiperAppUtils.regularFont);
		int res = R.drawable.checkbox_off;
		// The sign column shows a checked or unchecked box drawable from the string flag rather
		// than text.
		if (trData.isSignAvailable.equalsIgnoreCase("true"))
			res = R.drawable.checkbox_on;

		tv.setBackgroundResource(res);

		// Recurring type
		tv = (TextView) view.findViewById(R.id.tvField12);
		tv.setText(trData.recurringType);
		tv.setTypeface(SwiperAppUtils.regularFont);
		// Periodicity
		tv = (TextView) view.findViewById(R.id.tvField13);
		tv.setText(trData.Periodicity);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// Installments
		tv = (TextView) view.findViewById(R.id.tvField14);
		tv.setText(trData.Installments);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// transaction location
		tv = (TextView) view.findViewById(R.id.tvField15);
		tv.setText(trData.trLocation);
		tv.setTypeface(SwiperAppUtils.regularFont);

		// The click handler in showList reads this tag to find the row's position in the adapter
		// list.
		view.setTag("" + index);
		return view;
	}

	@Override
	public void showList()
	{
		// Each call throws away the previous ListView and adapter and builds new ones inside the
		// header's body container.
		listContainer.removeAllViews();
		listView = new ListView(this);
		listView.setDivider(null);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFadingEdgeLength(0);
		listContainer.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Log.e("list width", "" + listContainer.getWidth());

		adapter = new VectorListAdapter<>(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position comes from the row's tag, which getCellView set from the index it
				// was bound with.
				int index = Integer.parseInt(view.getTag().toString());

				Intent intent = new Intent(TransactionReportForPayActivity.this, ReportForPayDetailActivity.class);
				// The detail screen reads the list from this shared field and picks the row by
				// itemPosition, passed as a string; this screen then closes.
				SwiperAppUtils.completedTransactions = adapter.items;
				intent.putExtra("AddNew", false);
				intent.putExtra("itemPosition", "" + index);
				startActivity(intent);
				finish();
			}
		});
		
		if(needsDateRefresh)
		{
			// Posting defers the filter and labels to a later pass of the main loop, after the new
			// ListView and adapter are attached.
			Handler handler = new Handler();
			handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					refreshDateFilter();
					setDateText(startDateLayout, startDate);
					setDateText(endDateLayout, endDate);
					hideLoader();
				}
			});
		}
		else
		{
			adapter.refreshListView(items);
			hideLoader();
		}
	}

	@Override
	public void showListData()
	{
		TransactionDao tranDao = new TransactionDao();
		// The same loaded list goes to items and to the shared pending list that refreshDateFilter
		// reads, so this must run before the filter to see current rows.
		items = SwiperAppUtils.pendingTransactions = tranDao.SelectAllWithVaultGuid();
	}

	@Override
	public void initializes()
	{
		
		// Turns off the base class's reload on resume, so returning to this screen does not
		// rebuild the list through that flag.
		reloadOnResume = false;
		// set header
		helpButton.setVisibility(View.INVISIBLE);
		helpButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		mainScrollView.setVisibility(View.GONE);
		middleLayout.setVisibility(View.VISIBLE);

		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With an empty account name, back opens the manual entry screen before this one
				// closes; otherwise it only closes.
				if(SwiperAppUtils.accountInfo.accountName.equalsIgnoreCase(""))
				{
					
					Intent intent = new Intent(TransactionReportForPayActivity.this,ManualEntryICActivity.class);
					startActivity(intent);
				}
				
				finish();
			}
		});
		middleLayout.removeAllViews();
		// Clears any card details left in shared state by another screen.
		SwiperAppUtils.cardDetails = null;
		headerView = (LinearLayout) layoutInflater.inflate(R.layout.transaction_list_header_pay, null);
		middleLayout.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Search View
		searchContainer = (LinearLayout) findViewById(R.id.llSearch);
		searchView = (LinearLayout) layoutInflater.inflate(R.layout.report_search_list_pay, null);
		searchContainer.addView(searchView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		searchEditText = (EditText) searchView.findViewById(R.id.etSearchList);

		clearSearchButton = (ImageView) searchView.findViewById(R.id.ivClear);
		clearSearchButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				searchEditText.setText("");
				if (adapter != null)
				{
					adapter.refreshListView(transactions);
				}
			}
		});

		searchEditText.setHint("Customer name");
		searchEditText.setTypeface(SwiperAppUtils.boldFont);

		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Enter only hides the keyboard and is consumed; filtering already happens on every text
		// change.
		searchEditText.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean retVal = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					retVal = true;
				}
				return retVal;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The search relies on transactions having been built by refreshDateFilter first.
				if (!s.toString().equals(""))
				{
					clearSearchButton.setVisibility(View.VISIBLE);
					if (adapter != null)
					{
						adapter.refreshListView(transactions);
					}
				} else
					clearSearchButton.setVisibility(View.INVISIBLE);

				if (!s.toString().equals(""))
				{
					String lowercaseString = s.toString().toLowerCase();
					searchResults.clear();
					for (int i = 0; i < transactions.size(); i++)
					{
						// Case-insensitive substring match on customer name only; for example,
						// typing smi matches a customer named Smith.
						if (transactions.get(i).customerName.toLowerCase().contains(lowercaseString))
						{
							searchResults.add(transactions.get(i));
						}
					}
					if (adapter != null)
					{
						adapter.refreshListView(searchResults);
					}
				} else
				{
					if (adapter != null)
					{
						adapter.refreshListView(transactions);
					}
				}
				// Returns to the top after every change so the first match is visible.
				listView.setSelection(0);
			}
		});

		headerRoot = (LinearLayout) headerView.findViewById(R.id.llAurTr);
		listContainer = (LinearLayout) headerRoot.findViewById(R.id.llBodyHeader);
		HorizontalScrollView mHorizontalScrollView = (HorizontalScrollView) headerRoot.findViewById(R.id.hsvProgram1);
		mHorizontalScrollView.setFadingEdgeLength(0);
		mHorizontalScrollView.setSmoothScrollingEnabled(true);

		layoutInflater2 = getLayoutInflater();

		loaderImage = (ImageView) findViewById(R.id.ivLeft);
		final ImageView image2 = (ImageView) findViewById(R.id.ivRight);
		loaderImage.setVisibility(View.GONE);

		headerFields[0] = (TextView) findViewById(R.id.tvHdField0);
		headerFields[1] = (TextView) findViewById(R.id.tvHdField1);
		headerFields[2] = (TextView) findViewById(R.id.tvHdField2);
		headerFields[3] = (TextView) findViewById(R.id.tvHdField3);
		headerFields[4] = (TextView) findViewById(R.id.tvHdField4);
		headerFields[5] = (TextView) findViewById(R.id.tvHdField5);
		headerFields[6] = (TextView) findViewById(R.id.tvHdField6);
		headerFields[7] = (TextView) findViewById(R.id.tvHdField7);
		headerFields[8] = (TextView) findViewById(R.id.tvHdField8);
		headerFields[9] = (TextView) findViewById(R.id.tvHdField9);
		headerFields[10] = (TextView) findViewById(R.id.tvHdField10);
		headerFields[11] = (TextView) findViewById(R.id.tvHdField11);
		headerFields[12] = (TextView) findViewById(R.id.tvHdField12);
		headerFields[13] = (TextView) findViewById(R.id.tvHdField13);
		headerFields[14] = (TextView) findViewById(R.id.tvHdField14);
		headerFields[15] = (TextView) findViewById(R.id.tvHdField15);
		headerFields[16] = (TextView) findViewById(R.id.tvHdField16);
		headerFields[17] = (TextView) findViewById(R.id.tvHdField17);

		// Every header cell gets its index as tag and a click handler that sorts by that column,
		// ignored while there are no items.
		for (int i = 0; i < headerFields.length; i++)
		{
			headerFields[i].setTypeface(SwiperAppUtils.boldFont);
			headerFields[i].setTag("" + i);
			headerFields[i].setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					if(items != null && items.size() > 0)
					{
						filterFunctions(v);
					}
				}
			});
		}

		startDateLayout = (LinearLayout) findViewById(R.id.llStartDate);
		// These tag strings are the ones showDatePicker compares to tell the start picker from the
		// end picker.
		startDateLayout.setTag("startDate");
		startDateLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDatePicker(v);
			}
		});
		endDateLayout = (LinearLayout) findViewById(R.id.llEndDate);
		endDateLayout.setTag("endDate");
		endDateLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDatePicker(v);
			}
		});

		initializesControl();

		printSummaryButton = (Button) findViewById(R.id.btnPrintSummaryReport);
		// Hides the whole row holding the print summary button, not just the button.
		LinearLayout buttonLayout = (LinearLayout) printSummaryButton.getParent();
		buttonLayout.setVisibility(View.GONE);

	}

}
