/**
 * Stand-in for Amazon's in-app purchasing service, a sandbox: answers are computed from the catalog that the host
 * fills and from the receipts owned, and reach the listener on the main thread. The buyer does not pay unless a
 * test's own call says so.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

	public static final boolean IS_SANDBOX_MODE = true;

	/** Products on sale by SKU; the host fills it. */
	public static final Map<String,Product> catalog = new HashMap<String,Product>();
	/** Receipts of what the buyer owns. */
	public static final List<Receipt> owned = new ArrayList<Receipt>();
	/** Identifiers of the receipts that the app fulfilled. */
	public static final Set<String> fulfilled = new HashSet<String>();

	private static PurchasingListener listener = null;
	private static boolean buyerPays = false;
	private static int receiptCount = 0;

	public static void setBuyerPays( boolean pays ) {
		buyerPays = pays;
	}

	public static void registerListener( Context context, PurchasingListener purchasingListener ) {
		listener = purchasingListener;
	}

	public static void getProductData( Set skus ) {
		final Map<String,Product> products = new HashMap<String,Product>();
		final Set<String> unavailable = new HashSet<String>();
		for ( Object sku : skus ) {
			if ( catalog.containsKey( sku ) ) {
				products.put( (String)sku, catalog.get( sku ) );
			} else {
				unavailable.add( (String)sku );
			}
		}
		answer( () -> listener.onProductDataResponse(
			new ProductDataResponse( ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable ) ) );
	}

	/**
	 * No purchase screen opens in this stub: the answer is decided at once, and unless
	 * setBuyerPays(true) was called, a product that can be bought always fails.
	 */
	public static void purchase( String sku ) {
		Product product = catalog.get( sku );
		PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.SUCCESSFUL;
		Receipt receipt = null;
		if ( product == null ) {
			status = PurchaseResponse.RequestStatus.INVALID_SKU;
		} else if ( product.getProductType() == ProductType.ENTITLED && owns( sku ) ) {
			status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
		} else if ( !buyerPays ) {
			status = PurchaseResponse.RequestStatus.FAILED;
		} else {
			receipt = new Receipt( "receipt-" + ++receiptCount, sku, product.getProductType(), false );
			owned.add( receipt );
		}
		final PurchaseResponse response = new PurchaseResponse( status, receipt );
		answer( () -> listener.onPurchaseResponse( response ) );
	}

	/**
	 * reset is ignored here: every owned receipt, canceled ones included, comes in one page with
	 * hasMore false. Amazon's service with reset false returns only the receipts since the last
	 * call.
	 */
	public static void getPurchaseUpdates( boolean reset ) {
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
			PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>( owned ), false );
		answer( () -> listener.onPurchaseUpdatesResponse( response ) );
	}

	public static void notifyFulfillment( String receiptId, FulfillmentResult result ) {
		fulfilled.add( receiptId );
	}

	private static boolean owns( String sku ) {
		for ( Receipt receipt : owned ) {
			if ( receipt.getSku().equals( sku ) && !receipt.isCanceled() ) {
				return true;
			}
		}
		return false;
	}

	private static void answer( Runnable response ) {
		new Handler( Looper.getMainLooper() ).post( response );
	}
}
