/*
 * Connects to Tapjoy when constructed and shows an offer wall on request. callShowOffers builds a
 * new placement on every call, requests its content only if the SDK is already connected, and
 * shows the content as soon as it is ready. Showing the content re-registers the earned-currency
 * listener, and dismissing it requests the currency balance, which is delivered to this object's
 * balance callbacks. The remaining callbacks only print an empty string.
 */
package org.cocos2dx.NautilusCricket2014.tapjoy;

import android.app.Activity;
import android.view.View;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyHelper implements View.OnClickListener,TJGetCurrencyBalanceListener, TJPlacementListener,  TJPlacementVideoListener{
	/**
	 * Static, so each new helper replaces the activity used by every instance.
	 */
	static Activity pInstance ;
	
	private TJPlacement offerwallPlacement = null;
	/**
	 * Set to true the first time callShowOffers runs while no placement exists, and it stays true
	 * after that.
	 */
	boolean isOneTimeLoaded = false;
	public TapjoyHelper(Activity activity) {
		pInstance = activity;

		connectToTapjoy();
	}

	private void connectToTapjoy() {
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// Tapjoy reads this flag as a string value, not a boolean.
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
		String tapjoySDKKey = "YOUR_TAPJOY_SDK_KEY";
   	 Tapjoy.connect(pInstance, tapjoySDKKey, connectFlags, new TJConnectListener() {
			
			@Override
			public void onConnectSuccess() {
				// The outer class is named explicitly because an unqualified call inside this
				// anonymous listener would invoke the listener's own onConnectSuccess and recurse.
				TapjoyHelper.this.onConnectSuccess();

				
			}

			@Override
			public void onConnectFailure() {
				// This name does not clash with the listener's methods, so it reaches the outer
				// class without qualification.
				onConnectFail();
				
			}
   	 });
	}
	
	public void callShowOffers() {

		if(offerwallPlacement ==null && !isOneTimeLoaded)
			isOneTimeLoaded = true;
		
		// Each call replaces the field with a fresh placement that has its own anonymous listener,
		// not this object.
		offerwallPlacement = new TJPlacement(pInstance.getApplicationContext(), "Realcricket_offerwall_mm", new TJPlacementListener() {
				
				@Override
				public void onRequestSuccess(TJPlacement placement) {
					System.out.print("");
					
				}
				
				@Override
				public void onRequestFailure(TJPlacement placement, TJError error) {
					System.out.print("");
					
				}
				
				@Override
				public void onContentReady(TJPlacement placement) {
					System.out.print("");
					// This reads the field, not the callback parameter, so if callShowOffers has
					// run again in the meantime it checks the newer placement.
					if (offerwallPlacement.isContentReady()) {
						offerwallPlacement.showContent();
					}
					
				}
				
				@Override
				public void onContentShow(TJPlacement placement) {
					System.out.print("");
					// This resolves to the outer onConnectSuccess, because the placement listener
					// has no method of that name, so the earned-currency listener is registered
					// again whenever the wall is shown.
					onConnectSuccess();
					
					
				}
				
				@Override
				public void onContentDismiss(TJPlacement placement) {
					// The balance result arrives at onGetCurrencyBalanceResponse or its failure
					// callback on this helper.
					Tapjoy.getCurrencyBalance(TapjoyHelper.this);
					System.out.print("");
					
					
				}
				
				@Override
				public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,
						String productId) {
					System.out.print("");
					
				}
				
				@Override
				public void onRewardRequest(TJPlacement placement, TJActionRequest request,
						String itemId, int quantity) {
					System.out.print("");
					
				}
				
			});
		// If the SDK is not connected yet, the placement is created but never requested, and the
		// next call builds another one.
		if (Tapjoy.isConnected()) {
			offerwallPlacement.requestContent();
		}
		
	}


	public void onConnectSuccess() {
		// Each call installs a new earned-currency listener in place of the previous one; it runs
		// after a successful connect and again each time offer wall content is shown.
		Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {

			@Override
			public void onEarnedCurrency(String currencyName, int amount) {
				System.out.print("");
			}
		});

	}

	public void onConnectFail() {
		System.out.print("");
	}

	@Override
	public void onClick(View v) {
		System.out.print("");
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		System.out.print("");
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		System.out.print("");
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		System.out.print("");
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		System.out.print("");
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		System.out.print("");
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		System.out.print("");
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		System.out.print("");
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,
			String productId) {
		System.out.print("");
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request,
			String itemId, int quantity) {
		System.out.print("");
	}

	@Override
	public void onVideoStart(TJPlacement placement) {
		System.out.print("");
	}

	@Override
	public void onVideoError(TJPlacement placement, String message) {
		System.out.print("");
	}

	@Override
	public void onVideoComplete(TJPlacement placement) {
		System.out.print("");
	}
			
	private void callAwardCurrency(int awardAcount) {
		// The award result is reported asynchronously to the anonymous listener, not returned.
		Tapjoy.awardCurrency(awardAcount, new TJAwardCurrencyListener() {

			@Override
			public void onAwardCurrencyResponseFailure(String error) {
				System.out.print("");
			}

			@Override
			public void onAwardCurrencyResponse(String currencyName, int balance) {
				System.out.print("");
			}
		});
	}
}
