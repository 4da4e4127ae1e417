/*
 * Builds command strings for M1 cards as lowercase hex byte pairs separated by spaces, and sends
 * some of them through a Settings object. Each builder appends a fixed prefix, then the block or
 * sector as a two-digit byte from getHexString, then any type, password or data with spaces
 * removed, and finally splits the whole string back into pairs. The receive* builders choose their
 * prefix from the key type, _3DES or _DUKPT. readBlock, readAllBlock and writeBlock send commands
 * through settings.getDataWithCipherCode and turn the reply into a string or a success flag.
 */
package com.symevan.helper;

import com.symevan.Settings;

public final class M1Helper {
	/**
     * PWDType okA
     */
    public static String PWD_TYPE_0A = "0a";
    /**
     * PWDType okB
     */
    public static String PWD_TYPE_0B = "0b";
    /**
     * PWDType default
     */
    private static String PWD_TYPE_0C = "0c";
    /**
     * KeyType 3DES
     */
    public static String _3DES = "3DES";
    /**
     * KeyType DUKPT
     */
    public static String _DUKPT = "DUKPT";
    /**
     * KeyType
     */
    public static String _PLAINTEXT = "plaintext";

	/**
	 * getCheckPWDCommand
	 * @param block
	 * @param pwdType
	 * @param pwd
	 * @return
	 */
    public static String getCheckPWDCommand(int block, String pwdType, String pwd) {
        //判断密码类型
        if (pwdType == null || (!pwdType.equalsIgnoreCase(PWD_TYPE_0A) && !pwdType.equalsIgnoreCase(PWD_TYPE_0B))) {
            // Thrown for a null type or any type other than 0a or 0b, compared ignoring case; 0c
            // is refused here, though the sector builders accept it.
            throw new IllegalArgumentException("PWDType must be M1Helper.PWD_TYPE_0A or M1Helper.PWD_TYPE_0B");
        }
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("0a0401");
        // The type is appended in the caller's case, so "0A" stays upper case in the output while
        // the rest is lower case.
        sBuf.append(pwdType);
        sBuf.append(getHexString(block));
        // A null pwd throws NullPointerException here, after the type check has passed.
        sBuf.append(pwd.replaceAll(" ", ""));
        // Worked example: block 4, type "0a" and pwd "ff ff ff ff ff ff" build
        // "0a04010a04ffffffffffff", which becomes "0a 04 01 0a 04 ff ff ff ff ff ff"; an
        // odd-length string leaves one lone digit at the end.
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

    /**
     * getHexString
     * @param data
     * @return
     */
    private static String getHexString(int data) {
        // Lower-case hex with no sign handling, so a negative int gives eight digits.
        String lite = Integer.toHexString(data);
        // Pads only up to two digits: 5 gives "05" and 171 gives "ab", while 256 keeps all three
        // digits as "100".
        return lite.length() == 1 ? "0" + lite : lite;
    }
    /**
     * 读取M1卡金额命令
     * @param block
     * @return 命令字符串
     */
    public static String getReadAmountCommand(int block) {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("030405");
        sBuf.append(getHexString(block));
        // Block 5 gives "03 04 05 05".
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * getReadBlockCommand
	 * @param block
	 * @return
	 */
    public static String getReadBlockCommand(int block) {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("030402");
        sBuf.append(getHexString(block));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * getReadSectorCommand
	 * @param sector
	 * @return
	 */
    public static String getReadSectorCommand(int sector) {
        // Falls back to the private default type PWD_TYPE_0C and a fixed password, so callers
        // cannot pass 0c themselves except through the full overload.
        return getReadSectorCommand(sector, PWD_TYPE_0C, "000000000000");
    }

	/**
	 * getReadSectorCommand
	 * @param sector
	 * @param pwdType
	 * @param pwd
	 * @return
	 */
    public static String getReadSectorCommand(int sector, String pwdType, String pwd) {
        if (pwdType == null || (!pwdType.equalsIgnoreCase(PWD_TYPE_0A) && !pwdType.equalsIgnoreCase(PWD_TYPE_0B) && !pwdType.equalsIgnoreCase(PWD_TYPE_0C))) {
            // Raised for null or for anything outside 0a, 0b and 0c; the message lists only the
            // two public types.
            throw new IllegalArgumentException("PWDType must be M1Helper.PWD_TYPE_0A or M1Helper.PWD_TYPE_0B");
        }
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("0a0407");
        // The sector byte comes before the type here, the reverse of the order in
        // getCheckPWDCommand.
        sBuf.append(getHexString(sector));
        sBuf.append(pwdType);
        sBuf.append(pwd.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * 设置自动读取命令
	 * @return
	 */
    public static String getSetAutoReadCommand() {
        return "03 04 0b 01";
    }

	/**
	 * 设置手动读取命令
	 * @return
	 */
    public static String getSetManualReadCommand() {
        return "03 04 0b 00";
    }
	//--------------------- 钱包操作

	/**
	 * 组装钱包写入命令(加值)
	 * @param block
	 * @param amount 金额 0x00- 0xffffffff
	 * @return 命令字符串
	 */
    public static String getWriteAmountCommand(int block, int amount) {
        // Rejects negative amounts before anything is built.
        if (amount < 0 || amount > 0xffffffffL) {
            throw new IllegalArgumentException("Amount must be 0x00 ~ 0xffffffff");
        }
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("070404");
        sBuf.append(getHexString(block));
        // Worked example: amount 0x123 gives "123", padded to "0123", and the loop below emits
        // "23" then "01".
        String money = Integer.toHexString(amount);
        int len = money.length();
        if (len % 2 != 0) {
            money = "0" + money;
            len = money.length();
        }
        // Walks the hex pairs from the end, so the amount is written least significant byte first.
        for (int i = len - 2; i >= 0; i -= 2) {
            String s = money.substring(i, i + 2);
            sBuf.append(s);
        }
        // Pads with zeros to eight digits: "2301" becomes "23010000", a four-byte value.
        if (len < 8) {
            for (int i = 0; i < 8 - len; i++)
                sBuf.append("0");
        }
        String regex = "..";
        return sBuf.toString().replaceAll(regex, "$0 ").trim();
    }

	/**
	 * 组装钱包写入命令(备份)
	 * @param block
	 * @param add true: add
	 * @param amount
	 * @return
	 */
    public static String getWriteAmountCommand(int block, boolean add, int amount) {
        if (amount < 0 || amount > 0xffffffffL) {
            throw new IllegalArgumentException("Amount must be 0x00 ~ 0xffffffff");
        }
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("080406");
        // The add flag becomes byte 01 or 00 and sits before the block byte, unlike in the
        // two-argument form.
        sBuf.append(add ? "01" : "00");
        sBuf.append(getHexString(block));
        String money = Integer.toHexString(amount);
        int len = money.length();
        if (len % 2 != 0) {
            money = "0" + money;
            len = money.length();
        }
        for (int i = len - 2; i >= 0; i -= 2) {
            String s = money.substring(i, i + 2);
            sBuf.append(s);
        }
        if (len < 8) {
            for (int i = 0; i < 8 - len; i++)
                sBuf.append("0");
        }
        String regex = "..";
        return sBuf.toString().replaceAll(regex, "$0 ").trim();
    }

	/**
	 * getWriteBlockCommand
	 * @param block
	 * @param data
	 * @return
	 */
    public static String getWriteBlockCommand(int block, String data) {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("130403");
        sBuf.append(getHexString(block));
        // Data length is not checked; writeBlock pads its data to 32 digits before calling here.
        sBuf.append(data.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * getWritePWDCommand
	 * @param sector
	 * @param keyType
	 * @param oldPWD
	 * @param keyCtl
	 * @param newPWD
	 * @return
	 */
    public static String getWritePWDCommand(int sector, String keyType, String oldPWD, String keyCtl, String newPWD) {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("110409");
        sBuf.append(getHexString(sector));
        // keyType and keyCtl go in as given, with no space removal or validation, unlike the two
        // passwords.
        sBuf.append(keyType);
        sBuf.append(oldPWD.replaceAll(" ", ""));
        sBuf.append(keyCtl);
        sBuf.append(newPWD.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * getWriteSectorCommand
	 * @param sector
	 * @param data
	 * @return
	 */
    public static String getWriteSectorCommand(int sector, String data) {
        return getWriteSectorCommand(sector, PWD_TYPE_0C, "000000000000", data);
    }

	/**
	 * getWriteSectorCommand
	 * @param sector
	 * @param pwdType
	 * @param pwd
	 * @param data
	 * @return
	 */
    public static String getWriteSectorCommand(int sector, String pwdType, String pwd, String data) {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("3a0408");
        sBuf.append(getHexString(sector));
        // No type check here, unlike getReadSectorCommand, so any string is appended.
        sBuf.append(pwdType);
        sBuf.append(pwd.replaceAll(" ", ""));
        sBuf.append(data.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * 读取全部块
	 * @param settings
	 * @return
	 */
    public static String readAllBlock(Settings settings) {
        StringBuffer sbuf = new StringBuffer();
        // Covers blocks 0 to 44 inclusive, 45 reads in all, with a 100 ms pause after each, so a
        // full run takes at least 4.5 seconds.
        for (int i = 0; i <= 44; i++) {
            // A block with no reply appears as "null" in the text.
            sbuf.append(i + "_Block:" + readBlock(settings, i) + "\n");
            try {
                Thread.sleep(100l);
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop continues with the next block.
                e.printStackTrace();
            }
        }
        return sbuf.toString();
    }

	/**
	 * readBlock
	 * @param settings
	 * @param block
	 * @return
	 */
    public static String readBlock(Settings settings, int block) {
        // No reply gives null; a reply shorter than four bytes is returned whole.
        String s = settings.getDataWithCipherCode(M1Helper.getReadBlockCommand(block));
        return s == null ? null : s.trim().substring(0, Math.min(11, s.trim().length()));
    }

	/**
	 * receiveCheckPWDCommand
	 * @param keyType
	 * @param block
	 * @param pwdType
	 * @param pwd
	 * @return
	 */
    public static String receiveCheckPWDCommand(String keyType, int block, String pwdType, String pwd) {
        if (pwdType == null || (!pwdType.equalsIgnoreCase(PWD_TYPE_0A) && !pwdType.equalsIgnoreCase(PWD_TYPE_0B)))
            throw new IllegalArgumentException("PWDType must be M1Helper.PWD_TYPE_0A or M1Helper.PWD_TYPE_0B");
        StringBuffer sBuf = new StringBuffer();
        // The key type match is case-sensitive; any other value adds no prefix, and the command
        // starts with the type byte.
        if (_3DES.equals(keyType))
            sBuf.append("0c0411");
        else if (_DUKPT.equals(keyType))
            sBuf.append("0c0421");
        sBuf.append(pwdType);
        sBuf.append(getHexString(block));
        sBuf.append(pwd.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * receiveReadBlockCommand
	 * @param keyType
	 * @param block
	 * @return
	 */
    public static String receiveReadBlockCommand(String keyType, int block) {
        StringBuffer sBuf = new StringBuffer();
        if (_3DES.equals(keyType)) {
            sBuf.append("030412");
        } else if (_DUKPT.equals(keyType)) {
            sBuf.append("030422");
        }
        sBuf.append(getHexString(block));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * receiveReadSectorCommand
	 * @param keyType
	 * @param sector
	 * @return
	 */
    public static String receiveReadSectorCommand(String keyType, int sector) {
        // Uses the private default type and a fixed password string.
        return receiveReadSectorCommand(keyType, sector, PWD_TYPE_0C, "da b1 77 d1 9a 68 0b e2");
    }

	/**
	 * receiveReadSectorCommand
	 * @param keyType
	 * @param sector
	 * @param pwdType
	 * @param pwd
	 * @return
	 */
    public static String receiveReadSectorCommand(String keyType, int sector, String pwdType, String pwd) {
        if (pwdType == null || (!pwdType.equalsIgnoreCase(PWD_TYPE_0A) && !pwdType.equalsIgnoreCase(PWD_TYPE_0B) && !pwdType.equalsIgnoreCase(PWD_TYPE_0C)))
            throw new IllegalArgumentException("PWDType must be M1Helper.PWD_TYPE_0A or M1Helper.PWD_TYPE_0B");
        StringBuffer sBuf = new StringBuffer();
        if (_3DES.equals(keyType))
            sBuf.append("0c0417");
        else if (_DUKPT.equals(keyType))
            sBuf.append("0c0427");
        sBuf.append(getHexString(sector));
        sBuf.append(pwdType);
        sBuf.append(pwd.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * receiveWriteBlockCommand
	 * @param keyType
	 * @param block
	 * @param data
	 * @return
	 */
    public static String receiveWriteBlockCommand(String keyType, int block, String data) {
        StringBuffer sBuf = new StringBuffer();
        if (_3DES.equals(keyType))
            sBuf.append("130413");
        else if (_DUKPT.equals(keyType))
            sBuf.append("130423");
        sBuf.append(getHexString(block));
        sBuf.append(data.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * receiveWritePWDCommand
	 * @param keyType
	 * @param sector
	 * @param keyType1
	 * @param oldPwd
	 * @param keyCtl
	 * @param newPwd
	 * @return
	 */
    public static String receiveWritePWDCommand(String keyType, int sector, String keyType1, String oldPwd, String keyCtl, String newPwd) {
        StringBuffer sBuf = new StringBuffer();
        if (_3DES.equals(keyType))
            sBuf.append("150419");
        else if (_DUKPT.equals(keyType))
            sBuf.append("150429");
        sBuf.append(getHexString(sector));
        // keyType only picks the prefix; keyType1 is the value written into the command.
        sBuf.append(keyType1);
        sBuf.append(oldPwd.replaceAll(" ", ""));
        sBuf.append(keyCtl);
        sBuf.append(newPwd.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * receiveWriteSectorCommand
	 * @param keyType
	 * @param sector
	 * @param data
	 * @return
	 */
    public static String receiveWriteSectorCommand(String keyType, int sector, String data) {
        return receiveWriteSectorCommand(keyType, sector, PWD_TYPE_0C, "da b1 77 d1 9a 68 0b e2", data);
    }

	/**
	 * receiveWriteSectorCommand
	 * @param keyType
	 * @param sector
	 * @param pwdType
	 * @param pwd
	 * @param data
	 * @return
	 */
    public static String receiveWriteSectorCommand(String keyType, int sector, String pwdType, String pwd, String data) {
        StringBuffer sBuf = new StringBuffer();
        if (_3DES.equals(keyType))
            sBuf.append("3c0418");
        else if (_DUKPT.equals(keyType))
            sBuf.append("3c0428");
        sBuf.append(getHexString(sector));
        sBuf.append(pwdType);
        sBuf.append(pwd.replaceAll(" ", ""));
        sBuf.append(data.replaceAll(" ", ""));
        return sBuf.toString().replaceAll("..", "$0 ").trim();
    }

	/**
	 * 写入块
	 * @param settings
	 * @param block
	 * @param data
	 * @return
	 */
    public static boolean writeBlock(Settings settings, int block, String data) {
        String d = data.trim().replaceAll(" ", "");
        // Pads short data with '0' to 32 hex digits (16 bytes); longer data is kept whole, since
        // the loop count is then negative.
        if (d.length() != 32) {
            int len = 32 - d.length();
            for (int i = 0; i < len; i++) {
                d += "0";
            }
        }
        String r = settings.getDataWithCipherCode(M1Helper.getWriteBlockCommand(block, d.replaceAll("..", "$0 ").trim()));
        // Any non-null reply counts as success; the reply's content is not examined.
        return r != null ? true : false;
    }
}
