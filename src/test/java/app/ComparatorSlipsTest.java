package app;

import static org.junit.Assert.assertTrue;

import app.payment.EventLevelComparator;
import app.payment.TransactionComparator;

import com.jalnevo.swiper1.objects.EventLevel;
import com.jalnevo.swiper1.objects.TransactionObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The comparators whose expressions named no object (levels by Order, report by periodicity
// and installments), and the report's charged installment amounts.
@RunWith(RobolectricTestRunner.class)
public class ComparatorSlipsTest {

	@Test
	public void sortsLevelsAndReportColumns() {
		EventLevel first = new EventLevel(), second = new EventLevel();
		first.Order = 1;
		second.Order = 2;
		EventLevelComparator levels = new EventLevelComparator();
		assertTrue(levels.compare(first, second) < 0 && levels.compare(second, first) > 0);

		TransactionObject a = new TransactionObject(), b = new TransactionObject();
		a.Periodicity = "Month";
		b.Periodicity = "Week";
		a.Installments = "12";
		b.Installments = "3";
		// Field 13 sorts Month before Week. Field 14 puts "12" before "3", so installments compare
		// as text.
		assertTrue(new TransactionComparator(SwiperAppUtils.reportFields[13]).compare(a, b) < 0);
		assertTrue(new TransactionComparator(SwiperAppUtils.reportFields[14]).compare(a, b) < 0);
		// Charged installment amounts, here falling back to the totals, compare as numbers.
		a.totalAmount = "100.00";
		b.totalAmount = "20.00";
		// 100.00 sorts after 20.00, which text order would reverse.
		assertTrue(new TransactionComparator(SwiperAppUtils.reportFields[16]).compare(a, b) > 0);
	}
}
