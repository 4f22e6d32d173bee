package com.welvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class GoogleStoreTest {

	private ActivityController<ActivityGoogle> controller;
	private ActivityGoogle activity;
	private InAppBillingService service;

	@Before
	public void initializeStore() {
		// The field is static, so a service bound in an earlier test would otherwise still be
		// used.
		ActivityGoogle.billingService = null;
		controller = Robolectric.buildActivity( ActivityGoogle.class ).setup();
		activity = controller.get();
		// Must be registered before Store_initialize, because that call sends the bind intent this
		// registration answers.
		service = Host.bindBillingService( activity, "gem", "$0.99", "coins", "$1.99" );
		ActivityGoogle.Store_initialize( new String[] { "gem", "coins", "retired" }, new boolean[] { false, true, false } );
		Host.idle();
	}

	/**
	 * Works only for items that are on sale and not owned: it reads the last purchase screen,
	 * which this call must have opened.
	 */
	private void purchase( String sku ) {
		ActivityGoogle.Store_purchaseProduct( sku );
		Host.answerPurchaseScreen( activity, service );
	}

	@Test
	public void initializeReadsThePrices() {
		assertEquals( "$0.99", ActivityGoogle.Store_getProductPrice( "gem" ) );
		assertEquals( "$1.99", ActivityGoogle.Store_getProductPrice( "coins" ) );
		assertNull( ActivityGoogle.Store_getProductPrice( "retired" ) );
	}

	@Test
	public void paidPurchaseIsReportedAndConsumableConsumed() throws InterruptedException {
		service.setBuyerPays( true );
		purchase( "gem" );
		// The entitlement is reported as soon as the screen answers, and it stays owned.
		assertTrue( Host.messages( "Unity" ).contains( "CStoreManager ProductPurchased ok gem" ) );
		assertTrue( service.owned.containsKey( "gem" ) );

		// The consumable is reported only after it has been consumed on another thread, which also
		// removes it from owned.
		purchase( "coins" );
		Host.awaitMessage( "CStoreManager ProductPurchased ok coins" );
		assertFalse( service.owned.containsKey( "coins" ) );
	}

	@Test
	public void unpaidPurchaseIsCanceled() {
		purchase( "gem" );
		assertEquals( "CStoreManager ProductPurchased canceled gem", Host.messages( "Unity" ).get( 0 ) );
		assertTrue( service.owned.isEmpty() );
	}

	@Test
	public void purchaseOfAnItemNotOnSaleIsAnError() {
		ActivityGoogle.Store_purchaseProduct( "retired" );
		assertEquals( "CStoreManager ProductPurchased error retired", Host.messages( "Unity" ).get( 0 ) );
		assertTrue( Host.messages( "Flurry" ).contains( "onError Purchase_5 retired" ) );
	}

	@Test
	public void ownedItemsAreReportedOrConsumed() throws InterruptedException {
		service.owned.put( "gem", "token-gem" );
		service.owned.put( "coins", "token-coins" );
		// Items that are already owned open no purchase screen. The entitlement is reported as ok
		// at once, while the consumable is first consumed on another thread.
		ActivityGoogle.Store_purchaseProduct( "gem" );
		assertEquals( "CStoreManager ProductPurchased ok gem", Host.messages( "Unity" ).get( 0 ) );

		ActivityGoogle.Store_purchaseProduct( "coins" );
		Host.awaitMessage( "CStoreManager ProductPurchased ok coins" );
		assertFalse( service.owned.containsKey( "coins" ) );
		assertNull( shadowOf( activity ).getLastIntentSenderRequest() );
	}

	@Test
	public void restoreReportsOwnedItemsThenOk() throws InterruptedException {
		service.owned.put( "gem", "token-gem" );
		service.owned.put( "coins", "token-coins" );
		// Restore reports every owned item, consumes the consumable and leaves the entitlement
		// owned, then ends with ok.
		ActivityGoogle.Store_restorePurchases();
		Host.awaitMessage( "CStoreManager PurchasesRestored ok" );
		assertTrue( Host.messages( "Unity" ).contains( "CStoreManager ProductPurchased ok gem" ) );
		assertTrue( Host.messages( "Unity" ).contains( "CStoreManager ProductPurchased ok coins" ) );
		assertTrue( service.owned.containsKey( "gem" ) );
		assertFalse( service.owned.containsKey( "coins" ) );
	}

	@Test
	public void restoreWithoutTheServiceIsAnError() throws InterruptedException {
		// With no service, the restore still answers, from another thread, with an error.
		ActivityGoogle.billingService = null;
		ActivityGoogle.Store_restorePurchases();
		Host.awaitMessage( "CStoreManager PurchasesRestored error" );
	}

	@Test
	public void destroyUnbindsTheService() {
		// Destroying the activity must unbind the single billing connection.
		controller.pause().stop().destroy();
		assertEquals( 1, shadowOf( activity.getApplication() ).getUnboundServiceConnections().size() );
	}
}
