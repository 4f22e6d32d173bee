package com.welvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AmazonStoreTest {

	private ActivityAmazon activity;

	@Before
	public void initializeStore() {
		PurchasingService.catalog.clear();
		PurchasingService.owned.clear();
		PurchasingService.fulfilled.clear();
		PurchasingService.setBuyerPays( false );
		PurchasingService.catalog.put( "gem", new Product( "gem", new Price( new BigDecimal( "0.99" ) ), ProductType.ENTITLED ) );
		PurchasingService.catalog.put( "coins", new Product( "coins", new Price( new BigDecimal( "1.99" ) ), ProductType.CONSUMABLE ) );
		activity = Robolectric.buildActivity( ActivityAmazon.class ).setup().get();
		ActivityAmazon.Store_initialize( new String[] { "gem", "coins", "retired" }, new boolean[] { false, true, false } );
		Host.idle();
	}

	@Test
	public void initializeReadsThePrices() {
		// Prices come from BigDecimal.toString, so they carry no currency sign, unlike the Google
		// build's $0.99. An unavailable SKU has no price at all.
		assertEquals( "0.99", ActivityAmazon.Store_getProductPrice( "gem" ) );
		assertEquals( "1.99", ActivityAmazon.Store_getProductPrice( "coins" ) );
		assertNull( ActivityAmazon.Store_getProductPrice( "retired" ) );
	}

	@Test
	public void paidPurchaseIsReportedAndFulfilled() {
		PurchasingService.setBuyerPays( true );
		ActivityAmazon.Store_purchaseProduct( "gem" );
		Host.idle();
		assertEquals( Arrays.asList( "CStoreManager ProductPurchased ok gem" ), Host.messages( "Unity" ) );
		assertTrue( PurchasingService.fulfilled.contains( PurchasingService.owned.get( 0 ).getReceiptId() ) );
	}

	@Test
	public void unpaidPurchaseIsCanceledAndOwnedEntitlementOk() {
		ActivityAmazon.Store_purchaseProduct( "gem" );
		Host.idle();
		PurchasingService.owned.add( new Receipt( "receipt-gem", "gem", ProductType.ENTITLED, false ) );
		ActivityAmazon.Store_purchaseProduct( "gem" );
		Host.idle();
		assertEquals( Arrays.asList( "CStoreManager ProductPurchased canceled gem", "CStoreManager ProductPurchased ok gem" ),
			Host.messages( "Unity" ) );
	}

	@Test
	public void canceledReceiptIsAnError() {
		// Calls the listener straight away, so no idle is needed. A successful answer whose
		// receipt is canceled is reported as an error, and nothing is fulfilled.
		activity.onPurchaseResponse( new PurchaseResponse( PurchaseResponse.RequestStatus.SUCCESSFUL,
			new Receipt( "receipt-gem", "gem", ProductType.ENTITLED, true ) ) );
		assertEquals( Arrays.asList( "CStoreManager ProductPurchased error gem" ), Host.messages( "Unity" ) );
		assertTrue( PurchasingService.fulfilled.isEmpty() );
	}

	@Test
	public void restoreReportsUncanceledEntitlementsThenOk() {
		// Of the three receipts, only the uncanceled entitlement is reported and fulfilled. The
		// consumable and the canceled shield send nothing, and the restore still ends with ok.
		PurchasingService.owned.add( new Receipt( "receipt-gem", "gem", ProductType.ENTITLED, false ) );
		PurchasingService.owned.add( new Receipt( "receipt-coins", "coins", ProductType.CONSUMABLE, false ) );
		PurchasingService.owned.add( new Receipt( "receipt-shield", "shield", ProductType.ENTITLED, true ) );
		ActivityAmazon.Store_restorePurchases();
		Host.idle();
		assertEquals( Arrays.asList( "CStoreManager ProductPurchased ok gem", "CStoreManager PurchasesRestored ok" ),
			Host.messages( "Unity" ) );
		assertEquals( Arrays.asList( "receipt-gem" ), new ArrayList<String>( PurchasingService.fulfilled ) );
	}

	@Test
	public void restoreAsksForMorePagesBeforeOk() {
		activity.onPurchaseUpdatesResponse( new PurchaseUpdatesResponse( PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
			new ArrayList<Receipt>(), true ) );
		assertTrue( Host.messages( "Unity" ).isEmpty() );
		Host.idle();
		assertEquals( Arrays.asList( "CStoreManager PurchasesRestored ok" ), Host.messages( "Unity" ) );
	}

	@Test
	public void failedRestoreIsAnError() {
		// A failed restore is reported as an error and is also logged to analytics as Restore_8
		// with an empty message.
		activity.onPurchaseUpdatesResponse( new PurchaseUpdatesResponse( PurchaseUpdatesResponse.RequestStatus.FAILED,
			new ArrayList<Receipt>(), false ) );
		assertEquals( Arrays.asList( "CStoreManager PurchasesRestored error" ), Host.messages( "Unity" ) );
		assertTrue( Host.messages( "Flurry" ).contains( "onError Restore_8 " ) );
	}
}
