/*
 * Connects the Amazon in-app purchasing library to the shared MagicHelper logic, turning purchases
 * into magic credits. Setup is asynchronous and ordered: init registers this object as listener
 * and asks for user data, a successful user-data response marks billing available and requests
 * product data plus purchase updates, and those responses build the store items and replay
 * receipts. A purchase starts in buyItem and ends in onPurchaseResponse, with the pending item and
 * callback fields carrying the request between them. Failure statuses are reported to Crashlytics
 * tagged as sandbox or live.
 */
package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class AmazonMagicHelper extends MagicHelper implements PurchasingListener {
	private static final String TAG = "AmazonMagicHelper";

	/**
	 * Filled only by a successful user-data response.
	 */
	private String amazonUserId;
	private String amazonMarketplace;

	/**
	 * Non-null while a purchase request is in flight; set in buyItem and cleared after the
	 * purchase response is handled.
	 */
	private MagicStoreItem pendingPurchaseItem;
	private PurchaseCallback purchaseCallback;

	public AmazonMagicHelper(Activity activity) {
		super(activity);
	}

	@Override
	public void init (Set<String> managedItemSkuList) {
		PurchasingService.registerListener(getActivity(), this);
		PurchasingService.getUserData();
	}

	/**
	 * Retries from whichever step failed: without billing it restarts from user data, otherwise it
	 * re-queries products only when no store items were built.
	 */
	@Override
	public void refresh () {
		if (!iabAvailable) {
			PurchasingService.getUserData();
		} else if (!hasStoreItems()) {
			queryProductData();
		}
	}

	@Override
	public void buyItem (final MagicStoreItem item, final PurchaseCallback callback) {
		// only one purchase may be in flight at a time
		if (pendingPurchaseItem != null) {
			// The callback passed with a rejected second request is never invoked.
			return;
		}

		this.pendingPurchaseItem = item;
		this.purchaseCallback = callback;
		PurchasingService.purchase(item.getId());
	}

	private void clearPendingPurchase() {
		pendingPurchaseItem = null;
		purchaseCallback = null;
	}

	/**
	 * Credits the purchase, tracks it against the item saved in buyItem, reports the outcome with
	 * a null first argument, then clears the pending state so a new purchase can start.
	 */
	private void onPurchaseComplete (final Receipt receipt) {
		boolean success = handleReceipt(receipt);
		trackPurchase(getActivity(), pendingPurchaseItem, receipt, isUserBuyer());
		if (purchaseCallback != null) {
			purchaseCallback.onComplete(null, success);
		}
		clearPendingPurchase();
	}

	private void onPurchaseFailed() {
		if (purchaseCallback != null) {
			purchaseCallback.onComplete(null, false);
		}
		clearPendingPurchase();
	}


	/**
	 * Canceled receipts and SKUs with no matching store item return false and are not fulfilled;
	 * otherwise the item's quantity of magic is added and the receipt is reported as fulfilled.
	 * Replayed receipts from purchase updates go through the same steps.
	 */
	private boolean handleReceipt (final Receipt receipt) {
		if (receipt.isCanceled()) {
			return false;
		}

		final MagicStoreItem item = storeItemsHelper.getStoreItem(receipt.getSku());
		if (item == null) {
			return false;
		}

		addMagic(item.getQuantity(), "payment", "magic");
		PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
		return true;
	}

	/**
	 * getPurchaseUpdates(false) asks only for receipts since the last request instead of the full
	 * history, and both answers arrive through the listener callbacks below.
	 */
	private void queryProductData () {
		final Set<String> skuList = new HashSet<String>(getSkuList());
		PurchasingService.getProductData(skuList);
		PurchasingService.getPurchaseUpdates(false);
	}

	private void handleProductData (Map<String, Product> products) {
		final List<ProductDetails> productDetails = generateProductDetails(products);
		storeItemsHelper.buildStoreItems(productDetails);
	}

	/**
	 * Builds one ProductDetails per returned product, keyed by the SKU from the map entry, with
	 * both a formatted price string and the raw currency code and value.
	 */
	private List<ProductDetails> generateProductDetails(Map<String, Product> products) {
		List<ProductDetails> detailsList = new ArrayList<>();
		for (Map.Entry<String, Product> entry : products.entrySet()) {
			Product amazonProduct = entry.getValue();
			ProductDetails productDetails = new ProductDetails(entry.getKey());
			productDetails.setTitle(amazonProduct.getTitle());
			productDetails.setDescription(amazonProduct.getDescription());

			// The format uses the device locale with the product's currency, so a value of 0.99 in
			// US dollars shows as "$0.99" in a US locale.
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
			numberFormat.setCurrency(amazonProduct.getPrice().getCurrency());
			productDetails.setPriceDisplay(numberFormat.format(amazonProduct.getPrice().getValue().doubleValue()));

			productDetails.setCurrencyCode(amazonProduct.getPrice().getCurrency().getCurrencyCode());
			productDetails.setPriceValue(amazonProduct.getPrice().getValue().doubleValue());

			detailsList.add(productDetails);
		}

		Log.d(TAG, "generateProductDetails " +
				" sandbox " + PurchasingService.IS_SANDBOX_MODE +
				" products " + detailsList.size());

		return detailsList;
	}

	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {
		Log.d(TAG, "onUserDataResponse " +
				" sandbox " + PurchasingService.IS_SANDBOX_MODE +
				" " + userDataResponse.getRequestStatus());

		Logger.d("onGetUserDataResponse:" +
						" sandbox " + PurchasingService.IS_SANDBOX_MODE +
						" requestId (" +
						userDataResponse.getRequestId() +
						") userIdRequestStatus: " +
						userDataResponse.getRequestStatus() +
						")");

		UserDataResponse.RequestStatus status =
				userDataResponse.getRequestStatus();

		// Only a successful response moves setup forward; after a failure iabAvailable stays false
		// and refresh asks for user data again.
		switch (status) {
			case SUCCESSFUL:
				amazonUserId = userDataResponse.getUserData().getUserId();
				amazonMarketplace = userDataResponse.getUserData().getMarketplace();
				iabAvailable = true;

				queryProductData();
				break;

			case FAILED:
			case NOT_SUPPORTED:
				iabAvailable = false;
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onUserDataResponse sandbox " + status.name() + " " + userDataResponse.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onUserDataResponse live " + status.name() + " " + userDataResponse.toString()));
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {
		Log.d(TAG, "onProductDataResponse " +
				" sandbox " + PurchasingService.IS_SANDBOX_MODE +
				" " + productDataResponse.toString());

		ProductDataResponse.RequestStatus status =
				productDataResponse.getRequestStatus();
		Logger.d(
				"onProductDataResponse: RequestStatus (" +
						status +
						")");

		switch (status) {
			case SUCCESSFUL:
				// Errors while building store items are logged rather than thrown out of the
				// library callback.
				try {
					handleProductData(productDataResponse.getProductData());
				} catch (Exception e) {
					Logger.e(e);
					AnalyticsHelper.logCrashlyticsException(e);
				}

				break;

			case FAILED:
			case NOT_SUPPORTED:
				// Clearing the flag sends the next refresh back through the user-data step.
				iabAvailable = false;
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onProductDataResponse sandbox " + PurchasingService.IS_SANDBOX_MODE +
							" " + status.name() + " " + productDataResponse.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onProductDataResponse live " + status.name() + " " + productDataResponse.toString()));
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.d(TAG, "onPurchaseResponse " +
				" sandbox " + PurchasingService.IS_SANDBOX_MODE +
				" " + purchaseResponse.getRequestStatus());

		final String requestId = purchaseResponse.getRequestId().toString();
		final String userId = purchaseResponse.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status =
				purchaseResponse.getRequestStatus();

		Logger.d("onPurchaseResponse: " +
				"requestId (" + requestId + ") userId (" + userId
				+ ") purchaseRequestStatus (" + status + ")");

		// A successful purchase's receipt is credited at once, while ALREADY_PURCHASED and the
		// other error statuses are treated as failures and reported to the waiting callback before
		// being logged.
		switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = purchaseResponse.getReceipt();
				onPurchaseComplete(receipt);
				break;

			case ALREADY_PURCHASED:
			case INVALID_SKU:
			case FAILED:
			case NOT_SUPPORTED:
				onPurchaseFailed();
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseResponse sandbox  " + status.name() + " " + purchaseResponse.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseResponse live " + status.name() + " " + purchaseResponse.toString()));
				}
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Log.d(TAG, "onPurchaseUpdatesResponse " +
				" sandbox " + PurchasingService.IS_SANDBOX_MODE +
				" " + purchaseUpdatesResponse.getRequestStatus());

		final PurchaseUpdatesResponse.RequestStatus status =
				purchaseUpdatesResponse.getRequestStatus();
		final RequestId requestId = purchaseUpdatesResponse.getRequestId();

		Logger.d("onPurchaseUpdatesResponse: requestId (" +
				requestId +
				") purchaseUpdatesResponseStatus (" + status + ")" +
				" userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");

		switch (status) {
			case SUCCESSFUL:
				// Every non-canceled receipt with a known SKU is credited through handleReceipt,
				// and further pages are requested while hasMore is true.
				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
					handleReceipt(receipt);
				}
				if (purchaseUpdatesResponse.hasMore()) {
					PurchasingService.getPurchaseUpdates(false);
				}
				break;

			case FAILED:
			case NOT_SUPPORTED:
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseUpdatesResponse sandbox " + status.name() + " " + purchaseUpdatesResponse.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseUpdatesResponse live " + status.name() + " " + purchaseUpdatesResponse.toString()));
				}
				break;
		}
	}
}
