/*
 * Holds device command byte sequences as text: each value is a string of two-digit hex tokens
 * separated by single spaces, along with a few partial headers and a separator. Every member is
 * public static and none is final, so any code can reassign a value at run time.
 */
package com.symevan;

public final class CommandStrings {

	/**
	 * readStatusCommand, readBlockCommand and writeBlockCommand are each eight tokens long and
	 * differ only in their first token.
	 */
	public static String readStatusCommand = "ff 3f 00 00 00 00 00 00";

	public static String readBlockCommand = "33 3f 00 00 00 00 00 00";
	public static String writeBlockCommand = "32 3f 00 00 00 00 00 00";

	public static String powerOffCommand = "02 bb 00";

	public static String powerOnCommand = "02 bb 01";

	public static String activateCommand = "02 0c 01";

	public static String deactivateCommand = "02 0b 00";

	// 02 03 <00 :queryVersionCommand|01 :queryStatusCommand|02 :queryModeCommand|03
	// :queryInfoCommand|04 :queryConfigCommand>
	public static String queryVersionCommand = "02 03 00";
	public static String queryStatusCommand = "02 03 01";
	public static String queryModeCommand = "02 03 02";
	public static String queryInfoCommand = "04 03 03";
	public static String queryConfigCommand = "02 03 04";

	/**
	 * Unlike the other values, this one begins and ends with a space, so concatenating it between
	 * two command strings leaves one space between every pair of tokens.
	 */
	public static String separatorCommand = " 0e ";

	public static String resetCommand = "02 70 00";

	public static String setModeCommand = "02 04 30";
	public static String setChannelCommand = "04 04 31";
	public static String setSpeedCommand = "06 04 32";
	public static String setLevelCommand = "02 04 33";
	public static String setFilterCommand = "06 04 34";  
	public static String setThresholdCommand = "04 04 35";
	public static String setTimeoutCommand = "06 04 36";
	/**
	 * Each frame header ends with a space, so a hex string appended directly after it stays
	 * separated from the header's last token.
	 */
	public static String frameHeader0 = "80 00 ";
	public static String frameHeader1 = "80 01 ";

	public static String frameHeader2 = "80 02 ";

	public static String frameHeader3 = "80 03 ";

	/**
	 * Hex case varies between fields, with 0C here and 0c elsewhere; Integer.parseInt with radix
	 * 16 accepts both.
	 */
	public static String enableAltCommand = "02 0C 01";
	public static String startFrameCommand = "01 01";
	public static String disableAltCommand = "02 0C 00";

	public static String readEepromCommand = "36 3f";
	public static String writeEepromCommand = "37 3f";
	
	public static String eraseCommand = "34 3f";
	
	public static String pollCommand = "01 07";
	public static String pollAckCommand = "01 06";
	public static String pollStatusCommand = "01 05";
	public static String waitCommand = "11 02";
	public static String wakeCommand = "1b 02";
	public static String sleepCommand = "1b 20";
	public static String ledCommand = "11 06";
	
	public static String beepOnCommand = "0b 09";
	public static String beepOffCommand = "0b 0a";
	
	public static String lockCommand = "01 02";
	public static String unlockCommand = "01 03";
	public static String stopCommand = "01 04";
	/**
	 * Followed by the pin type byte and an account length of 00; blePinOpen sends the same command
	 * with an account.
	 */
	public static String pinOpenCommand = "04 03 00";

	public static String lengthCommand5 = "02 07 05";
	public static String lengthCommand10 = "02 07 0A";

	public static String selectCommand1 = "02 08 01";
	public static String selectCommand2 = "02 08 02";
	public static String selectCommand3 = "02 08 03";
	
	public static String paramCommand7 = "03 07 07 00";
	public static String paramCommand0 = "03 07 00 00";
	public static String paramCommand1 = "03 07 01 00";
	public static String paramCommandB = "03 07 0b 00";
	public static String longCommand = "09 07 03 00 05 00 84 00 00 08";

	public static String paramCommand2 = "03 07 02 00";
	/**
	 * shortParam0 and shortParam1 equal paramCommand0 and paramCommand1 without the final 00
	 * token.
	 */
	public static String shortParam0  = "03 07 00";
	public static String shortParam1  = "03 07 01";


}
