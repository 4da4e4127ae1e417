/*
 * Limits a numeric amount field as the user types. Text of ".", "0", "00" or "0.00" is cleared, a
 * value over 200 is replaced by "200.0", and a value with more than two digits after the point is
 * cut to two. The view passed in is cast to EditText on each change, and the cursor is moved to
 * the end of the text at the close of every pass.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.SwiperAppUtils;

/**
 * Caps an amount field at 200 and trims it to two decimal places.
 */
public class AmountTextWatcher implements TextWatcher {

	public View editText;

	public AmountTextWatcher(View editText) {
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String chartSequence = s.toString();
		if (chartSequence != null && !chartSequence.equalsIgnoreCase("")) {
			if(chartSequence.equalsIgnoreCase(".") || chartSequence.equalsIgnoreCase("0")
					|| chartSequence.equalsIgnoreCase("00")|| chartSequence.equalsIgnoreCase("0.00")){
				((EditText) editText).setText("");
			} else {
				// For example, "12.345" is at most 200, so it is split into "12" and "345" and
				// rebuilt as "12.34" before formatting, while "250" is replaced by "200.0".
				if (Double.parseDouble(chartSequence) <= 200) {
					if (chartSequence.contains(".")) {
						double d = Double.parseDouble(chartSequence);
						// The dot is swapped for a comma before splitting because split takes a
						// regular expression, where a bare dot would match every character.
						String f = chartSequence.replace(".", ",");
						String[] twoDecimalOnly = f.split(",");
						if (twoDecimalOnly.length > 1
								&& twoDecimalOnly[1].length() > 2) {
							String newValue = twoDecimalOnly[0] + "."
									+ twoDecimalOnly[1].substring(0, 2);
							((EditText) editText)
									.setText(SwiperAppUtils
											.getTwoDecimalPlacesValue(Double
													.parseDouble(newValue)) + "");
							((EditText) editText)
									.setSelection(((EditText) editText)
											.getText().length());
						}
					}
				} else if (Double.parseDouble(chartSequence) > 200) {

					((EditText) editText).setText("200.0");
					((EditText) editText).setSelection(((EditText) editText)
							.getText().length());
				}
			}
		}

		((EditText) editText).setSelection(((EditText) editText).getText()
				.length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
