package com.welvovio;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.vending.billing.InAppBillingService;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's part, played by hand: the game's scripts call each store build, an interstitial and the analytics,
 * and each message that reaches the engine is printed. The stand-in buyers do not pay. Run it with
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith( RobolectricTestRunner.class )
public class UnityHostExample {

	/**
	 * Parallel to ITEMS: CONSUMABLES[i] marks ITEMS[i], so coins is consumable and gems is not.
	 */
	private static final String[] ITEMS = { "gems", "coins" };
	private static final boolean[] CONSUMABLES = { false, true };

	@Test
	public void googlePlayBuild() throws InterruptedException {
		ActivityGoogle activity = Robolectric.buildActivity( ActivityGoogle.class ).setup().get();
		// Bound before Store_initialize, because that call sends the bind intent this answers.
		InAppBillingService service = Host.bindBillingService( activity, "gems", "$0.99", "coins", "$1.99" );
		ActivityGoogle.Store_initialize( ITEMS, CONSUMABLES );
		Host.idle();
		System.out.println( "Google Play: gems cost " + ActivityGoogle.Store_getProductPrice( "gems" ) );
		ActivityGoogle.Store_purchaseProduct( "gems" );
		// The buyer does not pay, so the engine hears that the gems purchase was canceled.
		Host.answerPurchaseScreen( activity, service );
		ActivityGoogle.Store_restorePurchases();
		// The restore answers from another thread, so this waits instead of idling.
		Host.awaitMessage( "CStoreManager PurchasesRestored ok" );
		showAdAndLogEvent();
	}

	@Test
	public void amazonBuild() {
		// Filled before Store_initialize because its product data request reads the catalog. The
		// static catalog is not cleared here.
		PurchasingService.catalog.put( "gems", new Product( "gems", new Price( new BigDecimal( "0.99" ) ), ProductType.ENTITLED ) );
		PurchasingService.catalog.put( "coins", new Product( "coins", new Price( new BigDecimal( "1.99" ) ), ProductType.CONSUMABLE ) );
		Robolectric.buildActivity( ActivityAmazon.class ).setup();
		ActivityAmazon.Store_initialize( ITEMS, CONSUMABLES );
		Host.idle();
		System.out.println( "Amazon: gems cost " + ActivityAmazon.Store_getProductPrice( "gems" ) );
		ActivityAmazon.Store_purchaseProduct( "gems" );
		ActivityAmazon.Store_restorePurchases();
		// Delivers the posted purchase answer and restore answer, in the order they were asked.
		Host.idle();
		showAdAndLogEvent();
	}

	private static void showAdAndLogEvent() {
		ActivityNative.Ad_interstitialLoad();
		Host.idle();
		ActivityNative.Ad_interstitialShow();
		ActivityNative.Flurry_logEvent( "level_done" );
		// The list holds everything the test logged under Unity, including the store messages, not
		// just the ad's.
		for ( String message : Host.messages( "Unity" ) ) {
			System.out.println( "To the engine: " + message );
		}
		System.out.println( "Analytics: " + Host.messages( "Flurry" ) );
	}
}
