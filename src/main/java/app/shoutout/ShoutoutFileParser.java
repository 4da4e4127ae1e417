/*
 * Turns JSON responses into model objects and appends them directly to lists owned by the activity
 * passed as context. parse reads the "lists" object, stores its "Count" and builds one
 * ShoutoutTransactionObj per element of "ShoutOutTransaction". Each record goes to
 * ShoutoutHomeActivity's filtered or full list, depending on the static isSearchActive flag.
 * parseShoutoutFile builds ShoutoutInfo entries from "ShoutOutFileNameList" and appends them to
 * ShoutoutLibraryActivity's allItems. Every field is read in its own try block, so a missing or
 * mistyped key leaves only that field unset and prints a stack trace, while the rest of the record
 * is still filled and kept.
 */
package app.shoutout;

import android.content.Context;
import android.util.Log;

import com.jalnevo.swiper1.objects.ShoutoutTransactionObj;
import com.jalnevo.swiper1.shoutout.ShoutoutHomeActivity;
import com.jalnevo.swiper1.shoutout.ShoutoutLibraryActivity;

import app.SwiperAppUtils;
import app.parser.BaseXmlHandler;
import app.payment.ShoutoutInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoutoutFileParser extends BaseXmlHandler {

	/**
	 * The context is handed to the base handler. Both parse methods later test or cast it to
	 * decide which activity's lists receive the parsed records.
	 */
	public ShoutoutFileParser(Context context) {
		super(context);
	}

	/**
	 * If "lists" is absent, listsObject stays null and nothing is counted or added. A failure
	 * reading "Count" does not stop the transactions from being parsed, because each sits in a
	 * separate try block.
	 */
	public void parse(JSONObject data) {
		JSONObject listsObject = null;
		try {
			listsObject = data.getJSONObject("lists");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (listsObject != null) {
			try {
				long totalCount = listsObject.getLong("Count");
				// Only a ShoutoutHomeActivity receives the count. For any other context the value
				// is just logged.
				if(context instanceof ShoutoutHomeActivity) {
					// Search results keep their own count apart from the full list
					if (ShoutoutHomeActivity.isSearchActive) {
						((ShoutoutHomeActivity) context).filteredTotalItemCount = totalCount;
					} else {
						((ShoutoutHomeActivity) context).totalItemCount = totalCount;
					}
				}
				Log.e("print count",""+totalCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// If "ShoutOutTransaction" is missing or not an array, the outer catch skips the
				// whole loop, so no records are added even if the count was stored.
				JSONArray optionsObject = listsObject.getJSONArray("ShoutOutTransaction");
				if (optionsObject != null) {
					for (int i = 0; i < optionsObject.length(); i++) {
						ShoutoutTransactionObj shoutoutTransaction = new ShoutoutTransactionObj();
						// Starting from an empty object means that a non-object element makes
						// every lookup below throw and get caught. The result is a record with
						// default field values that is still added to the list.
						JSONObject dataObj = new JSONObject();
						try {
							dataObj = optionsObject.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							shoutoutTransaction.TransactionID = dataObj.getLong("TransactionID");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							// Unlike the name and contact fields, the order number is trimmed
							// before being passed to getString.
							shoutoutTransaction.OrderNumber = getString(dataObj.getString("OrderNumber").trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							shoutoutTransaction.FirstName = getString(dataObj.getString("FirstName"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							shoutoutTransaction.LastName = getString(dataObj.getString("LastName"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							shoutoutTransaction.Email = getString(dataObj.getString("Email"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							shoutoutTransaction.MobilePhone = getString(dataObj.getString("Phone"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							shoutoutTransaction.Amount = getString(dataObj.getString("Amount"));
							// Only non-empty amounts are reformatted. If the text does not parse
							// as a double, the exception is swallowed and the raw server string
							// stays in Amount.
							if (!shoutoutTransaction.Amount.equalsIgnoreCase("")) {
								try {
									shoutoutTransaction.Amount = SwiperAppUtils.getTwoDecimalPlacesValueCurrency(Double.parseDouble(shoutoutTransaction.Amount));
								} catch (Exception e12) {
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							// The server's "TransactionDate" is stored as OrderDate. Non-empty
							// values are converted through getShoutoutCurrentTimeStamp, and the
							// dateTitle below is derived from that converted value.
							shoutoutTransaction.OrderDate = getString(dataObj.getString("TransactionDate"));
							if (!shoutoutTransaction.OrderDate.equalsIgnoreCase("")) {
								shoutoutTransaction.OrderDate = SwiperAppUtils.getShoutoutCurrentTimeStamp(shoutoutTransaction.OrderDate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							shoutoutTransaction.ShoutOutCount = dataObj.getInt("ShoutOutCount");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							shoutoutTransaction.AudioSent = dataObj.getInt("AudioSent");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							// The audio and video sent dates go through the same non-empty check
							// and timestamp conversion as the order date.
							shoutoutTransaction.AudioSentDate = getString(dataObj.getString("AudioSentDate"));
							if (!shoutoutTransaction.AudioSentDate.equalsIgnoreCase("")) {
								shoutoutTransaction.AudioSentDate = SwiperAppUtils.getShoutoutCurrentTimeStamp(shoutoutTransaction.AudioSentDate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							shoutoutTransaction.VedioSent = dataObj.getInt("VedioSent");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							shoutoutTransaction.VedioSentDate = getString(dataObj.getString("VedioSentDate"));
							if (!shoutoutTransaction.VedioSentDate.equalsIgnoreCase("")) {
								shoutoutTransaction.VedioSentDate = SwiperAppUtils.getShoutoutCurrentTimeStamp(shoutoutTransaction.VedioSentDate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// These run only after all fields above are read, and their return values
						// are discarded.
						shoutoutTransaction.getNameLetters();
						shoutoutTransaction.getShoutoutType();
						if (!shoutoutTransaction.OrderDate.equalsIgnoreCase("")) {
							shoutoutTransaction.dateTitle = SwiperAppUtils.getShoutoutDatePresentation(shoutoutTransaction.OrderDate);
						}

						// The static search flag chooses the destination list, so results parsed
						// while a search is active never mix into allTransactions. Contexts other
						// than ShoutoutHomeActivity build each record and then drop it.
						if(context instanceof ShoutoutHomeActivity) {
							if (ShoutoutHomeActivity.isSearchActive) {
								((ShoutoutHomeActivity) context).filteredTransactions.add(shoutoutTransaction);
							} else {
								((ShoutoutHomeActivity) context).allTransactions.add(shoutoutTransaction);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null response returns immediately.
	 */
	public void parseShoutoutFile(JSONObject allData) {
		if (allData == null) return;
		try {
			allData.getString("status").trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The server keys land in differently named fields: CreatedBy goes to title,
			// CreatedDateTime to message, RecordingId to fileName, FileType to description,
			// FileNameInternalUse to senderName and Category to recipientName. ShoutoutListAdapter
			// reads these same fields back as the creator, date, file name and category.
			JSONArray optionsObject = allData.getJSONArray("ShoutOutFileNameList");
			if (optionsObject != null) {
				// Every element is appended with an unchecked cast, so the context must be a
				// ShoutoutLibraryActivity. Otherwise a ClassCastException escapes, because the
				// surrounding handlers only catch JSONException.
				for (int i = 0; i < optionsObject.length(); i++) {
					ShoutoutInfo fileInfo = new ShoutoutInfo();
					JSONObject dataObj = new JSONObject();
					try {
						dataObj = optionsObject.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fileInfo.title = getString(dataObj.getString("CreatedBy").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fileInfo.message = getString(dataObj.getString("CreatedDateTime").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fileInfo.fileName = getString(dataObj.getString("RecordingId").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fileInfo.description = getString(dataObj.getString("FileType").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fileInfo.mediaType = getString(dataObj.getString("MediaType").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The server's "Filesize" integer is stored in durationSeconds.
						fileInfo.durationSeconds = dataObj.getInt("Filesize");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fileInfo.senderName = getString(dataObj.getString("FileNameInternalUse").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fileInfo.recipientName = getString(dataObj.getString("Category").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					((ShoutoutLibraryActivity)context).allItems.add(fileInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
