package com.symevan;

import android.annotation.SuppressLint;
import android.util.Log;

import com.symevan.ble.PinPadEvent;
import com.symevan.emv.EMVApp;
import com.symevan.emv.EMVCapk;
import com.symevan.emv.EMVParam;
import com.symevan.emv.EMVRevoc;
import com.symevan.helper.M1Helper;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;
import com.symevan.utils.ValueUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides operations, configurations and parameters settings with the device.
 */
public class Settings {

    /**
     * Read the card data without data transfer via standard ADPU commands.
     */
    public static int APDU_WP_RP = 0x01;

    /**
     * Read the card data with 3DES data transfer via standard ADPU
     * commands.
     */
    public static int APDU_WP_R3DES = 0x02;

    /**
     * Read the card data with DUKPT data transfer via standard ADPU
     * commands.
     */
    public static int APDU_WP_RDUKPT = 0x03;

    /**
     * Write the data with 3DES data transfer, and read the card data with
     * 3DES data transfer via standard ADPU commands.
     */
    public static int APDU_W3DES_R3DES = 0x04;

    /**
     * Write the data with DUKPT data transfer, and read the card data with
     * DUKPT data transfer via standard ADPU commands.
     */
    public static int APDU_WDUKPT_RDUKPT = 0x05;

    /**
     * Write the data with 3DES data transfer, and read the card data
     * without data transfer via standard ADPU commands.
     */
    public static int APDU_W3DES_RP = 0x06;

    /**
     * Write the data with DUKPT data transfer, and read the card data
     * without data transfer via standard ADPU commands.
     */
    public static int APDU_WDUKPT_RP = 0x07;

    /**
     * Read the track1 data.
     */
    public static int TRACK_1 = 0x01;

    /**
     * Read the track2 data.
     */
    public static int TRACK_2 = 0x02;

    /**
     * Read the both track1 and track2 data.
     */
    public static int TRACK_BOTH = 0x03;

    /**
     * No data transfer.
     */
    public static int TYPE_PLAINTEXT = 0x01;

    /**
     * 3DES data transfer.
     */
    public static int TYPE_3DES = 0x02;

    /**
     * DUKPT data transfer.
     */
    public static int TYPE_DUKPT = 0x03;

    /**
     * DUKPT data transfer for Payshield security module.
     */
    public static int TYPE_DUKPT_HSM = 0x04;

    /**
     * Plain pin without data transfer.
     */
    public static int PIN_TYPE_PLAIN_TEXT = 0x02;

    /**
     * 3DES pin data transfered with TMK key.
     */
    public static int PIN_TYPE_3DES = 0x01;

    /**
     * DUKPT pin data transfer.
     */
    public static int PIN_TYPE_DUKPT = 0x00;

    /**
     * Data transfer to EMV kernel.
     */
    public static int EMV_DATA_ENCRYPT = 0x01;

    /**
     * Receive encrypted data from EMV kernel.
     */
    public static int EMV_DATA_DECRYPT = 0x02;

    /**
     * Card contact slot mode.
     */
    public static int SLOT_IC = 0x00;

    /**
     * Card RF slot mode, for RF typeA.
     */
    public static int SLOT_RF = 0x05;

    /**
     * Card M1 mode.
     */
    public static int SLOT_M1 = 0x06;

    /**
     * Card RF slot mode, for RF typeB.
     */
    public static int SLOT_RF_B = 0x07;

    /**
     * Mode define for OTG reader, keyboard output.
     *
     */
    public static int OTG_KEYBOARD_OUTPUT_MODE = 0x01;

    /**
     * Mode define for OTG reader, software receiving data.
     *
     */
    public static int OTG_SOFTWARE_READ_MODE = 0x00;

    private SwipeHandler swipeHandler;

    /**
     * This is unspaced hex. getDataWithAPDU compares it against responses after their spaces are
     * removed, so it must stay lowercase and unspaced to match.
     */
    private String responseTrailer = "3f49434550";

    /**
     * The handler is used for every command. Methods without the power guard call it directly and
     * throw if it is null.
     */
    public Settings(SwipeHandler swipe){
        this.swipeHandler=swipe;
    }

    /**
     * A missing handler counts as unpowered, so every guarded method returns null or false instead
     * of throwing.
     */
    private boolean isPowerOn(){
        if (swipeHandler != null){
            return swipeHandler.isPowerOn();
        }else {
            return false;
        }
    }

    private String byteToHex(byte value) {
        try {
            return StringUtils.convertBytesToHex(new byte[]{value});
        } catch (Exception e) {
            return null;
        }
    }

    public String TagChangeKey(String key) {
        if (!this.isPowerOn())
            return null;

        return this.swipeHandler.getDataWithCipherCode(CommandStrings.setTimeoutCommand + key);
    }

    public String TagGetCount() {
        if (!this.isPowerOn())
            return null;

        return this.swipeHandler.getDataWithCipherCode(CommandStrings.setLevelCommand);
    }

    public String TagGetPageData(String page, String length) {
        if (!this.isPowerOn())
            return null;

        return this.swipeHandler.getDataWithCipherCode(CommandStrings.setChannelCommand + page + length);
    }

    public String TagGetVersion() {
        if (!this.isPowerOn())
            return null;

        return this.swipeHandler.getDataWithCipherCode(CommandStrings.setModeCommand);
    }

    public String TagKeyProtect(String page, String mode) {
        if (!this.isPowerOn())
            return null;

        return this.swipeHandler.getDataWithCipherCode(CommandStrings.setThresholdCommand + page + mode);
    }

    public String TagSetPageData(String data) {
        if (!this.isPowerOn())
            return null;

        return this.swipeHandler.getDataWithCipherCode(CommandStrings.setSpeedCommand + data);
    }

    public String TagVerifyKey(String key) {
        if (!this.isPowerOn())
            return null;

        return this.swipeHandler.getDataWithCipherCode(CommandStrings.setFilterCommand + key);
    }

    /**
     * Close the special bluetooth keypad.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String blePinClose() { return getDataWithCipherCode("02 03 01"); }

    /**
     * Open the special bluetooth keypad.
     *
     * @param pan
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String blePinOpen(String pan) {
        // The 12 characters before the last character of the PAN are sent as ASCII hex. The frame
        // length is 12 + 4 = 16 → "10", and the account length is "0c". A PAN shorter than 13
        // characters returns null, and a null PAN throws.
        StringBuffer sb = new StringBuffer();

        if (pan.length() < 13)
            return null;
        // The last character is excluded, so the window is positions len−13 to len−2.
        String acctData = pan.substring(pan.length() - 13, pan.length() - 1);
        return getDataWithCipherCode(sb
                .append(getHexString(acctData.length() + 4))
                .append(" ")
                .append("03 00 01 "
                        + getHexString(acctData.length())
                        + StringUtils.convertStringToHex(acctData).replaceAll(
                        "..", "$0 ").trim()).toString());
    }

    /**
     * Open the special bluetooth keypad for special payment application.
     *
     * @param pinEncryptType
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String bluetoothPinOpen(String pinEncryptType) {
        // The pin type string itself is sent as the complete command, so it must already be a full
        // frame. Any value other than the three PinPadEvent constants throws instead of sending.
        if (PinPadEvent.PIN_TYPE_3DES.equals(pinEncryptType)
                || PinPadEvent.PIN_TYPE_DUKPT.equals(pinEncryptType)
                || PinPadEvent.PIN_TYPE_PLAIN.equals(pinEncryptType)) {
            return getDataWithCipherCode(pinEncryptType);
        } else {
            throw new IllegalArgumentException("Pin support plain text/3DES/DUKPT, plz use PIN_TYPE_PLAIN_TEXT/PIN_TYPE_3DES/PIN_TYPE_DUKPT");
        }
    }

    /**
     * Send command to mobile, clean out the pin.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String clearPinData() {
        // Sends one fixed command and returns the raw reply. There is no power check, unlike most
        // getters.
        return getDataWithCipherCode(CommandStrings.queryVersionCommand);
    }

    /**
     * Format the serial number: padded with 'f' to 26 characters, followed by its
     * XOR checksum and "0000".
     *
     * @param sn
     * @return the formatted serial number, spaced every byte.
     */
    public String formatSN(String sn) {

        int sn_len = sn.length();
        StringBuffer sb = new StringBuffer(32);
        if (sn_len > 26) {
            sb.append(sn.substring(0, 26));
        } else {
            sb.append(sn);
        }

        // For serials of 26 characters or more this loop runs zero times, because the start value
        // is zero or negative.
        for (int i = 26 - sn_len; i > 0; i--) {
            sb.append("f");
        }

        int checksum = 0;
        // Stepping by 2 over 26 characters covers exactly the 13 bytes. The first byte seeds the
        // checksum instead of being XORed with zero, which gives the same result.
        for (int i = 0; i < 26; i += 2) {
            if (i == 0)
                checksum = Integer.parseInt(sb.substring(i, i + 2), 16);
            else
                checksum = checksum
                        ^ Integer.parseInt(sb.substring(i, i + 2), 16);
        }

        // toHexString drops a leading zero, so checksums below 0x10 are padded to keep the block
        // at exactly 32 characters.
        if (checksum < 16) {
            sb.append(0);
        }
        sb.append(Integer.toHexString(checksum)).append("0000");

        // The regex adds a space after every pair, so the result ends with a trailing space.
        return sb.toString().replaceAll("..", "$0 ");

    }

    /**
     * Get the power life for the device.
     *
     * @return return the battery capacity. The capacity is percentage.
     */
    public String getBattery() {
        if (!this.isPowerOn()) {
            return null;
        } else {
            return this.swipeHandler
                     .getDataWithCipherCode(CommandStrings.lengthCommand10);
        }
    }

    /**
     * To send the data with APDU command, and receive the response with the same APDU.
     *
     * @param mode
     *            is the APDU mode for sending data and receiving response.
     * @param length
     *            is the length of APDU command.
     * @param apduCommand
     *            is the APDU command.
     * @return The data is trimed which filter out the sw1 sw2.
     */
    public String getDataWithAPDU(int mode, int length, String apduCommand) {
        // With the reader unpowered, nothing is sent and null is returned. A null reply is passed
        // through unchanged.
        if (!this.isPowerOn()) {
            return null;
        } else {
            String temp = swipeHandler.getDataWithCipherCode(buildApduCommand(mode, length, apduCommand));
            if (temp != null) {//do decrypt
                temp = temp.replaceAll(" ", "");
                // Only responses that end with the trailer are decoded. Any other response is
                // returned with its spaces removed but otherwise unchanged. After decoding,
                // everything from the first occurrence of the trailer onward is dropped, so a
                // payload that happens to contain those five bytes is cut short there.
                if(temp.endsWith(responseTrailer)){
                    temp = xorDecode(temp).trim().split(responseTrailer)[0]; //decrypt and split the end of string which is the padding '3f49434550'
                }
                Log.i("SerialReader", "Apdu resp length : " + temp.length());
                return temp;
            } else {
                return temp;
            }
        }
    }

    /**
     * To send the data with APDU command, and receive the response without APDU.
     *
     * @param length
     * @param apduCommand
     * @return The data is trimed which filter out the sw1 sw2.
     */
    public String getDataWithAPDU(int length, String apduCommand) {
        // APDU_WP_RP is the mode that computes the APDU length itself, so callers without a mode
        // need no leading length byte.
        return getDataWithAPDU(APDU_WP_RP, length, apduCommand);
    }

    /**
     * To send the data with APDU command, and receive the response without APDU.
     *
     * @param apduCommand
     * @return The data is trimed which filter out the sw1 sw2.
     */
    public String getDataWithAPDU(String apduCommand) {
        // A response length of 0 is sent when the caller gives none.
        return getDataWithAPDU(0, apduCommand);
    }

    /**
     * This is the basic function to send command to device and get response with the same command. Usually the usb device would encrypt the
     * data and then send the data to mobile. Then the function decrypt the data and send back the original data for each command.
     *
     * @param instruction
     *            the command needed to send to mobile, like, '2a 3f49434550'.
     * @return The basic response for each command, like, '57 58'.
     */
    public String getDataWithCipherCode(String instruction) {
        // This has no power check. The reply is whatever the handler returns, including null.
        return swipeHandler.getDataWithCipherCode(instruction);
    }

    /**
     * Sends the data to sdk based on the different encrypt version, usually call this method when try to manipulate M1 card.
     *
     */
    public String getDataWithM1CipherCode(String data, String encryptVersion) {
        // The data must be unspaced hex. "20" (plain) or "21" (DUKPT) is prepended, and the whole
        // is preceded by its byte length. For example, data "0102" gives "03 20 01 02 ".
        String cipherCommand = null;

        if (encryptVersion.equals(M1Helper._PLAINTEXT)) {
            StringBuffer sb = new StringBuffer();
            String commandTemp = "20" + data.trim();
            String loadKeycommandLen = "";
            // In the plain branch, byte counts up to 15 are zero-padded so the length stays two
            // hex digits.
            if ((commandTemp.length() / 2) > 15) {
                loadKeycommandLen = Integer
                        .toHexString(commandTemp.length() / 2);
            } else {
                loadKeycommandLen = "0"
                        + Integer.toHexString(commandTemp.length() / 2);
            }
            sb.append(loadKeycommandLen + " ");
            sb.append(commandTemp.replaceAll("(.{2})", "$1 "));
            cipherCommand = sb.toString();
        } else if (encryptVersion.equals(M1Helper._DUKPT)) {
            StringBuffer sb = new StringBuffer();
            String commandTemp = "21" + data.trim();
            // In the DUKPT branch the length is also zero-padded, so it stays two hex digits.
            String loadKeycommandLen = intToPaddedHex(commandTemp
                    .length() / 2);
            sb.append(loadKeycommandLen + " ");
            sb.append(commandTemp.replaceAll("(.{2})", "$1 "));
            cipherCommand = sb.toString();
        } else {
            // An encryptVersion that matches neither constant returns null without sending
            // anything.
            return null;
        }
        return swipeHandler.getDataWithCipherCode(cipherCommand);
    }

    /**
     * Get the ksn to encrypt pin
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String getEncryptKSN() {

        if (!this.isPowerOn())
            return null;

        return this.swipeHandler
                .getDataWithCipherCode(CommandStrings.queryInfoCommand);
    }

    /**
     * Get the encrypted pin based on given pan.
     *
     * @param pan
     * @return Encrypted pin data that encrypted by DUKPT.
     */
    public String getEncryptedPIN(String pan,String pinData) {
        if (!this.isPowerOn())
            return null;

        String accountData = "";
        int pinLegth = 3;
        int acctLength = 0;
        String lengthCmd = "";



        // With a PAN of at least 13 characters, the account field is the 12 characters before the
        // last one, and the length byte is 15 + 5 = 20 → "14". Without one, no account is sent,
        // the account length is "00" and the length byte is 3 + 5 = 8 → "08". The length byte is
        // fixed by these counts, not by the length of pinData.
        if (pan != null && pan.length()>=13){
            //getAccountNumber
            pan = pan.substring(pan.length() - 13, pan.length() - 1);
            pinLegth += 12;
            acctLength = pan.length();

            accountData = pan + pinData;
        } else {
            accountData = accountData + pinData;
        }

        lengthCmd = getHexString(pinLegth + 5);

        // Account and PIN data are sent as ASCII hex, followed by a closing "00" byte.
        String pinCommand = lengthCmd + " " + CommandStrings.frameHeader2 + getHexString(acctLength) + " " + StringUtils.convertStringToHex(accountData).replaceAll("..", "$0 ")+"00";

        return this.swipeHandler.getDataWithCipherCode(pinCommand);
    }

    /**
     * Get the ksn of the device.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String getKSN() {

        if (!this.isPowerOn())
            return null;

        return this.swipeHandler
                .getDataWithCipherCode(CommandStrings.paramCommand7);
    }

    /**
     * Get the MAC block of the given data, with a zero MAC key.
     */
    public String getMacBlock(String instruction) {
        return getMacBlock("0000000000000000", instruction);
    }

    /**
     * Get the MAC block of the given data, with the given MAC key.
     */
    public String getMacBlock(String macKey, String instruction) {
        if (!this.isPowerOn() || macKey.length() % 16 != 0)
            return null;
        StringBuffer sb = new StringBuffer(instruction);

        if (sb.length() % 16 != 0) {
            // With an odd remainder, totals / 2 rounds down, so an odd-length instruction stays
            // one character short of a full block.
            int totals = 16 - sb.length() % 16;
            for (int i = 0; i < totals / 2; i++)
                sb.append("00");
        }

        StringBuffer responseResult = new StringBuffer();

        // With the all-zero key the XOR would leave the first block unchanged, so it is skipped.
        // Any other key is XORed into the first block only, and the remaining blocks are sent as
        // they are.
        if (!macKey.equals("0000000000000000")) {
            byte[] macKeyBytes = StringUtils.convertHexToBytes(macKey);
            byte[] tempBytes = StringUtils.convertHexToBytes(sb.substring(0, 16));
            byte[] responseBytes = new byte[8];

            for (int j = 0; j < 8; j++) {
                responseBytes[j] = (byte) (macKeyBytes[j] ^ tempBytes[j]);
            }

            String responseStr = StringUtils.convertBytesToHex(responseBytes);

            responseResult.append(responseStr);

            if (sb.toString().length() > 16) {
                responseResult.append(sb.substring(16));
            }
        } else {
            responseResult.append(sb.toString());
        }

        // The frame length is the data bytes plus 4 header bytes. The data length follows as a
        // high byte and a low byte. For example, a 20-character instruction padded to 32
        // characters is 16 bytes, so cmdLen is "14" and the data length is "00 10". Above 251 data
        // bytes, getHexString gives three digits and the one-byte frame length no longer fits.
        int _cmdLen = sb.toString().length() / 2 + 4;
        int _dataLen1 = (sb.toString().length() / 2) / 256;
        int _dataLen2 = (sb.toString().length() / 2) % 256;
        String cmdLen = getHexString(_cmdLen);
        String dataLen1 = getHexString(_dataLen1);
        String dataLen2 = getHexString(_dataLen2);
        String Instruction = cmdLen + " " + CommandStrings.frameHeader3 + dataLen1 + " "
                + dataLen2 + " "
                + responseResult.toString().replaceAll("..", "$0 ").trim();
        return this.swipeHandler.getDataWithCipherCode(Instruction);
    }

    /**
     * Get the pin count from the device.
     *
     * @return the pin count, or 0 if it could not be read.
     */
    public int getPinCount() {
        int pinCount = 0;

        String data = getDataWithCipherCode(CommandStrings.queryModeCommand);
        if (data == null) // The command is not supported
            return pinCount;

        // A count reply is "01 NN" with NN in hex. Any other prefix, or a second field that cannot
        // be parsed, gives 0.
        if (data.startsWith("01 ")) {
            String[] dataTmp = data.split(" ");

            try {
                pinCount = Integer.parseInt(dataTmp[1], 16);
            } catch (Exception ex) {
                return 0;
            }
        } else {
            return pinCount;
        }
        return pinCount;
    }

    /**
     * To get Plain text pin.
     *
     */
    public String getPinData() {

        String _t = getDataWithCipherCode(CommandStrings.queryStatusCommand);
        if (_t == null) // The command is not supported
            return null;

        // A PIN reply has the form "23 ff LL" followed by LL bytes, each an ASCII code of one PIN
        // character. A reply with fewer than LL + 3 bytes throws ArrayIndexOutOfBoundsException,
        // which is not caught.
        if (_t.startsWith("23 ff")) {
            String[] resp = _t.split(" ");
            int pinLen = 0;

            try {
                pinLen = Integer.parseInt(resp[2], 16);
            } catch (Exception ex) {
                return null;
            }

            // A zero or negative length is treated as no PIN.
            if (pinLen <= 0)
                return null;

            StringBuffer sbpin = new StringBuffer();

            for (int i = 0; i < pinLen; i++) {
                sbpin.append((char) Integer.parseInt(resp[i + 3], 16));
            }

            return sbpin.toString();
        } else {
            return null;
        }
    }

    /**
     * Get the serial number of the device.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     * <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     * <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     * <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     * <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     * <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     * <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     * <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     * <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     * <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     * <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     * 50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     * <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     * 3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     * <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String getSN() {

        if (!this.isPowerOn())
            return null;

        return this.swipeHandler
                .getDataWithCipherCode(CommandStrings.unlockCommand);
    }

    /**
     * Get the version of the device.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String getVersion() {

        if (!this.isPowerOn())
            return null;

        // Every space-separated response byte is turned into a char, so the result is the version
        // text. A non-hex token throws NumberFormatException out of this method.
        String Version = getDataWithCipherCode(CommandStrings.stopCommand);
        if (Version != null) {
            String[] resp = Version.split(" ");
            StringBuffer sbuff = new StringBuffer();
            for (String respTmp : resp) {
                sbuff.append((char) Integer.parseInt(respTmp, 16));
            }
            Version = sbuff.toString();
        }
        return Version;
    }

    /**
     * Get the IC card type.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String icEMV() {

        if (!this.isPowerOn())
            return null;

        return getDataWithCipherCode(CommandStrings.paramCommandB);
    }

    /**
     * Set the IC slot as off.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String icOff() {

        if (!this.isPowerOn())
            return null;

        return off(SLOT_IC);
    }

    /**
     * Obtain a 8 byte random number from the card.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String icRandom() {

        if (!this.isPowerOn())
            return null;

        return getDataWithCipherCode(CommandStrings.longCommand);
    }

    /**
     * Reset the IC slot.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String icReset() {

        if (!this.isPowerOn())
            return null;

        return reset(SLOT_IC);
    }

    /**
     * Device initialized with new parameters, for ic.
     *
     * @return boolean true if no error. false if error.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean icnewEMV() {

        if (!this.isPowerOn()) {
            return false;
        }
        // current time
        Date date = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMdd", Locale.US);
        String transDate = sdf1.format(date);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss", Locale.US);
        String transTime = sdf2.format(date);

        // The body is 13 bytes: "0700", the slot byte, a 3-byte yyMMdd date, a 3-byte HHmmss time
        // and 4 fixed bytes. The head is therefore "0d". The date and time are taken from the same
        // Date, so both fields describe one instant.
        String buf = "0700" + intToHex(SLOT_IC) + transDate + transTime + "00000100";
        String head = intToHex(buf.length() / 2);// length of content
        String data = spaceEveryByte(head + buf);
        String getDatas = swipeHandler.getDataWithCipherCode(data);

        // Success requires the reply to start with "003f" after its spaces are removed. Any other
        // reply, or null, means failure.
        if ((null != getDatas)
                && (getDatas.replace(" ", "").startsWith("003f"))) {
            return true;
        }

        return false;
    }

    /**
     * check key integrity
     *
     * @return Map<String, Object>
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcCheckKeyIntegrity() {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String buf = "02f006";

        String result = swipeHandler.getDataWithCipherCode(buf);
        // This command and ktcRead1kRawAppHash send a ready-made frame ("02" + 2 bytes) instead of
        // using buildLengthPrefixed.
        if ( ValueUtils.isBlank(result) || !result.startsWith("00") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }

    /**
     * Renewal key
     *
     * @param currentDate
     * @return rspMsg
     */
    public Map<String, Object> ktcCheckRenewKey(String currentDate) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";
        // The date must be exactly 14 characters. It is sent as given, not converted to ASCII hex.
        if ( ValueUtils.isBlank(currentDate) || currentDate.length() != 14 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [currentDate],need 14 characters,like YYYYMMDDhhmmss");
            return rspMsg;
        }

        String buf = "f005" + currentDate;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        // Only "ff 3f" and "ef 3f" are failures. Every other non-blank reply is reported as
        // success, including replies that do not start with "00".
        if ( ValueUtils.isBlank(result) || result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "Warning");
        } else if ( ValueUtils.isBlank(result) || result.startsWith("ef 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "Expiration");
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }


    /**
     * cross certification with
     *
     * @param cert_sequence
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcCrossCertification(String cert_sequence) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        // 640 hex characters is 320 bytes. With "f000" the frame is 322 bytes, so the two-byte
        // "ff43" length form is used.
        if ( ValueUtils.isBlank(cert_sequence) || cert_sequence.length() != 640 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter,need 320 bytes");
            return rspMsg;
        }

        String buf = "f000" + cert_sequence;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) || !result.startsWith("00") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }

    /**
     * Send confidential data to secure device
     *
     * @param data
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcDebug(String data) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        if ( ValueUtils.isBlank(data)) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [data],can not be null");
            return rspMsg;
        }

        String buf = "90" + data;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        // Failure here means a blank reply or one starting with "ff 3f". Any other reply is
        // success, and its bytes are returned without spaces.
        if ( ValueUtils.isBlank(result) || result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Encrypt the Card information programe
     * @param tranDate
     * @param trackData
     * @return rspMsg
     */
    @SuppressWarnings({ "static-access", "unused" })
    public Map<String, Object> ktcEncryptCardInfo(String tranDate, String trackData) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        if ( ValueUtils.isBlank(tranDate) || tranDate.length() != 8 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [transDate],need 8 characters,like DDhhmmss");
            return rspMsg;
        }

        if ( ValueUtils.isBlank(trackData) ||trackData.length() != 40) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [trackData],need 40 characters");
            return rspMsg;
        }

        // The date and track are sent as ASCII hex. 2 + 8 + 40 = 50 bytes → prefix "32".
        String buf = "f004" + StringUtils.convertStringToHex(tranDate) + StringUtils.convertStringToHex(trackData);
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) ||  result.startsWith("ff 3f")) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Encrypt and transmit random number on terminal
     * @param cmd
     * @param randomNo
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcEncryptTransmitRandomNo(String cmd, String randomNo) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        if ( ValueUtils.isBlank(cmd) || cmd.length() != 4  ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [cmd],need 2 bytes");
            return rspMsg;
        }

        if ( ValueUtils.isBlank(randomNo) ||randomNo.length() != 32 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [randomNo],need 16 bytes");
            return rspMsg;
        }

        String buf = "f001" + cmd + randomNo;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        // Here success requires a "00" prefix, unlike the "ff 3f" test used by the read commands.
        if ( ValueUtils.isBlank(result) || !result.startsWith("00") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Get public key version number
     * @return rspMsg
     */
    public Map<String, Object> ktcGetPublicKeyVersion() {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";
        String buf = "f00a";
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) ||  result.startsWith("ff 3f")) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * use public key to verify and decrypt and receive public key sequence
     * @param randomNo
     * @param key
     * @param mac
     * @return rspMsg
     */
    public Map<String, Object> ktcKeyVerification(String randomNo, String key, String mac ) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        if ( ValueUtils.isBlank(key) || key.length() != 128 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [key],need 64 bytes");
            return rspMsg;
        }

        if ( ValueUtils.isBlank(randomNo) || randomNo.length() != 32) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [randomNo],need 16 bytes");
            return rspMsg;
        }

        if ( ValueUtils.isBlank(mac) || mac.length() != 16) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [mac],need 8 bytes");
            return rspMsg;
        }

        String result = "";
        // 2 + 16 + 64 + 8 = 90 bytes → prefix "5a".
        String buf = "f002" + randomNo + key + mac;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( !ValueUtils.isBlank(result) && !result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        }
        return rspMsg;
    }

    /**
     * Load key sequence to device
     * @param ksn
     * @param ipek
     * @return rspMsg
     */
    public Map<String, Object> ktcLoadInitKey(String ksn,String ipek) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();

        if ( ValueUtils.isBlank(ksn) || ksn.length() != 20 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [ksn],need 10 bytes");
            return rspMsg;
        }

        if ( ValueUtils.isBlank(ipek) || ipek.length() != 32 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [ipek],need 16 bytes");
            return rspMsg;
        }

        String result = "";
        // 2 + 10 + 16 = 28 bytes → prefix "1c".
        String buf = "f003" + ksn + ipek;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        // A blank reply or any reply not starting with "00" is reported as code 999999, with the
        // raw reply as the message.
        if ( ValueUtils.isBlank(result) || !result.startsWith("00")) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }

    /**
     * Store the program
     * @param data
     * @return rspMsg
     */
    public Map<String, Object> ktcMakeFileHash(String data ) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        if ( ValueUtils.isBlank(data)) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [data],can not be null");
            return rspMsg;
        }

        String result = "";
        String buf = "f009" + data;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) ||  result.startsWith("ff 3f")) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Read rawdata of the program
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcRead1kRawAppHash() {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        String buf = "02f008";
        result = swipeHandler.getDataWithCipherCode(buf);
        if ( ValueUtils.isBlank(result) || result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Read available length of future key sequence
     * @param length
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcRead1kRawFutureKey(int length ) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        if ( ValueUtils.isEmpty3(length)) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [length],can not be null");
            return rspMsg;
        }

        String result = "";
        String buf = "f00e";

        // The length bytes follow "f00e" inside the prefixed frame, so the length prefix counts
        // both. The length is split big-endian. For example,
        // 300 → "01" "2c".
        String temp1 = intToPaddedHex( (length/256 ) );
        String temp2 = intToPaddedHex( ( length%256 ) );
        String head = buildLengthPrefixed(buf + temp1 + temp2);

        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) || result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Read KEK key sequence
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcRead1kRawKek() {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        String buf = "f010";
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) || result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Read public key of device
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcRead1kRawPublicKey() {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";
        String buf = "f00c";
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) || result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * SHA256 operation
     * @param data
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcSHA256Encrpyt(String data) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        if ( ValueUtils.isBlank(data)) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [data],can not be null");
            return rspMsg;
        }

        String buf = "f011";
        // The two length bytes count characters of data, not bytes. For example, 64 hex characters
        // → "00 40". The outer prefix covers the command, the two length bytes and the data.
        String head = buildLengthPrefixed(buf + intToPaddedHex(data.length() / 256)
                + intToPaddedHex(data.length() % 256) + data);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) || result.startsWith("ff 3f") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
            rspMsg.put(ResponseConstants.KEY_RESP_DATA, result.replaceAll(" ", ""));
        }
        return rspMsg;
    }

    /**
     * Store the rawData hashData
     * @param hashData
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcSave1kRawAppHash(String hashData ) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();

        if (  ValueUtils.isBlank(hashData) || hashData.length() != 256 ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [hashDate],need 128 bytes");
            return rspMsg;
        }

        String result = "";
        // 2 + 128 = 130 bytes → prefix "82".
        String buf = "f007" + hashData;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);

        if ( ValueUtils.isBlank(result) || !result.startsWith("00") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }

    /**
     * Store the key sequence to device
     * @param futureKey
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcSave1kRawFutureKey(String futureKey ) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";
        if ( ValueUtils.isBlank(futureKey)) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [futureKey],can not be null");
            return rspMsg;
        }

        String buf = "f00d";

        // As above, this is the character count of futureKey, split into a high byte and a low
        // byte, and sent inside the prefixed frame.
        String temp1 = intToPaddedHex( (futureKey.length()/256 ) );
        String temp2 = intToPaddedHex( ( futureKey.length()%256 ) );

        String head = buildLengthPrefixed(buf + temp1 + temp2 + futureKey);

        result = swipeHandler.getDataWithCipherCode(head);
        if ( ValueUtils.isBlank(result) || !result.startsWith("00") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }

    /**
     * Store the KEK key sequence to device
     * @param kek
     * @return rspMsg
     */
    public Map<String, Object> ktcSave1kRawKek(String kek ) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";
        if ( ValueUtils.isBlank(kek) ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [kek],can not be null");
            return rspMsg;
        }

        String buf = "f00f" + kek;
        String head = buildLengthPrefixed(buf);
        result = swipeHandler.getDataWithCipherCode(head);
        if ( ValueUtils.isBlank(result) || !result.startsWith("00") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }

    /**
     * Store the Public key to device
     * @param publicKey
     * @return rspMsg
     */
    @SuppressWarnings("unused")
    public Map<String, Object> ktcSave1kRawPublicKey(String publicKey ) {

        Map<String, Object> rspMsg = new HashMap<String, Object>();
        String result = "";

        if ( ValueUtils.isBlank(publicKey)) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "100001");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "invalid parameter [publicKey],can not be null");
            return rspMsg;
        }

        String buf = "f00b";
        String head = buildLengthPrefixed(buf + publicKey);
        result = swipeHandler.getDataWithCipherCode(head);
        if ( ValueUtils.isBlank(result) || !result.startsWith("00") ) {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "999999");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, result);
        } else {
            rspMsg.put(ResponseConstants.KEY_RESP_CODE, "000000");
            rspMsg.put(ResponseConstants.KEY_RESP_DESC, "execute successful");
        }
        return rspMsg;
    }

    /**
     * Load the EMV application to the mobile.
     *
     * @param emvApp
     *            the EMV application.
     * @param index
     *            i from 0 to 49
     * @return true/false.
     */
    public boolean loadEMVAid(EMVApp emvApp, int index) {

        if (!this.isPowerOn())
            return false;

        if (emvApp == null)
            return false;
        // The application index range is 0–49.
        if (index < 0 || index > 49)
            return false;

        String appName = null, AID = null, selFlg = null, priority = null, targetPer = null, maxTarPer = null, floorLmtChk = null, tacDenial = null, tacOnline = null, tacDefault = null, acquierId = null, DDOL = null, version = null, floorLimitStr = null, threshold = null;
        appName = emvApp.getAppName();
        AID = emvApp.getAID();
        selFlg = intToHex(emvApp.getSelFlag());
        priority = intToHex(emvApp.getPriority());
        targetPer = intToHex(emvApp.getTargetPer());
        maxTarPer = intToHex(emvApp.getMaxTargetPer());
        floorLmtChk = intToHex(emvApp.getFloorLimitCheck());
        floorLimitStr = intToHex(emvApp.getFloorLimit());
        // The floor limit and threshold are left-padded to 8 hex digits (4 bytes). Values over
        // 0xffffffff cannot occur because they are ints. Negative values already give 8 hex digits
        // from toHexString and pass unpadded.
        floorLimitStr = this.padTo8(floorLimitStr);
        threshold = padTo8(intToHex(emvApp.getThreshold()));
        tacDenial = emvApp.getTACDenial();
        tacOnline = emvApp.getTACOnline();
        tacDefault = emvApp.getTACDefault();
        acquierId = emvApp.getAcquierId();
        DDOL = emvApp.getDDOL();
        version = emvApp.getVersion();

        if (appName == null)
            return false;
        if (AID == null)
            return false;
        if (selFlg == null || selFlg.length() != 2)
            return false;
        if (priority == null || priority.length() != 2)
            return false;
        if (targetPer == null || targetPer.length() != 2)
            return false;
        if (maxTarPer == null || maxTarPer.length() != 2)
            return false;
        if (floorLmtChk == null || floorLmtChk.length() != 2)
            return false;
        if (intToHex(emvApp.getFloorLimit()) == null
                || intToHex(emvApp.getFloorLimit()).length() > 8)
            return false;
        if (intToHex(emvApp.getThreshold()) == null
                || intToHex(emvApp.getThreshold()).length() > 8)
            return false;
        // A TAC of up to 6 bytes is accepted and then left-padded with '0' to 12 characters. An
        // odd-length TAC of 13 characters still passes, because 13 / 2 = 6.
        if (tacDenial == null || tacDenial.length() / 2 > 6)
            return false;
        tacDenial = this.padLeft(tacDenial, 12);
        if (tacOnline == null || tacOnline.length() / 2 > 6)
            return false;
        tacOnline = this.padLeft(tacOnline, 12);
        if (tacDefault == null || tacDefault.length() / 2 > 6)
            return false;
        tacDefault = this.padLeft(tacDefault, 12);
        if (acquierId == null || acquierId.length() != 12)
            return false;
        if (DDOL == null || DDOL.length() != 8)
            return false;
        if (version == null)
            return false;
        if (version.length() > 6)
            return false;
        version = this.padLeft(version, 6);

        // Field widths are fixed by the checks above. Selection flag, priority, target percentages
        // and floor-limit check are 1 byte each. Floor limit and threshold are 4 bytes. Each TAC
        // is 6 bytes, the acquirer ID 6 bytes, the DDOL 4 bytes and the version 3 bytes. Only the
        // app name and AID vary, and each is preceded by its own byte length. The AID length also
        // appears again after "29".
        String datas = "07" + "05" + "00" + intToHex(index) + intToHex(appName.length() / 2) + appName
                + intToHex(AID.length() / 2) + AID + "29" + intToHex(AID.length() / 2) + selFlg + priority + "00"
                + targetPer + maxTarPer + floorLmtChk + "0000" + floorLimitStr + threshold + tacDenial + tacOnline + tacDefault
                + acquierId + intToHex(DDOL.length() / 2) + DDOL + "0003"
                + version;
        // The frame length counts every byte after itself. Above 255 bytes, intToHex gives three
        // digits and the frame no longer starts with a single length byte.
        String head = intToHex(datas.length() / 2);// length of content
        String data = spaceEveryByte(head + datas);
        String getDatas = swipeHandler.getDataWithCipherCode(data);

        if ((null != getDatas) && (getDatas.replace(" ", "")
                .startsWith("003f"))) {
            return true;
        }

        return false;
    }

    /**
     * Load the EMV Certification Authority Public Key(CAPK) to the mobile.
     *
     * @param emvCapk
     *            the EMV CAPK.
     * @param index
     *            i from 0~29
     * @return true/false.
     */
    public boolean loadEMVCapk(EMVCapk emvCapk, int index) {

        if (!this.isPowerOn())
            return false;

        // The index range is 0–29 and is sent as one byte.
        if ((index < 0) || (index > 29))
            return false;
        if (emvCapk == null)
            return false;

        String RID = null;
        String keyID = null;
        String exPonent = null;
        String modData = null;
        String expDateData = null;
        String Checksum = null;

        RID = emvCapk.getRID();
        keyID = intToHex(emvCapk.getKeyID());
        exPonent = emvCapk.getExponent();
        modData = emvCapk.getModul();
        expDateData = emvCapk.getExpDate();
        Checksum = emvCapk.getCheckSum();

        if (RID == null || RID.length() != 10)
            return false;
        if (keyID == null || keyID.length() != 2)
            return false;
        // The exponent may be up to 6 hex characters (3 bytes) and is left-padded to exactly 3
        // bytes, matching the fixed "03" length in front of it.
        if (exPonent == null || exPonent.length() >= 7)
            return false;
        exPonent = this.padLeft(exPonent, 6);
        if (modData == null || modData.length() % 2 != 0)
            return false;
        if (expDateData == null || expDateData.length() != 6)
            return false;
        // The checksum must be 20 bytes (40 hex characters).
        if (Checksum == null || (Checksum.length() / 2) != 20)
            return false;

        // The header carries only the modulus byte length, read from getModul() again. The modulus
        // bytes themselves follow in the chunk frames below, so the header must be accepted before
        // any chunk is sent.
        String datas = "07" + "06" + "00" + intToHex(index) + "09" + emvCapk.getRID()
                + intToHex(emvCapk.getKeyID()) + "00" + "00"
                + intToHex(emvCapk.getModul().length() / 2) + "1b"
                + "03" + exPonent + emvCapk.getExpDate()
                + emvCapk.getCheckSum();
        String head = intToHex(datas.length() / 2);// length of content
        String data = spaceEveryByte(head + datas);
        String getDatas = swipeHandler.getDataWithCipherCode(data);

        if ((null == getDatas)
                || (!getDatas.replace(" ", "").startsWith("003f")))
            return false;

        int modlen = modData.length();
        // The modulus is sent in chunks of 180 hex characters (90 bytes), with a chunk index of
        // 00, 01, 02. The reader answers "013f" to a chunk that has more to follow and "003f" to
        // the last one. The thresholds 181, 361 and 541 split a modulus of up to 540 hex
        // characters (270 bytes) into one, two or three frames. A longer modulus returns false
        // after the header has already been accepted.
        if (modlen < 181) {
            String kvi = "07" + "06" + "01" + "00" + intToHex(modlen / 2)
                    + modData;
            String head_kvi = intToHex(kvi.length() / 2);
            String data_kvi = spaceEveryByte(head_kvi + kvi);
            getDatas = swipeHandler.getDataWithCipherCode(data_kvi);
            if ((null == getDatas)
                    || (!getDatas.replace(" ", "").startsWith("003f")))
                return false;
        } else if ((modlen > 180) && (modlen < 361)) {
            String modData_r1 = modData.substring(0, 180);
            String modData_r2 = modData.substring(180);
            String kvi1 = "07" + "06" + "01" + "00" + intToHex(90)
                    + modData_r1;
            String kvi2 = "07" + "06" + "01" + "01" + intToHex(modData_r2.length() / 2)
                    + modData_r2;

            String head_kvi1 = intToHex(kvi1.length() / 2);
            String data_kvi1 = spaceEveryByte(head_kvi1 + kvi1);
            getDatas = swipeHandler.getDataWithCipherCode(data_kvi1);
            if ((null == getDatas)
                    || (!getDatas.replace(" ", "").startsWith("013f")))
                return false;

            String head_kvi2 = intToHex(kvi2.length() / 2);
            String data_kvi2 = spaceEveryByte(head_kvi2 + kvi2);
            getDatas = swipeHandler.getDataWithCipherCode(data_kvi2);
            if ((null == getDatas)
                    || (!getDatas.replace(" ", "").startsWith("003f")))
                return false;
        } else if ((modlen > 360) && (modlen < 541)) {
            String modData_r1 = modData.substring(0, 180);
            String modData_r2 = modData.substring(180, 360);
            String modData_r3 = modData.substring(360);

            String kvi1 = "07" + "06" + "01" + "00" + intToHex(90)
                    + modData_r1;
            String kvi2 = "07" + "06" + "01" + "01" + intToHex(90)
                    + modData_r2;
            String kvi3 = "07" + "06" + "01" + "02" + intToHex(modData_r3.length() / 2)
                    + modData_r3;

            String head_kvi1 = intToHex(kvi1.length() / 2);
            String data_kvi1 = spaceEveryByte(head_kvi1 + kvi1);
            getDatas = swipeHandler.getDataWithCipherCode(data_kvi1);
            if ((null == getDatas)
                    || (!getDatas.replace(" ", "").startsWith("013f")))
                return false;

            String head_kvi2 = intToHex(kvi2.length() / 2);
            String data_kvi2 = spaceEveryByte(head_kvi2 + kvi2);
            getDatas = swipeHandler.getDataWithCipherCode(data_kvi2);
            if ((null == getDatas)
                    || (!getDatas.replace(" ", "").startsWith("013f")))
                return false;

            String head_kvi3 = intToHex(kvi3.length() / 2);
            String data_kvi3 = spaceEveryByte(head_kvi3 + kvi3);
            getDatas = swipeHandler.getDataWithCipherCode(data_kvi3);
            if ((null == getDatas)
                    || (!getDatas.replace(" ", "").startsWith("003f")))
                return false;
        } else
            return false;

        return true;
    }

    /**
     * Load the EMV parameters to the mobile.
     *
     * @param emvParam
     *            the EMV parameter.
     * @return true/false.
     */
    public boolean loadEMVParam(EMVParam emvParam) {

        if (!this.isPowerOn())
            return false;

        if (emvParam == null)
            return false;
        String merchName = null, merchCateCode = null, merchId = null, termId = null, terminalType = null, capability = null, extCapability = null, transCurrCode = null, countryCode = null, transType = null, transCurrExp = null, IFDSn = null;

        merchName = emvParam.getMerchName();
        merchCateCode = emvParam.getMerchCateCode();
        merchId = emvParam.getMerchId();
        termId = emvParam.getTermId();
        terminalType = intToHex(emvParam.getTerminalType());
        capability = emvParam.getCapability();
        extCapability = emvParam.getExCapability();
        countryCode = emvParam.getCountryCode();
        transCurrCode = emvParam.getTransCurrCode();
        transType = intToHex(emvParam.getTransType());
        transCurrExp = intToHex(emvParam.getTransCurrExp());
        IFDSn = emvParam.getTermIFDSn();

        if (merchName == null)
            return false;
        if (merchCateCode == null || merchCateCode.length() != 4)
            return false;
        if (merchId == null || merchId.length() != 30)
            return false;
        if (termId == null || termId.length() != 16)
            return false;
        if (capability == null || capability.length() != 6)
            return false;
        if (extCapability == null || extCapability.length() != 10)
            return false;
        if (countryCode == null || countryCode.length() != 4)
            return false;
        if (transCurrCode == null || transCurrCode.length() != 4)
            return false;
        if (terminalType == null || terminalType.length() != 2)
            return false;
        if (transCurrExp == null || transCurrExp.length() != 2)
            return false;
        // This is a substring test on "01,00,09". Only the two-character values 01, 00 and 09 can
        // match, because terminalType-style hex is always at least two characters.
        if (transType == null || !"01,00,09".contains(transType))
            return false;
        if (IFDSn == null || IFDSn.length() != 16)
            return false;

        // All widths are fixed except the merchant name, which is preceded by its byte length.
        // Category code and country code are 2 bytes each. Merchant ID is 15 bytes, terminal ID 8,
        // capabilities 3 and 5, currency code 2, and IFD serial 8.
        String datas = "07" + "08" + "00" + intToHex(merchName.length() / 2) + merchName + "35"
                + merchCateCode + merchId + termId + terminalType + capability + extCapability
                + transCurrExp + countryCode + transCurrCode + transType + "0101"
                + IFDSn + "000100";
        String head = intToHex(datas.length() / 2);
        String data = spaceEveryByte(head + datas);
        String getDatas = swipeHandler.getDataWithCipherCode(data);

        if (null == getDatas)
            return false;

        // Unlike the other loaders, success here is "003f" anywhere in the response, not only at
        // the start.
        if (getDatas.replace(" ", "").contains("003f"))
            return true;
        else
            return false;
    }

    /**
     * Load the Certification Revocation Lists(CRLs) to the mobile.
     *
     * @param emvRevoc the CRLs data
     * @param index
     *            <pre>
     *                i from 0-15
     *                </pre>
     * @return true/false.
     */
    public boolean loadEMVRevoc(EMVRevoc emvRevoc, int index) {

        if (!this.isPowerOn())
            return false;

        if (emvRevoc == null)
            return false;
        // The first range check allows 0–29, but the later check narrows it to 0–15. Only 0–15
        // reaches the reader.
        if (index < 0 || index > 29)
            return false;

        String UCIndex = intToHex(emvRevoc.getUCIndex());
        String indexstr = intToHex(index);
        String UCRID = emvRevoc.getUCRID();
        String UCCertSn = emvRevoc.getUCCertSn();
        if (UCIndex == null || UCIndex.length() != 2)
            return false;
        if (UCRID == null || UCRID.length() != 10)
            return false;
        if (UCCertSn == null || UCCertSn.length() != 6)
            return false;
        if (index < 0 || index > 15)
            return false;

        // This is a fixed 12-byte body: the index, "09", a 5-byte RID, a 1-byte key index and a
        // 3-byte certificate serial. The head is therefore "0c".
        String datas = "07" + "07" + "00" + indexstr
                + "09" + UCRID + UCIndex + UCCertSn;
        String head = intToHex(datas.length() / 2);
        String data = spaceEveryByte(head + datas);
        String getDatas = swipeHandler.getDataWithCipherCode(data);
        if ((null != getDatas)
                && (getDatas.replace(" ", "").startsWith("003f")))
            return true;
        else
            return false;
    }

    /**
     * Set the given slot as off.
     *
     * @param slot
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String off(int slot) {

        if (!this.isPowerOn())
            return null;

        // The slot is sent as one byte after the command. Slot values above 255 would add a digit.
        return getDataWithCipherCode(CommandStrings.shortParam1 + " " + getHexString(slot));
    }

    /**
     * Close the open pin pad.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String pinClose() {

        // This has no power check and returns the raw reply.
        return getDataWithCipherCode(CommandStrings.queryConfigCommand);
    }

    /**
     * Open the pin pad.
     *
     * @param pinEncryptType
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String pinOpen(int pinEncryptType) {
        // The frame carries the type byte and then a fixed "00". Any other type throws
        // IllegalArgumentException.
        if (pinEncryptType == PIN_TYPE_PLAIN_TEXT
                || pinEncryptType == PIN_TYPE_3DES
                || pinEncryptType == PIN_TYPE_DUKPT) {
            return getDataWithCipherCode(CommandStrings.pinOpenCommand + " "
                    + getHexString(pinEncryptType) + " " + getHexString(0));
        } else {
            throw new IllegalArgumentException("Pin support plain text/3DES/DUKPT, plz use PIN_TYPE_PLAIN_TEXT/PIN_TYPE_3DES/PIN_TYPE_DUKPT");
        }
    }

    /**
     * Read IC card information by TAG.
     *
     * @return the response data after its length byte, or an empty string.
     */
    public String readICCardByTags(String[] icParamTags) {
        // An empty tag array returns "" without contacting the reader. A null array throws.
        if (icParamTags.length == 0)
            return "";
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < icParamTags.length; i++) {
            tags.append(icParamTags[i]);
        }
        // The length byte is the tag bytes plus 2, for the "07 04" sub-command. For example, tags
        // "9f02" + "5a" → 3 + 2 = 5 → "05 07 04 9f 02 5a ". Tags must be unspaced hex with an even
        // length.
        String rspstr = swipeHandler.getDataWithCipherCode( intToHex
                (tags.toString().length() / 2 + 2) + " 07 04 " + spaceEveryByte(tags.toString()));

        if (rspstr != null) {
            rspstr = rspstr.replace(" ", "");
            // The reply's first byte is its value length. Only that many bytes after it are
            // returned. A reply shorter than announced throws StringIndexOutOfBoundsException.
            int valuelen = Integer.valueOf(rspstr.substring(0, 2), 16) * 2;
            return rspstr.substring(2, 2 + valuelen);
        }
        return "";
    }

    /**
     * Get the card holder name.
     */
    public String readICCardHolder() {
        // The frame is a 4-byte request: the "07 04" sub-command and the two-byte tag 5F20.
        String rspstr = swipeHandler.getDataWithCipherCode( "04 07 04 5F 20");
        if (rspstr != null) {
            rspstr = rspstr.replace(" ", "");
            // The match is against lowercase "5f20", so the reply is expected in lowercase hex.
            // The layout assumed is one leading byte, the two-byte tag at characters 2–5, the
            // length byte at 6–7, and then the value.
            if(rspstr.contains("5f20")){
                int valuelen = Integer.valueOf(rspstr.substring(6, 8), 16) * 2;
                return rspstr.substring(8, 8 + valuelen);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Get the card number.
     */
    public String readICCardNum() {
        // The frame is a 3-byte request for the one-byte tag 5A.
        String rspstr = swipeHandler.getDataWithCipherCode("03 07 04 5A");
        // The value length sits at characters 4–5, after one leading byte and the one-byte tag
        // "5a". The 'f' nibbles padding an odd-length PAN are stripped from the value.
        if (rspstr != null && rspstr.contains("5a")) {
            rspstr = rspstr.replace(" ", "");
            int len = Integer.valueOf(rspstr.substring(4, 6), 16) * 2;
            String cardnum = rspstr.substring(6, 6 + len);
            if (cardnum.contains("f")){
                cardnum = cardnum.replace("f", "");
            }
            return cardnum;
        } else {
            return "";
        }
    }

    /**
     * Get the exp date.
     */
    public String readICExpdate() {
        String rspstr = swipeHandler.getDataWithCipherCode("04 07 04 5F 24");
        if (rspstr != null) {
            rspstr = rspstr.replace(" ", "");
            // This uses the same layout as readICCardHolder, with tag "5f24".
            if(rspstr.contains("5f24")){
                int valuelen = Integer.valueOf(rspstr.substring(6, 8), 16) * 2;
                return rspstr.substring(8, 8 + valuelen);
            } else {
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * Reset the card reader.
     *
     * @param slot
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public String reset(int slot) {

        if (!this.isPowerOn())
            return null;

        // This is the same framing as off(). Only the sub-command differs.
        return getDataWithCipherCode(CommandStrings.shortParam0 + " " + getHexString(slot));
    }

    /**
     * Set the amount of the transaction.
     *
     * @param amount
     *            with the unit of cents.
     */
    public String setAmount(int amount) {

        // The frame is 13 bytes (0x0D): "07 05 00", 6 date/time bytes and a 4-byte amount. The
        // pattern yields "yyMMdd HHmmss", which is split on the space into two 6-digit halves,
        // each sent as 3 bytes.
        SimpleDateFormat dfDate = new SimpleDateFormat("yyMMdd HHmmss",
                Locale.US);
        Date d = new Date();
        String datetime = dfDate.format(d);
        String[] dt = datetime.split(" ");

        StringBuffer sb = new StringBuffer();
        sb.append("0D ").append("07 05 00 ")
                .append(dt[0].replaceAll("..", "$0 "))
                .append(dt[1].replaceAll("..", "$0 "));

        // The amount is sent as 8 hex digits, big-endian. For example, 1234 cents → "000004d2" →
        // "00 00 04 d2". Negative amounts already give 8 digits (two's complement) and are not
        // padded.
        String hexAmt = Integer.toHexString(amount);
        StringBuffer amt = new StringBuffer();
        for (int i = 0, number = 8 - hexAmt.length(); i < number; i++) {
            amt.append("0");
        }
        amt.append(hexAmt);
        sb.append(amt.toString().replaceAll("..", "$0 "));

        String result = null;
        result = getDataWithCipherCode(sb.toString().trim());

        // The result is returned unchanged whether or not it starts with "00". Callers must check
        // the status themselves.
        if (result != null) {
            if (result.startsWith("00")) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Set OTG mode.
     *
     * @param mode
     *            OTG_SOFTWARE_READ_MODE or OTG_KEYBOARD_OUTPUT_MODE.
     */
    public void setOtgKeyboardMode(int mode) {
        if (!this.isPowerOn())
            return;
        // Modes other than the two OTG constants are ignored without sending anything.
        if (mode == OTG_SOFTWARE_READ_MODE) {
            swipeHandler.writeCipherCode("02 0f 00");
        } else if (mode == OTG_KEYBOARD_OUTPUT_MODE) {
            swipeHandler.writeCipherCode("02 0f 01");
        }
    }

    /**
     * To send the data with APDU command.
     *
     * @param mode
     * @param length
     * @param apduCommand
     */
    public boolean writeAPDU(int mode, int length, String apduCommand) {
        if (!this.isPowerOn())
            return false;
        // This only writes the frame. The return value means the reader was powered, not that the
        // command succeeded. Invalid modes throw from buildApduCommand.
        swipeHandler.writeCipherCode(buildApduCommand(mode, length, apduCommand));
        return true;
    }

    /**
     * write APDU without apdu mode
     *
     * @param length
     * @param apduCommand
     */
    public boolean writeAPDU(int length, String apduCommand) {
        return writeAPDU(APDU_WP_RP, length, apduCommand);
    }

    public boolean writeAPDU(String apduCommand) {
        return writeAPDU(0, apduCommand);
    }

    public boolean writeBtName(String btName) {
        if (!this.isPowerOn())
            return false;

        // The name must be 1–16 characters. Each missing character is filled with a "00" byte, so
        // the payload is always 16 bytes after "91". That makes the fixed length 0x11 = 17.
        // Characters that convertStringToHex encodes as more than one byte would push the payload
        // past 16 bytes.
        if (btName.length() > 16 || btName.length() < 1)
            return false;

        int length = 16 - btName.length();
        String is = StringUtils.convertStringToHex(btName);
        String commands = is;

        String zero = "00";

        // The guard is redundant with the loop condition, but padding happens only for names
        // shorter than 16 characters.
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                commands += zero;
            }
        }

        String response = getDataWithCipherCode("11 91 " + commands.replaceAll("..", "$0 ").trim());

        // Only a reply that starts with "00" counts as written.
        if (response != null) {
            if (response.startsWith("00")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the M1 slot reader as open.
     *
     * @return <td>00</td> <td>"执行正确"</td> <td>44</td> <td>"设备未上电"</td> <td>-1</td>
     *         <td>"请求操作中断"</td> <td>31</td> <td>"参数错误"</td> <td>55</td>
     *         <td>"请求数据格式错误"</td> <td>6f</td> <td>"卡操作错误"</td> </tr> <tr> <td>20</td>
     *         <td>"磁卡"</td> <td>21</td> <td>"无操作"</td> <td>22</td> <td>"磁数据错"</td>
     *         <td>23</td> <td>"无磁数据"</td> <td>24</td> <td>"设备未打开"</td> <td>25</td>
     *         <td>"设备忙"</td> <td>26</td> <td>"无可用设备"</td> <td>27</td> <td>"通信故障"</td>
     *         <td>28</td> <td>"CRC校验错"</td> </tr> <tr> <td>29</td> <td>"奇偶校验失败"</td>
     *         <td>2a</td> <td>"LRC校验错"</td> <td>30</td> <td>"密钥错误"</td> <td>31</td>
     *         <td>"参数错"</td> <td>32</td> <td>"错误的模式"</td> <td>33</td> <td>"数据错"</td>
     *         <td>f1</td> <td>"发送错"</td> <td>f2</td> <td>"接收错"</td> </tr> <tr> <td>ff</td>
     *         <td>"当此指令不支持时"</td> <td>03</td> <td>"指令格式错"</td> <td>3f 49 43 45
     *         50</td> <td>"卡数据错误"</td> <td>55</td> <td>"请求的数据格式错"</td> </tr> <tr>
     *         <td>02</td> <td>"请求的数据格式错误"</td> <td>32 3f 00 00 00</td> <td>"等待中断"</td> <td>33
     *         3f 00 00 00</td> <td>"等待芯片"</td> <td>ff 3f 00 00 00</td>
     *         <td>"当多条指令时，其中之一指令错"</td> </tr>
     */
    public boolean writeCheckChipCard() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.activateCommand);
        return true;
    }

    /**
     * Pass 3des data to mobile, for tmk.
     */
    public boolean writeDESKey(String key) {

        if (!this.isPowerOn())
            return false;

        // The key is appended as given after trimming, so it must already be spaced hex.
        swipeHandler.writeCipherCode(CommandStrings.waitCommand + " " + key.trim());
        return true;
    }

    /**
     * Write dukpt key with ksn and key.
     */
    public boolean writeDUKPTKey(String ksn, String key) {

        if (!this.isPowerOn())
            return false;

        // The KSN and key are appended as given after trimming, separated by single spaces.
        swipeHandler.writeCipherCode(CommandStrings.wakeCommand + " " + ksn.trim() + " " + key.trim());
        return true;
    }

    /**
     * Detect if the card is non-contact card.
     *
     * @return true/false
     */
    public boolean writeDetectCard() {

        // The power guard comes before sending, so an unpowered reader gives false instead of a
        // null comparison.
        if (!this.isPowerOn())
            return false;
        String response = swipeHandler.getDataWithCipherCode(CommandStrings.paramCommand2);
        // Only the exact reply "00 3f" counts as a detected card. Extra bytes or different spacing
        // give false.
        if ("00 3f".equals(response))
            return true;

        return false;
    }

    /**
     * forever unlock
     */
    public boolean writeForeverUnlock(String subPassword) {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.beepOffCommand + " " + subPassword);

        return true;
    }

    /**
     * Gets the battery capacity.
     */
    public boolean writeGetBattery() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.lengthCommand10);
        return true;
    }

    /**
     * get the raw data from mobile.
     */
    public boolean writeGetData() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.lengthCommand5);
        return true;
    }

    /**
     * Get the KSN of the device.
     */
    public boolean writeGetKSN() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.paramCommand7);
        return true;
    }

    /**
     * Get the SN of the device.
     */
    public boolean writeGetSN() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.unlockCommand);
        return true;
    }

    /**
     * Detect the IC card, with detection turned on or off.
     */
    public boolean writeICDetect(boolean detect) {
        if (!isPowerOn()) {
            return false;
        }

        String cmd = null;
        if (detect)
            cmd = CommandStrings.enableAltCommand;
        else
            cmd = CommandStrings.disableAltCommand;

        // This depends on isSuccessResponse, so only the "6f 6b 3f 00 00 00" reply is success.
        return isSuccessResponse(swipeHandler.getDataWithCipherCode(cmd));
    }

    /**
     * Set parameters for the device to non-contact card EMV mode.
     */
    public boolean writeICEMV() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.paramCommandB);
        return true;
    }

    /**
     * Set the IC slot as off.
     */
    public boolean writeICOff() {

        if (!this.isPowerOn())
            return false;

        return writeOff(SLOT_IC);
    }

    /**
     * Obtain a 8 byte random number from the card.
     */
    public boolean writeICRandom() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.longCommand);
        return true;
    }

    /**
     * Reset the IC slot.
     */
    public boolean writeICReset() {

        if (!this.isPowerOn())
            return false;

        return writeReset(SLOT_IC);
    }

    /**
     * lock device
     */
    public boolean writeLock() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.lockCommand);
        return true;
    }

    /**
     * set mode
     *
     * @param mode
     * @return true/false
     */
    public boolean writeMode(int mode) {

        if (!this.isPowerOn())
            return false;

        // Each transfer type maps to one fixed command. Unknown types return false without
        // writing.
        if (mode == TYPE_PLAINTEXT) {

            swipeHandler.writeCipherCode(CommandStrings.pollStatusCommand);

        } else if (mode == TYPE_3DES) {

            swipeHandler.writeCipherCode(CommandStrings.pollAckCommand);

        } else if (mode == TYPE_DUKPT) {

            swipeHandler.writeCipherCode(CommandStrings.startFrameCommand);

        } else if (mode == TYPE_DUKPT_HSM) {

            swipeHandler.writeCipherCode(CommandStrings.pollCommand);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Set the given slot as off.
     */
    public boolean writeOff(int slot) {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.shortParam1 + " " + getHexString(slot));
        return true;
    }

    /**
     * Set the PAN.
     */
    public boolean writePAN(String pan) {

        if (!this.isPowerOn())
            return false;

        // The PAN is expected as spaced hex. The length byte is the number of tokens + 1, for the
        // separator byte.
        String[] panToBytes = pan.trim().split(" ");

        int length = panToBytes.length + 1;
        String dataLength = getHexString(length);
        swipeHandler.writeCipherCode(dataLength + CommandStrings.separatorCommand + pan);
        return true;
    }

    /**
     * Set the card read mode for NFC device.
     *
     * @param mode
     */
    public boolean writeReadMode(int mode) {

        if (!this.isPowerOn())
            return false;

        // Unknown track modes return false without writing.
        if (mode == TRACK_1) {

            swipeHandler.writeCipherCode(CommandStrings.selectCommand1);

        } else if (mode == TRACK_2) {

            swipeHandler.writeCipherCode(CommandStrings.selectCommand2);

        } else if (mode == TRACK_BOTH) {

            swipeHandler.writeCipherCode(CommandStrings.selectCommand3);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reset the given slot.
     */
    public boolean writeReset(int slot) {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.shortParam0 + " " + getHexString(slot));
        return true;
    }

    /**
     * Set the serial number for the device.
     */
    public boolean writeSN(String sn) {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.ledCommand + " " + sn);
        return true;
    }

    /**
     * write DUKPT key, for the second DUKPT group
     */
    public boolean writeSecondDUKPTKey(String ksn, String key) {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.sleepCommand + " " + ksn.trim() + " " + key.trim());
        return true;
    }

    /**
     * 2a sign in
     */
    public boolean writeSignIn(String key) {
        // The key must be non-null with an even length. A null reply gives false.
        if (!this.isPowerOn() || key == null || key.length() % 2 != 0) {
            return false;
        }
        String response = this.swipeHandler.getDataWithCipherCode("2a " + CommandStrings.frameHeader1
                + key.replaceAll("..", "$0 ").trim());
        if (response != null && response.startsWith("00")) {
            return true;
        }
        return false;
    }

    /**
     * write TMK key.
     *
     * @param key_c
     * @return true/false
     */
    public boolean writeTMK(String key_c) {
        // Exceptions while sending, and replies that do not start with "00", both give false. The
        // reply is logged on failure.
        if (!isPowerOn() || key_c == null || key_c.length() % 2 != 0) {
            return false;
        }
        String response = "";
        try {
            response = swipeHandler.getDataWithCipherCode("12 " + CommandStrings.frameHeader0 + key_c.replaceAll("..", "$0 ").trim());
            if (response != null && response.startsWith("00")) {
                return true;
            }
            Log.d("writeTMK", response + "");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Detect if the card is non-contact card.
     */
    public boolean writeUnCheckChipCard() {
        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.deactivateCommand);
        return true;
    }

    /**
     * unlock device
     */
    public boolean writeUnlock(String subPassword) {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.beepOnCommand + " " + subPassword);
        return true;
    }

    /**
     * Get the version of the device.
     */
    public boolean writeVersion() {

        if (!this.isPowerOn())
            return false;

        swipeHandler.writeCipherCode(CommandStrings.stopCommand);
        return true;
    }

    /**
     * Two hex digits for 0–255. Values of 256 and above give three or more digits, and negative
     * values give eight. Callers that check for length 2 rely on this to reject out-of-range ints.
     */
    private String intToHex(int i) {
        return i > 15 ? Integer.toHexString(i) : "0" + Integer.toHexString(i);
    }

    /**
     * Left-pads with '0' to the given length. Longer input is returned unchanged, not truncated.
     */
    private String padLeft(String source, int length) {
        StringBuilder builder = new StringBuilder();
        int readLen = length - source.length();
        for (int i = 0; i < readLen; i++) {
            builder.append("0");
        }
        builder.append(source);
        return builder.toString();
    }

    // Prefixes the hex data with its byte length: one byte, "ff" + one byte, or "00" + two bytes.
    private String buildLengthPrefixed(String source) {
        int valueLen = source.length()/2;
        String result = null;
        if(valueLen<255){
            String length4 = intToPaddedHex(valueLen);
            result = length4+source;
        }else if ((255 <= valueLen) && (valueLen < 510)){
            String length4 = intToPaddedHex(valueLen-255);
            result = "ff"+length4+source;
        }else{
            if(valueLen >= 510){
                result = "00"+ intToPaddedHex(valueLen/256) + intToPaddedHex(valueLen%256) + source;
            }
        }
        return result;
    }

    /**
     * This gives the APDU byte count from spaced hex, the same way buildLengthPrefix does but
     * without the +4. The result is capped at 255, so it always fits in one byte.
     */
    private String cappedLengthHex(String apdu) {
        int length = (apdu.trim().length() + 1) / 3;
        if (length >= 255) length = 255;

        return getHexString(length);
    }

    /**
     * Left-pads to 8 characters. null is returned as null, which loadEMVAid's later checks reject.
     */
    private String padTo8(String source){
        if(source != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 8-source.length(); i++) {
                builder.append("0");
            }
            builder.append(source);
            return builder.toString();
        }
        return null;
    }

    /**
     * This is the same padding as intToHex and getHexString. Values of 256 and above give three or
     * more characters and break fixed two-digit fields.
     */
    private String intToPaddedHex(int i) {
        String result = null;
        String si = Integer.toHexString(i);
        if(si.length() == 1){
            result = "0"+si;
        }else{
            result = si;
        }
        return result;
    }

    private boolean isSuccessResponse(String resp) {
        // Only a reply that starts with "6f 6b 3f 00 00 00" counts as success. null and every
        // other reply give false.
        if (resp == null || resp.startsWith("32 3f 00 00 00") || resp.startsWith("33 3f 00 00 00") || resp.startsWith("ff 3f 00 00 00") || !resp.startsWith("6f 6b 3f 00 00 00")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The result keeps a trailing space after the last byte. Frames built with it end with a
     * space.
     */
    private String spaceEveryByte(String source) {
        return source.replaceAll("(.{2})", "$1 ");
    }

    /**
     * Reverses the chained XOR the reader applies to APDU responses. The input is unspaced hex.
     * Its first byte is a length N that counts only the payload, so N + 3 bytes are decoded: the
     * length byte, N payload bytes and two trailing check bytes. Input shorter than N + 3 bytes
     * throws ArrayIndexOutOfBoundsException, and non-hex pairs throw NumberFormatException. Bytes
     * past N + 3 are copied through unchanged.
     */
    private String xorDecode(String response){

        int[] xorKey = {0x53, 0x50, 0x50, 0x3a, 0x20, 0x73, 0x65, 0x74};// "SPP: set"
        String[] strTemp = response.replaceAll("..", "$0 ").split(" ");
        // The length byte itself is never decoded. It is both the first output byte and the seed
        // for the chain below.
        int recvLen =  Integer.parseInt(strTemp[0], 16) ;
        // The buffer holds N + 3 entries: the length byte, N payload bytes and two check bytes.
        // For example, N = 4 gives 7 entries.
        int[] byteArray = new int[recvLen+1+2];  //LEN of values does not include the first byte(length) and last two bytes(LRC)
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = Integer.parseInt(strTemp[i], 16);
        }
        // each byte is XORed with the key and the previous byte as received
        int previous = byteArray[0];
        for (int i = 0; i < recvLen+2; i++) {
            // The key index restarts every 8 bytes. Payload byte i is masked with key[i % 8] XOR
            // the received byte before it.
            int mask = previous ^ xorKey[(i) % xorKey.length];
            previous = byteArray[i+1];
            byteArray[i+1] = mask ^ previous;
        }
        // Each decoded int is turned back into hex. Values below 0x10 come out as one digit and
        // are zero-padded in the next loop, so every entry is two characters again.
        for (int i = 0; i <= recvLen+2; i++) {
            strTemp[i] = Integer.toHexString(byteArray[i]);
        }
        // Padding runs over all of strTemp, so trailing bytes that were not decoded also keep
        // their two-digit form.
        for (int i = 0; i < strTemp.length; i++) {
            if(strTemp[i].length() != 2) {
                strTemp[i] = "0"+strTemp[i];
            }
        }

        StringBuffer sbf=new StringBuffer();
        for (int i = 0; i < strTemp.length; i++) {
            sbf.append(strTemp[i]);
        }
        return sbf.toString();
    }

    /**
     * The first 8 hex characters of the 3DES result over responseMac are appended to macKey +
     * responseMac. The whole is sent as spaced hex, with "20" as its length byte. Any exception,
     * including a null reply, gives false.
     */
    private boolean verifyMac(String macKey, String responseMac){
        if (!this.isPowerOn() || responseMac == null || responseMac.length() % 2 != 0)
            return false;
        try {
            StringBuffer sb = new StringBuffer(macKey);
            String generatedMac = MessageDigestUtils.encodeTripleDES("0000000000000000", responseMac);
            generatedMac = sb.append(responseMac).append(generatedMac.substring(0, 8)).toString();
            generatedMac = generatedMac.replaceAll("..", "$0 ").trim();
            String macResp  = this.swipeHandler.getDataWithCipherCode("20 "+CommandStrings.frameHeader0+generatedMac);
            // response if success startWith("00")
            return macResp.startsWith("00");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pads the unspaced hex command to 8-byte blocks, then XORs every later block into block 0.
     * The 8-byte result is sent in a fixed 12-byte frame ("0c") with data length "00 08". The
     * command must be hex, or convertHexToBytes fails.
     */
    private String sendXorChecksum(String command){
        if (!this.isPowerOn())
            return null;

        StringBuffer sb = new StringBuffer(command);
        if (sb.length() % 16 != 0) {
            int totals = 16 - (sb.length() % 16);
            for (int i = 0; i < totals / 2; i++) {
                sb.append("00");
            }
        }
        byte[] b_result = StringUtils.convertHexToBytes(sb.toString());
        int blockNum = b_result.length / 8;
        // Block 0 is changed in place, so the loop starts at j = 1. Starting at 0 would XOR block
        // 0 with itself and clear it.
        for (int j = 1; j < blockNum; j++) {
            for (int m = 0; m < 8; m++) {
                b_result[m] ^= b_result[j * 8 + m];
            }
        }
        byte[] b_tmp = new byte[8];
        System.arraycopy(b_result, 0, b_tmp, 0, 8);
        return this.swipeHandler.getDataWithCipherCode("0c "+CommandStrings.frameHeader3+"00 08 "
                +StringUtils.convertBytesToHex(b_tmp).replaceAll("..", "$0 ").trim());
    }

    /**
     * For the three write-plain modes the command is sent whole, and its length byte is computed
     * here. For the write-encrypted modes the caller's first three characters ("xx ") are a length
     * byte that is reused as given and stripped from the body. This is why apduCommand must be at
     * least 3 characters in every mode.
     */
    private String buildApduCommand(int mode, int length, String apduCommand) {
        String apduLength = apduCommand.substring(0, 3).trim();
        String rawApduCommand = apduCommand;
        if (mode == APDU_WP_RP || mode == APDU_WP_R3DES || mode == APDU_WP_RDUKPT)
            rawApduCommand = apduCommand;
        else
            rawApduCommand = apduCommand.substring(3);
        StringBuffer sb = new StringBuffer();
        // The outer length prefix is computed after any leading length byte has been stripped, so
        // it counts only the bytes actually sent.
        sb.append(buildLengthPrefix(rawApduCommand));
        // Each mode maps to its own fixed sub-command pair after "07". Plain write uses a computed
        // APDU length, and encrypted write uses the caller-supplied one.
        if (mode == APDU_WP_RP) {
            //mode apdu_mode length rawApduCommand
            sb.append(" 07 03 ");
            sb.append(getHexString(length));
            sb.append(" ");
            sb.append(cappedLengthHex(rawApduCommand));
        } else if (mode == APDU_WP_R3DES) {
            sb.append(" 07 08 ");
            sb.append(getHexString(length));
            sb.append(" ");
            sb.append(cappedLengthHex(rawApduCommand));
        } else if (mode == APDU_WP_RDUKPT) {
            sb.append(" 07 09 ");
            sb.append(getHexString(length));
            sb.append(" ");
            sb.append(cappedLengthHex(rawApduCommand));
        } else if (mode == APDU_W3DES_R3DES) {
            sb.append(" 07 04 ");
            sb.append(getHexString(length));
            sb.append(" ");
            sb.append(apduLength);
        } else if (mode == APDU_WDUKPT_RDUKPT) {
            sb.append(" 07 06 ");
            sb.append(getHexString(length));
            sb.append(" ");
            sb.append(apduLength);
        } else if (mode == APDU_W3DES_RP) {
            sb.append(" 07 10 ");
            sb.append(getHexString(length));
            sb.append(" ");
            sb.append(apduLength);
        } else if (mode == APDU_WDUKPT_RP) {
            sb.append(" 07 11 ");
            sb.append(getHexString(length));
            sb.append(" ");
            sb.append(apduLength);
        } else {
            // Any mode outside 1–7 throws. The public getDataWithAPDU and writeAPDU therefore
            // propagate IllegalArgumentException instead of returning null or false.
            throw new IllegalArgumentException("Type invalid!");
        }

        sb.append(" ");
        sb.append(rawApduCommand.trim());
        return sb.toString();
    }

    /**
     * The input is spaced hex like "aa bb cc". (chars + 1) / 3 turns 8 characters into 3 bytes.
     * The +4 covers the frame bytes written in front of the APDU in buildApduCommand. For example,
     * a 5-byte APDU ("00 a4 04 00 00", 14 chars) gives 5 + 4 = 9 → "09".
     */
    private String buildLengthPrefix(String apduCommand) {
        int tmp = (apduCommand.trim().length() + 1) / 3 + 4;
        // A count of 255 or more becomes the two bytes "ff" and (count − 255), matching the
        // two-step scheme of buildLengthPrefixed. For example, 300 → "ff 2d".
        if (tmp >= 255) {
            return getHexString(255) + " " + getHexString(tmp - 255);
        } else {
            return getHexString(tmp);
        }
    }

    /**
     * This is public because other classes format single bytes with it. The result is two digits
     * only for 0–255.
     */
    public static String getHexString(int integer) {
        String temp = Integer.toHexString(integer);
        return temp.length() == 1 ? "0" + temp : temp;
    }

}
