/*
 * Parses a bill overview from JSON with Gson, copies it through a Parcel and checks each field
 * kind on the copy: strings, a Long timestamp, BigDecimal amounts, a nested adjustment list, the
 * bill period, the service locations, a boolean flag and an absent URL. It then sorts three bills
 * with their natural order to show that the newest billing date comes first.
 */
package coop.nisc.android.core.pojo.bill;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BillingHistoryOverviewTest {

    /**
     * Gson.fromJson reads leniently, which is why the single-quoted keys and strings in these
     * fixtures parse.
     */
    private static BillingHistoryOverview bill(String json) {
        return new Gson().fromJson(json, BillingHistoryOverview.class);
    }

    @Test
    public void readsJsonSurvivesAParcelAndSortsNewestFirst() {
        BillingHistoryOverview bill = bill("{'custNbr':'501','acctNbr':'1001','billingDateTimestamp':2000,'originalBillAmount':10.50,"
                + "'billingHistoryAdjustments':[{'description':'Credit','amount':-2}],'adjustedBillAmount':8.50,'billInsertsExist':true,"
                + "'billPeriod':{'startDate':1,'endDate':2},'servLocs':[{'address':'12 Main St','service':'E'}]}");
        assertTrue(bill.showViewBillExists()); // absent key keeps the default
        assertEquals("12 Main St", bill.getServiceLocations().get(0).getAddress());

        Parcel parcel = Parcel.obtain();
        bill.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the first written field.
        parcel.setDataPosition(0);
        BillingHistoryOverview copy = BillingHistoryOverview.CREATOR.createFromParcel(parcel);
        assertEquals("1001", copy.getAcctNbr());
        assertEquals(Long.valueOf(2000), copy.getBillingDateTimestamp());
        assertEquals(new BigDecimal("8.50"), copy.getAdjustedBillAmount());
        assertEquals(new BigDecimal("-2"), copy.getBillingHistoryAdjustments().get(0).getAmount());
        assertEquals(Long.valueOf(2), copy.getBillingHistoryPeriod().getEndDate());
        assertEquals("E", copy.getServiceLocations().get(0).getService());
        assertTrue(copy.getBillInsertsExist());
        // The JSON has no PDF URL, and the null must survive the parcel.
        assertNull(copy.getPdfBillUrl());

        // The list is built oldest first (1000, 2000, 3000); after sorting, 3000 must be first and
        // 1000 last, so compareTo orders by descending timestamp.
        List<BillingHistoryOverview> bills = new ArrayList<>(Arrays.asList(
                bill("{'billingDateTimestamp':1000}"), bill, bill("{'billingDateTimestamp':3000,'showViewBillLink':false}")));
        Collections.sort(bills);
        assertEquals(Long.valueOf(3000), bills.get(0).getBillingDateTimestamp());
        // The 3000 bill set showViewBillLink to false, so that key is what showViewBillExists
        // reports.
        assertFalse(bills.get(0).showViewBillExists());
        assertEquals(Long.valueOf(1000), bills.get(2).getBillingDateTimestamp());
    }
}
