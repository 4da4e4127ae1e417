/*
 * Runs as a worker loop that polls the handler for queued command APDUs, encodes each one as a hex
 * string, sends it to the card slot through the handler's settings and passes the parsed reply
 * back with setApduResult. The loop ends when whileFlag clears, cancelFlag is set or power is
 * lost. It also ends when a reply fails checkResponse, after setting status to EMV_TIME_OUT and
 * calling finishProcess. sendFlag is true only while a send is in progress.
 */
package com.symevan.emv;

import android.util.Log;

import com.symevan.utils.StringUtils;

/**
 * 
 *  类功能说明：APDU指令处理类  1.设备在发送很多指令时根据Settings里的getDataWithAPDU方法，将APDU发送并获得返回值<br>
 *                      2.APDU是卡片和读写器通讯的标准命令过程，是一个智能卡应用指令通讯的一个标准的接口消息。主要包含两个部分，一部分是读写器发送的命令APDU，称作C-APDU，另一种是卡片返回的响应APDU，称作R-APDU
 */
public class ApduWorker implements Runnable {

    public final EMVHandler handler;

    public ApduWorker(EMVHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // These conditions are checked again on every pass, including after each idle sleep.
        while(handler.whileFlag && !handler.cancelFlag && handler.isPowerOn()) {
            Apdu_Send send = handler.getApduCommand();
            // With no queued command, the loop sleeps 4 ms, ignores any interruption and polls
            // again.
            if(send == null) {
                try {
                    Thread.sleep(4);
                } catch (Exception e) {
                }
                continue;
            }
            short nlen = send.getLC();
            byte[] data = send.getCommand();
            // 跳过全零的指令头
            if((data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 0))
                continue;
            byte[] buffer = new byte[1];
            StringBuffer sbu = new StringBuffer();
            sbu.append(StringUtils.convertBytesToHex(data));
            // Lc and the data field are added only when there is data, so a command with no data
            // is just the header plus the Le byte.
            if(nlen > 0) {
                // A length above 255 does not fit in one byte, so the length byte is written as
                // FF.
                if(nlen > 255) {
                    buffer[0] = (byte)(0xFF & 0xFF);
                    String s = StringUtils.convertBytesToHex(buffer);
                    sbu.append(s);
                } else {
                    buffer[0] = (byte)(nlen & 0xFF);
                    sbu.append(StringUtils.convertBytesToHex(buffer));
                }
                byte[] sdata = new byte[nlen];
                System.arraycopy(send.getDataIn(), 0, sdata, 0, nlen);
                sbu.append(StringUtils.convertBytesToHex(sdata));
            }
            // A trailing 00 (Le) is added to every command except one starting 002000 while
            // verfityFlag is set.
            if(!handler.verfityFlag || !sbu.toString().startsWith("002000")) {
                sbu.append("00");
            }
            if(handler.isShowAPDU()) {
                Log.d("EMVHandler", "Send => " + sbu.toString());
            }
            handler.sendFlag = true;
            // The regex puts a space after each pair of hex digits, so 00A40400 is sent as "00 A4
            // 04 00 ".
            String response = handler.settings.getDataWithAPDU(handler.slot, sbu.toString().replaceAll("..", "$0 "));
            handler.sendFlag = false;
            // A null reply is retried once with the same command, and a second reply that fails
            // checkResponse ends the transaction as a timeout.
            if(response == null) {
                if(handler.isShowAPDU()) {
                    Log.d("EMVHandler", "Response <= [null] (Timeout)");
                }
                response = handler.settings.getDataWithAPDU(handler.slot, sbu.toString().replaceAll("..", "$0 "));
                if(!handler.checkResponse(response)) {
                    if(handler.isShowAPDU()) {
                        Log.d("EMVHandler", "Response <= [null] (Timeout) 2 times");
                    }
                    handler.status = EMVConstants.EMV_TIME_OUT;
                    handler.finishProcess();
                    break;
                }
            }
            response = response.replaceAll(" ", "");
            if(handler.isShowAPDU()) {
                Log.d("EMVHandler", "Response <= " + response);
            }
            if(handler.checkResponse(response)) {
                // Over links other than Bluetooth and USB OTG, the last 16 hex digits (8 bytes) of
                // the reply are dropped before parsing.
                if(!handler.isBlueTooth && !handler.isUsbOTG) {
                    response = response.substring(0, response.length()-16);
                }
                byte[] responseData = StringUtils.convertHexToBytes(response);
                Apdu_Resp resp = new Apdu_Resp();
                byte[] dataOut = new byte[512];
                resp.setDataOut(dataOut);
                // A leading FF marks a long reply: length is 255 plus the second byte and data
                // starts at byte 2, so FF 05 gives 260.
                if(response.toLowerCase().startsWith("ff")) {
                    resp.setLenOut((short)(255 + (short)(responseData[1] & 0xFF)));
                    for(int i = 0; i < responseData.length-4; i++) {
                        resp.getDataOut()[i] = responseData[i+2];
                    }
                } else if(!response.toLowerCase().startsWith("00")){
                    resp.setLenOut((short)(responseData[0] & 0xFF));
                    for(int i = 0; i < responseData.length-3; i++) {
                        resp.getDataOut()[i] = responseData[i+1];
                    }
                }
                // The last two bytes are always taken as the status words SW1 and SW2.
                resp.setSWA(responseData[responseData.length-2]);
                resp.setSWB(responseData[responseData.length-1]);
                handler.setApduResult(resp);
            } else {
                handler.status = EMVConstants.EMV_TIME_OUT;
                handler.finishProcess();
                break;
            }
        }
    }

}
