package com.symevan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows log lines in a TextView, newest first, each prefixed with a "MM/dd HH:mm:ss" timestamp.
 */
public final class MessageHandler extends Handler {

	private static DateFormat dateFormat = new SimpleDateFormat(
			"MM/dd HH:mm:ss");
	
	private StringBuffer buffer = new StringBuffer();

	private TextView textView;

	private int maxLines = 20;

	public MessageHandler(TextView textView) {
		// Binds to the calling thread's looper, so construct it on the thread that owns the
		// TextView.
		super(Looper.myLooper());
		this.textView = textView;
	}

	public MessageHandler(TextView textView, int maxLines) {
		super(Looper.myLooper());
		this.textView = textView;
		this.maxLines = maxLines;
	}

	@Override
	public void handleMessage(Message msg) {
		Date date = new Date();
		this.buffer.append(MessageHandler.dateFormat.format(date)).append(":");
		this.buffer.append(msg.obj);
		String old = this.textView.getText().toString();
		if (old != null && !"".equals(old)) {
			String olds[] = old.split("\r\n");
			if (olds != null) {
				// Keeps at most maxLines earlier lines, so the view holds up to maxLines + 1 lines
				// in all.
				for (int i = 0; i < maxLines&&i<olds.length; i++) {
					buffer.append("\r\n").append(olds[i]);
				}
			}
		}
		this.textView.setText(this.buffer.toString());
		// The buffer is a reused field and has to be emptied after each message.
		this.buffer.setLength(0);
	}

	/**
	 * Posts through the handler so the text update runs on the looper thread, whichever thread
	 * calls this.
	 */
	public void sendMessage(String msg) {
		Message message = Message.obtain();
		message.obj = msg;
		this.sendMessage(message);
	}
}
