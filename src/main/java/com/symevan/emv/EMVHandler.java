/*
 * Drives an EMV chip-card transaction on a connected card reader by sequencing calls into a native
 * kernel loaded from the JNIEMV library. The kernel steps run in a fixed order: kernelInit, then
 * process (application selection, GPO, reading records, CAPK and revocation loading, card
 * authentication, restrictions and CVM, action analysis, and online completion). A worker thread
 * started by process carries APDUs between the kernel and the device. Shared fields pass state
 * between the steps: status, cancelFlag, whileFlag and msg. Registered EMVListener objects are
 * asked to choose an application, supply a PIN, confirm the card data, answer online requests, and
 * receive confirm or reversal notices. Helper methods read kernel TLV data back as hex strings,
 * either plain or routed through the device for encryption.
 */
package com.symevan.emv;

import android.content.Context;
import android.util.Log;

import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.RandomUtils;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * EMV handler
 */
public class EMVHandler extends SwipeHandler {
	static {
		// The native methods declared below bind to this library, so it has to load before any of
		// them is called; the static block runs when the class is first initialised.
		System.loadLibrary("JNIEMV");
	}


	private static final String TAG = "EMVHandler";

	/**
	 * EMV program parameters
	 */
	private EMVParam param;
	/**
	 * Listeners are consulted in the order they were added; for PIN entry, application choice and
	 * online submission the first usable answer wins.
	 */
	private List<EMVListener> _listeners = new ArrayList<EMVListener>();

	/**
	 * Transaction counter
	 */
	private long counter = 0;

	/**
	 * Whether Loop flag return process is complete
	 */
	boolean whileFlag = false;

	/**
	 * Send processing
	 */
	boolean sendFlag = false;

	/**
	 * Whether transaction is canceled
	 */
	boolean cancelFlag = false;

	/**
	 *  Show APDU, if true show log, if false not show log.
	 */
	private boolean showFlag = false;

	/**
	 * PIN verification processing
	 */
	boolean verfityFlag = false;

	/**
	 * When true, process first fetches a KSN, and getTLVData sends values through the device
	 * instead of returning them plainly.
	 */
	private boolean encrypt = false;
	/**
	 * Chooses the command prefix in getTLVData: 7001 for EMV_DATA_ENCRYPT, 7002 for
	 * EMV_DATA_DECRYPT.
	 */
	private int emvType = Settings.EMV_DATA_ENCRYPT;

	/**
	 * Holds the first 14 hex characters of the KSN read at the start of an encrypted process, and
	 * is exposed through getKSN.
	 */
	private String curKSN = null;

	boolean isBlueTooth = false;
	boolean isUsbOTG = false;
	int slot = 0;

	/**
	 * Outcome of the latest kernel step. Java code here reads it after each native call and writes
	 * it only in pinEntryProcess, so its value comes from outside these methods.
	 */
	int status = 255;
	/**
	 * Human-readable result of the last transaction, set on every exit path of process and logged
	 * by icOff.
	 */
	private String msg = "";

	/**
	 * Device command helper created with this handler; it is used for card reset, power off and
	 * KSN retrieval.
	 */
	Settings settings = new Settings(this);

	public EMVHandler(Context context) {
		super(context);
	}

	/**
	 * Initialize EMV / PBOC interface
	 *
	 * @param param
	 */
	public void kernelInit(EMVParam param) {
		// The parameter object is kept because addCapk, addRevoc and process read its CAPK list,
		// revocation list, slot and read-only flag later.
		this.param = param;
		// The kernel is initialised before the applications are added, so each addApp call goes to
		// a freshly set-up kernel.
		kernelInit(param.getParam(), param.getTransData());
		for (EMVApp app : param.getApps()) {
			addApp(app);
		}
		// Clears the message and any earlier cancel request so that a new transaction does not
		// start out already cancelled.
		msg = "";
		cancelFlag = false;
	}

	/**
	 * Add application TLV data
	 *
	 * @param app  application
	 */
	private native void addApp(EMVApp app);
	/**
	 * Add CA public key TLV data
	 *
	 * @param capk
	 */
	private native void addCapk(EMVCapk capk);
	/**
	 * Query the CA public key checksum
	 *
	 * @param capk
	 * @return checksum string
	 */
	public native String getCapkCheckSum(EMVCapk capk);

	/**
	 * Get field55
	 * @return
	 */
	public String getField55(){
		// Tags are given as decimal ints and written out in this order; missing tags are skipped,
		// except for the one special case handled in getField55.
		int[] tags = {
				40742,
				40743,
				40720,
				40759,
				40758,
				149,
				154,
				156,
				40706,
				24362,
				130,
				40730,
				40707,
				40755,
				40756,
				40757,
				40734,
				132,
				40713,
				40769,
				40803,
		};

		// The overload does the TLV encoding.
		return getField55(tags);
	}

	public String getField55(int[] tags) {
		// Builds a tag-length-value string; the length is the value's byte count, which is half
		// its hex length. For example, a 10-character value gives a length of 5.
		StringBuffer tlvdata = new StringBuffer();
		for (int tag : tags) {
			String data = getTLVDataByTag(tag);
			// Tags the kernel returns null for are left out of the output entirely.
			if (data != null) {
				tlvdata.append(Settings.getHexString(tag));
				tlvdata.append(Settings.getHexString(data.length() / 2));
				tlvdata.append(data);
			} else if (tag == 40707) {
				tlvdata.append("9F03");
				tlvdata.append("06");
				tlvdata.append("000000000000");
			}
		}
		return tlvdata.toString();
	}

	private native void addRevoc(EMVRevoc revoc);

	private void addRevoc(String keyIndex, String rid) {
		// The key index is parsed as hex after trimming; for example, " 0a " becomes 10.
		byte keyid = (byte) Integer.parseInt(keyIndex.trim(), 16);
		for (EMVRevoc revoc : param.getRevocs()) {
			if (keyid == revoc.getUCIndex()) {
				// The RID match is a case-insensitive prefix test. Only the first entry that
				// matches both index and RID is sent to the kernel, because of the break.
				if (rid.toLowerCase().startsWith(revoc.getUCRID().toLowerCase())) {
					if (isShowAPDU()) {
						Log.d(TAG, "Add Revoc[" + revoc.getUCIndex() + "," + revoc.getUCRID() + "," + revoc.getUCCertSn() + "]");
					}
					addRevoc(revoc);
					break;
				}
			}
		}
	}

	/**
	 * Uses the same lookup as addRevoc, but over the CAPK list from the parameters.
	 */
	private void addCapk(String keyIndex, String rid) {
		byte keyid = (byte) Integer.parseInt(keyIndex.trim(), 16);
		for (EMVCapk capk : param.getCapks()) {
			if (keyid == capk.getKeyID()) {
				if (rid.toLowerCase().startsWith(capk.getRID().toLowerCase())) {
					// A null or empty checksum is replaced with forty zero characters before the
					// key is passed to the kernel.
					if (capk.getCheckSum() == null || "".equals(capk.getCheckSum())) {
						capk.setCheckSum("0000000000000000000000000000000000000000");
					}
					if (isShowAPDU()) {
						Log.d(TAG, "Add CAPK[" + capk.getKeyID() + "," + capk.getRID() + "," + capk.getExponent() + "," + capk.getModul() + "," + capk.getCheckSum() + "]");
					}
					addCapk(capk);
					break;
				}
			}
		}
	}

	/**
	 * Returns the first non-null PIN block offered by a listener, or null when every listener
	 * declines or none is registered.
	 */
	private String readPin(int cvmtype, int tryCnt) {
		for (EMVListener listener : _listeners) {
			String pinblock = listener.onReadPin(cvmtype, tryCnt);
			if (pinblock != null) {
				return pinblock;
			}
		}
		return null;
	}

	/**
	 * Any single listener returning true is enough to continue; with no listeners this returns
	 * false, and process then ends as a user cancel.
	 */
	private boolean display() {
		for (EMVListener listener : _listeners) {
			if (listener.onReadData()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new thread reads the APDU command from the JNI and sends the
	 * acquisition to send
	 */
	private void exchangeAPDU() {
		// The worker runs at the same time as the calling thread; process starts it before the
		// first kernel step that talks to the card.
		new Thread(new ApduWorker(this)).start();
	}

	/**
	 * Get APDU to send
	 *
	 * @return
	 */
	final native Apdu_Send getApduCommand();

	/**
	 * Set the response to the APDU and send it to the JNI
	 *
	 * @param apduRecv
	 */
	final native void setApduResult(Apdu_Resp apduRecv);
	/**
	 * Stop exchanging APDU
	 */
	private native void finishExchangeAPDU();

	/**
	 * Add the EMV listener
	 *
	 * @param l
	 */
	public void addEMVListener(EMVListener l) {
		// Adding the same listener twice has no effect, so it is never called twice per event.
		if (_listeners.contains(l)) {
			return;
		}

		_listeners.add(l);
	}

	/**
	 * Delete the EMV listener
	 *
	 * @param l
	 */
	public void removeEMVListener(EMVListener l) {
		_listeners.remove(l);
	}

	/**
	 * Check if the status word returns normal
	 *
	 * @param data
	 * @return
	 */
	final boolean checkResponse(String data) {
		// A null response counts as failure. The listed prefixes mark an error status in both the
		// spaced and unspaced hex forms; any other text is accepted.
		if (data == null) {
			return false;
		}

		if (data.startsWith("ff3f") || data.startsWith("ff 3f")
				|| data.startsWith("323f") || data.startsWith("32 3f")) {
			return false;
		}

		if (data.startsWith("333f") || data.startsWith("33 3f")) {
			return false;
		}

		return true;
	}

	/**
	 * Verify the validity of the device
	 *
	 * @return
	 */
	private boolean checkSignature() {
		// Creates random hex text and inserts a space after every two characters, the spaced byte
		// format used for device commands.
		String pingData = RandomUtils.generateHexString(16).replaceAll("..",
				"$0 ");
		String cmd = "09 01 " + pingData.trim();

		String ping = getDataWithCipherCode(cmd);
		// No response, or one of these all-zero error headers, means the check fails.
		if (ping == null || ping.startsWith("32 3f 00 00 00 00 00 00")
				|| ping.startsWith("ff 3f 00 00 00 00 00 00")) {
			return false;
		}

		String str = ping;
		// This header is accepted without checking the cryptogram.
		if (str.startsWith("33 3f 00 00 00 00 00 00")) {
			return true;
		} else {
			pingData = pingData.replaceAll(" ", "");
			str = str.replaceAll(" ", "");

			// Drops the last 18 characters (nine bytes) of the unspaced response, then
			// Triple-DES-decrypts the rest and compares it with the ping data, ignoring case.
			int length = str.length() - 18;
			str = str.substring(0, length);
			try {
				str = MessageDigestUtils.decodeTripleDES(str,
						"YOUR_3DES_KEY_HEX");
				if (pingData.equalsIgnoreCase(str)) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

	final void finishProcess() {
		// The exchange is stopped before whileFlag is cleared, so code waiting on the flag only
		// continues once APDU traffic has been told to end.
		finishExchangeAPDU();
		whileFlag = false;
	}

	/**
	 * Reset the IC card
	 *
	 * @return
	 */
	public String icReset() {
		// Without a connection nothing is sent and null is returned.
		if (!isConnected()) {
			return null;
		}

		msg = "";
		String apdu = "";
		String ret = "";
		cancelFlag = false;

		if (isShowAPDU()) Log.d(TAG, "SET EMV");

		// Sends this setup command first; if it gets no response, the card is never reset.
		apdu = "03 07 0b 00";
		ret = getDataWithCipherCode(apdu);
		if (isShowAPDU()) Log.d(TAG, "Response <= " + ret);
		if (ret == null) {
			return null;
		}

		if (isShowAPDU()) Log.d(TAG, "IC RESET");

		// The reset response is returned to the caller unchanged when it succeeds.
		String result = settings.reset(slot);

		if (isShowAPDU()) Log.d(TAG, "Response <= " + result);

		// A null response or one of the two error headers means the reset failed.
		if (result == null || result.startsWith("ff 3f 00 00 00 00 00") || result.startsWith("32 3f 00 00 00 00 00")) {
			// Reset failed
			if (isShowAPDU()) {
				Log.d(TAG, "Reset fail!");
			}
			return null;
		}

		if (isShowAPDU()) Log.d(TAG, "GET COUNT");

		apdu = "03 07 0d 00";
		ret = getDataWithCipherCode(apdu);
		if (isShowAPDU()) Log.d(TAG, "Response <= " + ret);
		// Reads the next four response bytes as a little-endian counter. For example, "38 01 02 00
		// 00 ..." gives 1 + 2*256 = 513. The long multipliers stop the top byte from overflowing
		// int.
		if (ret != null && ret.startsWith("38 ") && ret.length() > 14) {
			String[] temp = ret.split(" ");

			int Z = Integer.parseInt(temp[1], 16);
			int Y = Integer.parseInt(temp[2], 16);
			int X = Integer.parseInt(temp[3], 16);
			int W = Integer.parseInt(temp[4], 16);

			counter = Z + Y * 256L + X * 65536L + W * 16777216L;
		} else {
			// If the count cannot be read, the previous counter is advanced by one instead.
			counter++;
		}

		return result;
	}

	/**
	 * EMV
	 *
	 * @return
	 */
	public int process() {
		// Spins until any earlier process call has reached finishProcess, so only one transaction
		// runs at a time.
		while (whileFlag)
			;

		whileFlag = true;

		// init
		boolean isAutoReverse = false;
		boolean needReverse = false;
		boolean isOnlineOK = false;
		// Stays ONLINE_DENIAL unless an online response changes it.
		int isOnlineResult = EMVConstants.ONLINE_DENIAL;
		String script = "";
		List<String> apps = null;
		msg = "";
		cancelFlag = false;
		verfityFlag = false;

		// Encryption mode, first get KSN
		if (isEncrypt()) {
			if (isShowAPDU())
				Log.d(TAG, "Get current KSN...");
			// The KSN response is stripped of spaces and then checked; on failure process returns
			// EMV_ERROR before starting the APDU worker.
			curKSN = settings.getEncryptKSN();
			curKSN = curKSN.replaceAll(" ", "");
			if (isShowAPDU())
				Log.d(TAG, "Current KSN:" + curKSN);
			if (!checkResponse(curKSN)) {
				if (isShowAPDU())
					Log.d(TAG, "get KSN error...");
				whileFlag = false;
				return EMVConstants.EMV_ERROR;
			}
			curKSN = curKSN.replaceAll(" ", "");
			// Keeps the first 14 hex characters, which is seven bytes.
			curKSN = curKSN.substring(0, 14);
		}

		// Send and receive APDU in new threads
		exchangeAPDU();

		if (isShowAPDU()) {
			Log.d(TAG, "App Slt...");
		}
		// The kernel returns candidate applications as JSON strings. A null or empty list, or a
		// status other than STATUS_OK, ends the transaction in the final else branch.
		apps = appSelect(param.getSlot());
		if (cancelFlag) {
			// Transaction canceled
			if (isShowAPDU()) {
				Log.d(TAG, "Cancel the process");
			}
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		} else if (status == EMVConstants.STATUS_OK && apps != null
				&& !apps.isEmpty()) {

			if (isShowAPDU()) {
				Log.d(TAG, "App Slt Ok!");
			}
			if (isShowAPDU()) {
				Log.d(TAG, "Final Slt...");
			}

			int ret = -1;
			// Candidate applications sorted for the listeners
			List<String> list = null;
			// The loop repeats only when an application has to be dropped and selection tried
			// again. Every other path returns.
			while (true) {
				ret = -1;

				// A single candidate is chosen automatically unless its priority has bit 0x80 set.
				// For example, priority 0x81 sends the list to the listeners, while 0x01 selects
				// index 0. A JSON error also falls back to asking the listeners.
				if (apps.size() == 1) {
					try {
						if (isShowAPDU()) {
							Log.d(TAG, "App: " + apps.get(0));
						}
						JSONObject json = new JSONObject((String) apps.get(0));
						if (json.getInt("priorityExistFlg") != 0) {
							int priority = json.getInt("priority");
							if ((priority & 0x80) != 0) {
								// Forced selection
								ret = -1;
							} else {
								// Select directly
								ret = 0;
							}
						} else {
							ret = 0;
						}
					} catch (Exception e) {
						if (isShowAPDU()) {
							Log.d(TAG,
									"Final Slt Fail["
											+ e.getLocalizedMessage() + "]");
						}
						ret = -1;
					}
				}

				if (ret < 0) {
					if (apps != null && apps.size() > 0) {
						// The sorted list is built only once and then kept in step with apps by
						// later removals. AppBean's ordering decides the order shown to the
						// listeners.
						if (list == null) {
							Gson gson = new Gson();
							List<AppBean> tmp = new ArrayList<AppBean>();
							for (String item : apps) {
								if (isShowAPDU()) {
									Log.d(TAG, "App: " + item);
								}
								AppBean bean = gson.fromJson(item, AppBean.class);
								bean.content = item;
								tmp.add(bean);
							}
							Collections.sort(tmp);
							list = new ArrayList<String>();
							for (AppBean bean : tmp) {
								list.add(bean.content);
							}
							tmp.clear();
						}

						// Stops at the first listener that returns an index inside the list;
						// out-of-range answers are passed on to the next listener.
						for (EMVListener l : _listeners) {
							ret = l.onSelectApp(list);
							if (ret >= 0 && ret < list.size()) {
								break;
							}
						}

						int index = -1;
						if (ret >= 0 && ret < list.size()) {
							// The chosen entry is mapped back to its position in apps, because
							// finalSelect takes the kernel's index, not the sorted one.
							index = apps.indexOf(list.get(ret));
						}

						if (isShowAPDU()) {
							Log.d(TAG, "Sel Idx " + index);
						}
						ret = index;
					}
				}

				if (cancelFlag) {
					// Transaction canceled
					if (isShowAPDU()) {
						Log.d(TAG, "Cancel the process");
					}
					finishProcess();
					msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				// A missing or invalid choice ends the transaction as a user cancel.
				if (ret < 0 || ret >= apps.size()) {
					if (isShowAPDU()) {
						Log.d(TAG, "Final Slt Cancel");
					}
					finishProcess();
					msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				finalSelect(ret);
				if (cancelFlag) {
					// Transaction canceled
					if (isShowAPDU()) {
						Log.d(TAG, "Cancel the process");
					}
					finishProcess();
					msg = "Trans Terminated!";
					return EMVConstants.EMV_USER_CANCEL;
				}

				// On a reselect request the application is removed from both lists and the loop
				// starts again with the ones left.
				if (status == EMVConstants.EMV_RESELECT_APP) {
					if (isShowAPDU()) {
						Log.d(TAG, "ReSel App");
					}
					String app = apps.remove(ret);
					if (list != null) {
						list.remove(app);
					}
				} else if (status == EMVConstants.STATUS_OK) {
					if (isShowAPDU()) {
						Log.d(TAG, "Get Final Slt");
					}
					// The final application is selected to obtain the TLV data
					// of the transaction
					getFinalApp();
					if (cancelFlag) {
						// Transaction canceled
						if (isShowAPDU()) {
							Log.d(TAG, "Cancel the process");
						}
						finishProcess();
						msg = "Trans Terminated!";
						return EMVConstants.EMV_USER_CANCEL;
					}

					if (status != EMVConstants.STATUS_OK) {
						if (isShowAPDU()) {
							Log.d(TAG, "GetFinalApp Fail!");
						}
						finishProcess();
						msg = "Trans Terminated!";
						return status;
					} else {
						if (isShowAPDU()) {
							Log.d(TAG, "Account Slt...");
						}
						if (isShowAPDU()) {
							Log.d(TAG, "GPO Proccess...");
						}

						StringBuffer temp = new StringBuffer();
						// Pads the counter's last four decimal digits with leading zeros. For
						// example, 123 gives "0123" and 123456 gives "3456".
						temp.append(Long.toString(counter % 10000));
						int diff = 4 - temp.length();
						for (int i = 0; i < diff; i++) {
							temp.insert(0, "0");
						}
						setTLVData(40769, temp.toString());

						setTLVData(40761, "05");

						// Start GPO
						getProcessOption();
						if (cancelFlag) {
							// Transaction canceled
							if (isShowAPDU()) {
								Log.d(TAG, "Cancel the process");
							}
							finishProcess();
							msg = "Trans Terminated!";
							return EMVConstants.EMV_USER_CANCEL;
						}

						if (status == EMVConstants.STATUS_OK) {
							// The sorted list is cleared once GPO succeeds. A later retry path
							// would then remove from an empty list, which has no effect.
							if (list != null) {
								list.clear();
							}

							if (isShowAPDU()) {
								Log.d(TAG, "Read Data...");
							}
							readAppData();
							if (cancelFlag) {
								// Transaction canceled
								if (isShowAPDU()) {
									Log.d(TAG, "Cancel the process");
								}
								finishProcess();
								msg = "Trans Terminated!";
								return EMVConstants.EMV_USER_CANCEL;
							}

							if (status != EMVConstants.STATUS_OK) {
								if (isShowAPDU()) {
									Log.d(TAG, "Read Data Fail!");
								}
								finishProcess();
								msg = "Trans Terminated!";
								return status;
							} else {
								// Card details are logged only when encryption is off, so plain
								// card data is not written to the log in encrypted mode.
								if (isShowAPDU() && !this.isEncrypt()) {
									Log.d(TAG, "Read Data OK!");
									Log.d(TAG, "Terminal Capabilities: "
											+ getTLVDataByTag(40755));
									Log.d(TAG, "Additional Terminal Capabilities: "
											+ getTLVDataByTag(40768));
									Log.d(TAG,
											"Card No: " + getTLVDataByTag(90));
									String hex = getTLVDataByTag(
											24352);
									if (hex != null && !"".equals(hex)) {
										Log.d(TAG, "Card Holder: "
												+ new String(StringUtils
														.convertHexToBytes(hex)));
									} else {
										Log.d(TAG, "Card Holder: ");
									}
									Log.d(TAG, "Expiration Date: "
											+ getTLVDataByTag(
													24356));
									Log.d(TAG, "Service Code: "
											+ getTLVDataByTag(
													24368));
								}
							}

							// Read-only transactions stop here with STATUS_OK, after reading the
							// card and before any listener confirmation or authentication.
							if (param.isReadOnly()) {
								finishProcess();
								return EMVConstants.STATUS_OK;
							}

							// Listeners see the card data here and must accept it before
							// authentication can go on.
							if (!display()) {
								if (isShowAPDU()) {
									Log.d(TAG, "Cancel the process");
								}
								finishProcess();
								msg = "Trans Terminated!";
								return EMVConstants.EMV_USER_CANCEL;
							}


							if (isShowAPDU()) {
								Log.d(TAG, "Add CAPK...");
							}
							// The key index and RID come from the card's data. If either is
							// missing, no CAPK or revocation entry is loaded and authentication
							// goes ahead without them.
							String key = getTLVDataByTag(143);
							Log.d(TAG, "keyId====>:"+key);
							if (status == EMVConstants.STATUS_OK && key != null) {
								String rid = getTLVDataByTag(40710);
								if (status == EMVConstants.STATUS_OK && rid != null) {
									addCapk(key, rid);
									if (status != EMVConstants.STATUS_OK) {
										if (isShowAPDU()) {
											Log.d(TAG, "Add CAPK Fail!");
										}
										finishProcess();
										msg = "Add CAPK Fail, Trans Terminated!";
										return status;
									} else {
										if (isShowAPDU()) {
											Log.d(TAG, "Add Revoc...");
										}
										addRevoc(key, rid);
										if (status != EMVConstants.STATUS_OK) {
											if (isShowAPDU()) {
												Log.d(TAG, "Add Revoc Fail!");
											}
											finishProcess();
											msg = "Add Revoc Fail, Trans Terminated!";
											return status;
										}
									}
								}
							}

							if (cancelFlag) {
								// Transaction canceled
								if (isShowAPDU()) {
									Log.d(TAG, "Cancel the process");
								}
								finishProcess();
								msg = "Trans Terminated!";
								return EMVConstants.EMV_USER_CANCEL;
							}

							// Card Authentication
							if (isShowAPDU()) {
								Log.d(TAG, "Card Auth...");
							}
							cardAuth();
							if (cancelFlag) {
								// Transaction canceled
								if (isShowAPDU()) {
									Log.d(TAG, "Cancel the process");
								}
								finishProcess();
								msg = "Trans Terminated!";
								return EMVConstants.EMV_USER_CANCEL;
							}

							if (status != EMVConstants.STATUS_OK) {
								if (isShowAPDU()) {
									Log.d(TAG, "Card Auth Fail!");
								}
								finishProcess();
								msg = "Trans Terminated!";
								return status;
							} else {
								if (isShowAPDU()) {
									Log.d(TAG, "TransProcess...");
								}
								// Deal with restrictions and CVM
								ret = transProcess();

								if (cancelFlag) {
									// Transaction canceled
									if (isShowAPDU()) {
										Log.d(TAG, "Cancel the process");
									}
									finishProcess();
									msg = "Trans Terminated!";
									return EMVConstants.EMV_USER_CANCEL;
								}

								if (status < EMVConstants.STATUS_OK) {
									if (isShowAPDU()) {
										Log.d(TAG, "TransProcess Fail!");
									}
									finishProcess();
									msg = "Trans Terminated!";
									return status;
								} else {
									// Pin treatment
									if (status > EMVConstants.STATUS_OK
											&& ((status == EMVConstants.EMV_CVM_OFF_PLAIN_PIN
													|| status == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) && ret > 0
											|| status == EMVConstants.EMV_CVM_ONLINE_PIN
											&& ret >= 0)) {
										if (isShowAPDU()) {
											Log.d(TAG, "PINEntryProc...");
										}

										// The flag is true only while PIN entry is in progress.
										verfityFlag = true;
										pinEntryProcess(ret);
										verfityFlag = false;

										if (cancelFlag) {
											// Transaction canceled
											if (isShowAPDU()) {
												Log.d(TAG, "Cancel the process");
											}
											finishProcess();
											msg = "Trans Terminated!";
											return EMVConstants.EMV_USER_CANCEL;
										}

										// A user cancel during PIN entry is not treated as a
										// failure here, so the transaction goes on to action
										// analysis.
										if ((status != EMVConstants.STATUS_OK && status != EMVConstants.EMV_USER_CANCEL)) {
											if (isShowAPDU()) {
												Log.d(TAG, "PINEntryProc Fail!");
											}
											finishProcess();
											msg = "Trans Terminated!";
											return status;
										}
									}

									if (isShowAPDU()) {
										Log.d(TAG, "9f07:"
												+ getTLVDataByTag(40711) + ";95:"
												+ getTLVDataByTag(149));
									}

									Log.d(TAG,"ActionAnalyse...");
									// An EMV_AC_TC result means offline approval; any other result
									// with STATUS_OK sends the transaction online.
									ret = actionAnalyse();
									if (cancelFlag) {
										// Transaction canceled
										if (isShowAPDU()) {
											Log.d(TAG, "Cancel the process");
										}
										finishProcess();
										msg = "Trans Terminated!";
										return EMVConstants.EMV_USER_CANCEL;
									}

									if (status == EMVConstants.EMV_DENIAL) {
										if (isShowAPDU()) {
											Log.d(TAG, "Trans Declined!");
										}
										finishProcess();
										msg = "Trans Declined!";
										return status;
									} else if (status == EMVConstants.EMV_NOT_ACCEPT) {
										if (isShowAPDU()) {
											Log.d(TAG, "Not Accept!");
										}
										finishProcess();
										msg = "Not Accept!";
										return status;
									} else if (status != EMVConstants.STATUS_OK) {
										if (isShowAPDU()) {
											Log.d(TAG, "Trans Terminated!");
										}
										finishProcess();
										msg = "Trans Terminated!";
										return status;
									} else {
										if (ret == EMVConstants.EMV_AC_TC) {
											if (isShowAPDU()) {
												Log.d(TAG, "Trans Approved!");
											}
											confirmMsgProcess();

											finishProcess();
											msg = "Trans Approved!";

											return EMVConstants.STATUS_OK;
										} else {
											if (isShowAPDU()) {
												Log.d(TAG, "Trans Online...");
											}
											// The first listener to return a non-null response
											// supplies the host reply.
											EMVResponse emvResponse = onlineMsgProcess();
											if (cancelFlag) {
												// Transaction canceled
												if (isShowAPDU()) {
													Log.d(TAG, "Cancel the process");
												}
												finishProcess();
												msg = "Trans Terminated!";
												return EMVConstants.EMV_USER_CANCEL;
											}

											if (emvResponse != null) {
												isOnlineOK = emvResponse.getStatus() == EMVConstants.ONLINE_APPROVE;
												isOnlineResult = isOnlineOK ? EMVConstants.ONLINE_APPROVE
														: EMVConstants.ONLINE_DENIAL;

												// The response code has to be exactly four
												// characters after trimming. Otherwise the online
												// result becomes ONLINE_FAILED and a reversal is
												// flagged, even when the status says approved.
												if (emvResponse.getARC() == null
														|| emvResponse.getARC()
																.trim()
																.length() != 4) {
													isOnlineOK = false;
													isOnlineResult = EMVConstants.ONLINE_FAILED;
													needReverse = true;
												} else {
													needReverse = false;
													setTLVData(138,
															emvResponse.getARC()
																	.trim());
												}

												// Issuer authentication data is passed to the kernel
												// only when it is 16 to 32 characters long; other
												// lengths are silently ignored.
												if (emvResponse.getIAD() != null
														&& emvResponse.getIAD()
																.trim()
																.length() >= 16
														&& emvResponse.getIAD()
																.trim()
																.length() <= 32) {
													setTLVData(145,
															emvResponse.getIAD()
																	.trim());
												}

												script = emvResponse
														.getScript() != null ? emvResponse
														.getScript().trim()
														: "";
											} else {
												// No online response: the transaction fails online
												isOnlineResult = EMVConstants.ONLINE_FAILED;
												// No response from any listener marks the
												// transaction for automatic reversal if the card
												// does not approve.
												isAutoReverse = true;
											}

											// The kernel completes the transaction using the
											// issuer script, the earlier analysis result and the
											// online outcome.
											onlineDataProcess(script, ret,
													isOnlineResult);

											// The script result is stored in the kernel under tag
											// 57137, so later TLV reads include it.
											String result = getScriptResult();
											if (result != null) {
												setTLVData(57137,
														result);
											}
											if (cancelFlag) {
												// Transaction canceled
												if (isShowAPDU()) {
													Log.d(TAG, "Cancel the process");
												}
												finishProcess();
												msg = "Trans Terminated!";
												return EMVConstants.EMV_USER_CANCEL;
											}

											// If the card approves but online processing was not
											// OK, listeners get a reversal notice before the
											// confirm notice.
											if (status == EMVConstants.STATUS_OK) {
												if (isOnlineOK) {
													if (isShowAPDU()) {
														Log.d(TAG,
																"Txn Online Approved!");
													}
													msg = "Txn Online Approved!";
												} else {
													reversalMsgProcess();
													if (isShowAPDU()) {
														Log.d(TAG,
																"Trans Approved!");
													}
													msg = "Trans Approved!";
												}
												confirmMsgProcess();
											} else if (status == EMVConstants.EMV_DENIAL) {
												if (isShowAPDU()) {
													Log.d(TAG,
															"Txn Online Declined!");
												}
												// On decline, a reversal is sent when the host
												// approved, when there was no reply, or when the
												// reply was malformed.
												if (isOnlineOK
														|| isAutoReverse
														|| needReverse) {
													reversalMsgProcess();
												}
												msg = "Txn Online Declined!";
											} else if (status == EMVConstants.EMV_NOT_ACCEPT) {
												if (isShowAPDU()) {
													Log.d(TAG, "Not Accept!");
												}
												msg = "Not Accept!";

												if (isOnlineOK || isAutoReverse) {
													reversalMsgProcess();
												}
											} else {
												if (isShowAPDU()) {
													Log.d(TAG,
															"Trans Terminated!");
												}
												msg = "Trans Terminated!";
												if (isOnlineOK || isAutoReverse) {
													reversalMsgProcess();
												}
											}
											finishProcess();
											return status;
										}
									}
								}
							}
						} else if (status == EMVConstants.ICC_RSP_6985
								|| status == EMVConstants.EMV_RSP_ERR) {
							if (isShowAPDU()) {
								Log.d(TAG, "ReSel App");
							}
							String app = apps.remove(ret);
							if (list != null) {
								list.remove(app);
							}
						} else {
							if (isShowAPDU()) {
								Log.d(TAG, "GPO Proc Fail!");
							}
							finishProcess();
							msg = "Trans Terminated!";
							return status;
						}
					}
				} else {
					if (isShowAPDU()) {
						Log.d(TAG, "Final Slt Fail");
					}
					finishProcess();
					msg = "Trans Terminated!";
					return status;
				}
			}
		} else {
			if (isShowAPDU()) {
				Log.d(TAG, "App Slt Fail!");
			}
			finishProcess();
			msg = "Trans Terminated!";
			return status;
		}
	}

	/**
	 * Initialize the EMV/PBOC core software and set the EMV/PBOC program
	 * parameters
	 *
	 * @param param_EMV
	 * @param transDate
	 */
	private native void kernelInit(EMV_Param param_EMV, EMV_TransData transDate);
	/**
	 * After selecting an application, the kernel returns a list of candidate
	 * applications
	 *
	 * @return
	 */
	private native List<String> appSelect(int slot);
	/**
	 * final application selection
	 */
	private native void finalSelect(int appIdx);
	/**
	 * get tlv data by tag
	 *
	 * @param tag
	 *            EMV specify tag.
	 * @return return tlv data for param tag.
	 */
	private native String getTLVDataByTag(int tag);
	/**
	 * get pboc final selected app data GPO cipher code is used the same card
	 * authentication procedure with read record, but there are no record number
	 * conditions
	 */
	private native void getFinalApp();
	/**
	 * Notify the kernel to enter the GPO process
	 */
	private native void getProcessOption();
	/**
	 * read data.
	 */
	private native void readAppData();
	private native void cardAuth();
	/**
	 * transaction TransProc
	 *
	 * @return
	 */
	private native int transProcess();
	private native int actionAnalyse();
	private native void onlineDataProcess(String scriptInputData,
										  int action_analyse_result, int onlineResult);
	/**
	 * get tag data by tag list
	 *
	 * @param tagList
	 *            EMV specify tag list.
	 * @return return all tlv by tag list.
	 */
	public String getIcTAGs(int[] tagList) {
		// Unlike getField55, a missing tag is still written, with a length of "00" and no value.
		// For example, an absent tag yields only its hex tag followed by 00.
		StringBuffer tagValues = new StringBuffer();
		for (int tag : tagList) {
			String value = getTLVDataByTag(tag);
			tagValues.append(Settings.getHexString(tag));
			if (value != null) {
				tagValues.append(Settings.getHexString(value.length() / 2));
				tagValues.append(value);
			} else {
				tagValues.append("00");
			}
		}

		return tagValues.toString();
	}
	
	/**
	 * Same output as getIcTAGs.
	 */
	public String getTagValues(int[] tagList) {
		return getIcTAGs(tagList);
	}

	/**
	 * Given all the necessary EMV tags
	 *
	 * @return
	 */
	public String getAllTagValues() {
		// The tags are written in this order, and each appears even when the kernel has no value
		// for it.
		int[] tags = { 79, 80,
				87, 90,
				130, 132,
				137, 138,
				142, 149,
				154, 155,
				156, 24352,
				24356, 24357,
				24362, 24368,
				24372, 40705,
				40706, 40707,
				40710, 40711,
				40713, 40717,
				40718, 40719,
				40720, 40722,
				40726, 40730,
				40732, 40734,
				40737, 40742,
				40743, 40755,
				40756, 40757,
				40758, 40759,
				40761, 40768,
				40769, 40782 };
		return getIcTAGs(tags);
	}

	/**
	 * Power off the card in the current slot
	 */
	public void icOff() {

		// Waits for a running process and for pending sends to end before powering off the card.
		while (whileFlag)
			;
		while (sendFlag)
			;
		if (isShowAPDU()) {
			Log.d(TAG, "IC Off");
		}

		String strRet = settings.off(slot);

		if (isShowAPDU()) {
			Log.d(TAG, "Response <= " + strRet);
		}
		if (isShowAPDU()) {
			if (this.msg != null && !"".equals(this.msg)) {
				Log.d(TAG, "MSG = " + this.msg);
			}
		}
	}

	/**
	 * Notify the listeners that the transaction is confirmed
	 */
	private void confirmMsgProcess() {
		// Every listener is notified; none can stop the others from being called.
		for (EMVListener l : _listeners) {
			l.onConfirmData();
		}
	}

	private void reversalMsgProcess() {
		for (EMVListener l : _listeners) {
			l.onReversalData();
		}
	}

	/**
	 * The online process. Returns the first response submitted by a listener
	 *
	 * @return
	 */
	private EMVResponse onlineMsgProcess() {

		// Returns null when there are no listeners or every one returns null; process treats that
		// as an online failure.
		for (EMVListener l : _listeners) {
			EMVResponse response = l.onSubmitData();
			if (response != null) {
				return response;
			}
		}

		return null;
	}

	/**
	 * Verify the PIN
	 *
	 * @param PINType
	 *            int
	 * @param PIN
	 *            String
	 */
	private native void pinVerify(int PINType, String PIN);
	/**
	 * Processing PIN box
	 *
	 * @param pinstatus
	 *            int
	 */
	private void pinEntryProcess(int pinstatus) {
		// temp follows the latest status to pick the PIN type, and pinstatus1 counts the tries
		// left, going down by one per attempt.
		String PIN = null;
		int temp = status;
		int pinstatus1 = pinstatus;
		if (isShowAPDU()) {
			Log.d(TAG, "Start Pin Verfity Pin Type=" + temp + " Try Cnt="
					+ pinstatus1);
		}
		while (temp != EMVConstants.STATUS_OK
				&& ((temp == EMVConstants.EMV_CVM_OFF_PLAIN_PIN || temp == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN)
				&& pinstatus1 > 0 || temp == EMVConstants.EMV_CVM_ONLINE_PIN
				&& pinstatus >= 0)) {
			if (isShowAPDU()) {
				Log.d(TAG, "Pin Verfity Pin Type=" + temp + " Try Cnt="
						+ pinstatus1);
			}
			if (temp == EMVConstants.EMV_CVM_ONLINE_PIN) {
				// Present online PIN
				PIN = readPin(EMVConstants.EMV_CVM_ONLINE_PIN, pinstatus1);
				// A PIN that is null or shorter than four characters is sent as empty. If the
				// status still shows online PIN afterwards, it is set to STATUS_OK so the flow
				// continues.
				if (PIN != null && PIN.length() >= 4) {
					pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, PIN);
				} else {
					pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, "");

					if (status == EMVConstants.EMV_CVM_ONLINE_PIN) {
						status = EMVConstants.STATUS_OK;
					}
				}
				pinstatus1--;
				if (isShowAPDU()) {
					Log.d(TAG,
							"EMV_CVM_ONLINE_PIN Pin Len="
									+ (PIN == null ? 0 : PIN.length())
									+ " Status=" + status);
				}
			} else if (temp == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) {
				PIN = readPin(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, pinstatus1);
				if (PIN != null && PIN.length() >= 4) {
					pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, PIN);
				} else {
					pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, "");

					if (status == EMVConstants.EMV_CVM_ONLINE_PIN) {
						status = EMVConstants.STATUS_OK;
					}
				}
				pinstatus1--;
				if (isShowAPDU()) {
					Log.d(TAG,
							"EMV_CVM_OFF_PLAIN_PIN Pin Len="
									+ (PIN == null ? 0 : PIN.length())
									+ " Status=" + status);
				}
			} else if (temp == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) {
				PIN = readPin(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, pinstatus1);
				if (PIN != null && PIN.length() >= 4) {
					pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, PIN);
				} else {
					pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, "");

					if (status == EMVConstants.EMV_CVM_ONLINE_PIN) {
						status = EMVConstants.STATUS_OK;
					}
				}
				pinstatus1--;
				if (isShowAPDU()) {
					Log.d(TAG,
							"EMV_CVM_OFF_ENCRYPT_PIN Pin Len="
									+ (PIN == null ? 0 : PIN.length())
									+ " Status=" + status);
				}
			} else {
				// Any other status ends PIN entry at once, leaving the status as it is.
				if (isShowAPDU()) {
					Log.d(TAG, "EMV_CVM_CMD_CANCEL");
				}
				return;
			}
			// Stops once the kernel reports STATUS_OK or a user cancel, or when no tries are left.
			// Otherwise it prompts again for whatever PIN type the new status names.
			temp = status;
			if (temp == EMVConstants.STATUS_OK
					|| temp == EMVConstants.EMV_USER_CANCEL || pinstatus1 <= 0) {
				break;
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return msg;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	/**
	 * Set whether the device is connected over Bluetooth
	 *
	 * @param isBlueTooth
	 */
	public void setBlueTooth(boolean isBlueTooth) {
		this.isBlueTooth = isBlueTooth;
	}

	public void setUsbOTG(boolean isUsbOTG) {
		this.isUsbOTG = isUsbOTG;
	}

	public boolean isBlueTooth() {
		return this.isBlueTooth;
	}

	public boolean isUsbOTG() {
		return this.isUsbOTG;
	}

	/**
	 * Whether to show APDU process
	 *
	 * @return showFlag
	 */
	public boolean isShowAPDU() {
		// Controls most debug logging in this class; a few log lines ignore it.
		return showFlag;
	}

	/**
	 * Set whether to show APDU process
	 *
	 * @param showFlag
	 */
	public void setShowAPDU(boolean showFlag) {
		this.showFlag = showFlag;
	}

	/**
	 * Get the issuer script result
	 *
	 * @return
	 */
	public native String getScriptResult();
	/**
	 * 设置TLV数据
	 *
	 * @param tag
	 * @param hexValue
	 */
	public native void setTLVData(int tag, String hexValue);
	/**
	 * Get the track 2 equivalent data
	 *
	 * @return track 2 data or null.
	 */
	public String getICTrack2Data() {
		// A trailing lowercase 'f' pad is removed; for example, "...1231f" becomes "...1231". An
		// uppercase F is kept.
		String track2 = getTLVDataByTag(87);

		if (track2 != null && track2.endsWith("f")) {
			track2 = track2.substring(0, track2.length() - 1);
		}
		return track2;
	}

	/**
	 * Signature DATA
	 *
	 * @param tag
	 * @return
	 */
	public String getTLVData(int tag) {
		// With encryption off, the raw hex value is returned, including null.
		boolean isEncrypt = isEncrypt();
		String tlv = getTLVDataByTag(tag);

		if (!isEncrypt){
			return tlv;
		}

		if (tlv == "" || tlv == null || "".equals(tlv)) {
			return null;
		}

		StringBuffer signTemp = new StringBuffer();
		// The length byte counts the value plus the two prefix bytes. For example, a 2-byte value
		// "1234" gets length 4, then "7001" or "7002", then "1234", sent as spaced bytes.
		signTemp.append(Settings.getHexString((tlv.length() / 2) + 2));

		// If emvType matches neither constant, no prefix is written, but the length still counts
		// two extra bytes.
		if (emvType == Settings.EMV_DATA_ENCRYPT) {
			signTemp.append("7001");
		} else if (emvType == Settings.EMV_DATA_DECRYPT) {
			signTemp.append("7002");
		}

		signTemp.append(tlv);
		signTemp.toString().replaceAll("..", "$0 ");
		String ret = getDataWithCipherCode(signTemp.toString()
				.replaceAll("..", "$0 "));

		// Returns the value's own byte length in hex, a space, then the device's raw response.
		return Settings.getHexString(tlv.length() / 2) + " " + ret;
	}

	public String getIcPan() {
		String pan = getTLVDataByTag(90);

		// Uses the same trailing 'f' removal as getICTrack2Data.
		if (pan != null && pan.endsWith("f")) {
			pan = pan.substring(0, pan.length() - 1);
		}
		return pan;
	}

	public String getIcSeq() {
		// A leading "0" is added to the kernel value; for example, "01" becomes "001".
		return "0" + getTLVDataByTag(24372);
	}
	
public boolean isRunning(){
    	
    	// True from the start of process until finishProcess.
    	return whileFlag;
    }

	public String getKSN() {
		return curKSN;
	}

	public boolean isEncrypt() {
		return this.encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public int getEmvType() {
		return this.emvType;
	}

	public void setEmvType(int type) {
		this.emvType = type;
	}

	public void cancel() {
		// The flag is set before the exchange is stopped, so the running process sees the cancel
		// at its next check. The call then blocks until sending ends and process has finished.
		this.cancelFlag = true;
		finishExchangeAPDU();

		while (sendFlag)
			;
		while (whileFlag)
			;
	}
}
