package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.payment.AdditionalPayment;
import app.payment.StoreSettings;

import com.jalnevo.swiper1.objects.TransactionItem;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The money, date and encoding rules the payment and event jobs rest on.
@RunWith(RobolectricTestRunner.class)
public class SwiperAppUtilsTest {

	/**
	 * The helpers read and write shared statics, so they are reset before each test. The cart is 2
	 * x 10.00 at 10% tax with fair market value 4, plus a 5.00 contribution.
	 */
	@Before
	public void cart() {
		SwiperAppUtils.storeSettings = new StoreSettings();
		SwiperAppUtils.storeSettings.salesTaxOn = true;
		SwiperAppUtils.storeSettings.salesTaxDedOn = true;
		SwiperAppUtils.additionalPayment = new AdditionalPayment();
		SwiperAppUtils.additionalPayment.taxAmount = 10;
		SwiperAppUtils.additionalPayment.taxDedAmount = 100;
		SwiperAppUtils.additionalPayment.surchargeOn = true;
		SwiperAppUtils.additionalPayment.surchargeFixedAmount = 1;
		SwiperAppUtils.additionalPayment.surchargeRate = 2;
		SwiperAppUtils.cartItems.clear();
		TransactionItem item = new TransactionItem();
		item.untPrice = 10;
		item.qty = 2;
		item.taxper = 10;
		item.taxDeductibleFMV = 4;
		item.getTotalText();
		SwiperAppUtils.cartItems.add(item);
		SwiperAppUtils.baseAmount = 5.0;
	}

	@Test
	public void roundsToCents() {
		// As a double, 1.005 is just below 1.005, yet it gives 1.01, so half-cents round up.
		assertEquals("1.01", SwiperAppUtils.getTwoDecimalPlacesValue(1.005));
		assertEquals("2.50", SwiperAppUtils.getTwoDecimalPlacesValue(2.5));
		assertEquals("0.00", SwiperAppUtils.decForm(0));
		// The floor variants cut instead of rounding: 10.019 gives 10.01 and 37.499 gives 37.49.
		assertEquals(10.01, SwiperAppUtils.getStringFormat2Floor(10.019), 0);
		assertEquals("37.49", SwiperAppUtils.getStrFormat2Floor(37.499));
		SwiperAppUtils.currencySymbol = "$";
		assertEquals("$12.30", SwiperAppUtils.getTwoDecimalPlacesValueCurrency(12.3));
	}

	@Test
	public void receiptTotalsWithContributionSurchargeAndTaxes() {
		SwiperAppUtils.getReceiptTotalAmount(true);
		// 20.00 of items + 5.00 contribution; surcharge 1.00 + 2% of 25.00; tax 2.00 + 10% of 5.00;
		// deductible (10 - 4) x 2 + 100% of 5.00.
		assertEquals(25.0, SwiperAppUtils.subtotalAmount, 0);
		assertEquals(1.5, SwiperAppUtils.feeAmount, 0);
		assertEquals(2.5, SwiperAppUtils.totalTax, 0);
		assertEquals(17.0, SwiperAppUtils.totalTaxDeductible, 0);
		// 29.00 = 25.00 + 1.50 + 2.50; the deductible is not added to the total.
		assertEquals(29.0, SwiperAppUtils.totalAmount, 0);

		SwiperAppUtils.storeSettings.salesTaxOn = false;
		SwiperAppUtils.additionalPayment.surchargeOn = false;
		// Here the subtotal is 20.00, without the 5.00 contribution.
		SwiperAppUtils.getReceiptTotalAmount(false);
		assertEquals(20.0, SwiperAppUtils.subtotalAmount, 0);
		assertEquals(0.0, SwiperAppUtils.totalTax, 0);
		assertEquals(20.0, SwiperAppUtils.totalAmount, 0);
	}

	@Test
	public void recurringSplitsOneInstallment() {
		// Amounts are for one of 3 installments, each rounded to cents: 10.33 = 8.33 + 1.17 +
		// 0.83.
		SwiperAppUtils.getReceiptTotalAmountRecurring(true, 3);
		// 3.33 x 2 + 1.67 contribution; surcharge 1.00 + 2% of 8.33; tax 0.33 x 2 + 10% of 1.67.
		assertEquals(1.67, SwiperAppUtils.recurringBaseAmount, 0);
		assertEquals(1.17, SwiperAppUtils.recurringFee, 0);
		assertEquals(0.83, SwiperAppUtils.recurringTax, 0);
		assertEquals(10.33, SwiperAppUtils.recurringTotal, 0);
	}

	@Test
	public void getdateKeepsTheDayOnly() {
		Date day = SwiperAppUtils.getdate("2024-03-05 17:45:10");
		assertEquals(day, SwiperAppUtils.getdate("2024-03-05 00:00:01"));
		assertTrue(day.before(SwiperAppUtils.getdate("2024-03-06 08:00:00")));
		// An empty string gives a non-null date earlier than any real one.
		Date none = SwiperAppUtils.getdate("");
		assertNotNull(none);
		assertTrue(none.before(day));
		// A current timestamp read through getdate equals today cut to the day.
		assertEquals(SwiperAppUtils.getdate(SwiperAppUtils.getCurrentTimeStamp()), SwiperAppUtils.getDateWithFormat(new Date()));
	}

	@Test
	public void encodedPayloadDecodesBack() {
		String json = "{\"UserName\":\"ann@example.org\",\"AccountId\":\"1234\",\"Note\":\"Café ~/+\"}";
		String encoded = SwiperAppUtils.getEncodeBytes(json);
		// The encoded text has no /, +, = or whitespace, and non-ASCII text survives the round
		// trip.
		assertFalse(encoded.matches(".*[/+=\\s].*"));
		assertEquals(json, SwiperAppUtils.getDecodeData(encoded));
	}
}
