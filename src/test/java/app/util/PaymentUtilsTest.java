package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.CardNumberValidator;
import app.SwiperAppUtils;
import app.payment.SmsSettings;

@RunWith(RobolectricTestRunner.class)
public class PaymentUtilsTest {

	// A typed card is taken only if it passes Luhn, is of a known type, and the account accepts that type.
	@Test
	public void cardChecks() {
		// This number differs from the passing Visa number only in its last (check) digit, so it
		// fails Luhn.
		assertTrue(CardNumberValidator.check("4111111111111111"));
		assertFalse(CardNumberValidator.check("4111111111111112"));
		assertTrue(CardNumberValidator.check("378282246310005"));

		assertEquals("Visa", PaymentUtils.getCreditCardType("4111111111111111"));
		assertEquals("MasterCard", PaymentUtils.getCreditCardType("5500000000000004"));
		assertEquals("Discover", PaymentUtils.getCreditCardType("6221260000000001"));
		assertEquals("American Express", PaymentUtils.getCreditCardType("378282246310005"));
		assertEquals("JCB", PaymentUtils.getCreditCardType("3530111333300000"));
		// A "35" prefix outside the JCB range maps to no type and yields an empty string rather
		// than null.
		assertEquals("", PaymentUtils.getCreditCardType("3500000000000000"));

		SwiperAppUtils.userAccount = null;
		// With no account loaded, every type is refused.
		assertFalse(PaymentUtils.isCreditCardTypeValid("4111111111111111"));
		SmsSettings account = new SmsSettings();
		account.visaEnabled = "true";
		// The flag is matched regardless of case, since "TRUE" enables JCB here.
		account.jcbEnabled = "TRUE";
		SwiperAppUtils.userAccount = account;
		assertTrue(PaymentUtils.isCreditCardTypeValid("4111111111111111"));
		assertTrue(PaymentUtils.isCreditCardTypeValid("3530111333300000"));
		// MasterCard's flag is left unset, and an unset flag refuses the type.
		assertFalse(PaymentUtils.isCreditCardTypeValid("5500000000000004"));
		// Enabled types are joined with ", " in this order, Visa before JCB.
		assertEquals("Visa, JCB", PaymentUtils.cardTypesValid());
	}

	// The contribution amount field: zero cleared, capped at 200, at most two decimals.
	@Test
	public void amountInput() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.addTextChangedListener(new AmountTextWatcher(field));
		field.setText("0");
		assertEquals("", field.getText().toString());
		field.setText("250");
		// An amount over the cap is replaced by the cap, written as a double, "200.0".
		assertEquals("200.0", field.getText().toString());
		field.setText("12.345");
		// Extra decimals are cut off, not rounded: 12.345 becomes 12.34, not 12.35.
		assertEquals("12.34", field.getText().toString());
		field.setText("12.5");
		// One decimal is kept as typed, with no padding to two.
		assertEquals("12.5", field.getText().toString());
	}
}
