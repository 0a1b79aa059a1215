package com.obtarel.west.lcd.sdk.bank;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.SDKWebRequest;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Virtual Currency Balance for the player.
 */
public class Wallet {

    private static Wallet lastWallet;

    private static final String logTag = Wallet.class.getSimpleName();

    private int balance;
    private String currency;

    /**
     * Default constructor.
     */
    private Wallet() { }

    Wallet(int balance, String currencyCode) {
        this();
        this.balance = balance;
        currency = currencyCode;
    }

    /**
     * getBalance.
     * @return the current value in the virtual currency for the player.
     */
    public int getBalance() {
        return balance;
    }

    /**
     * getCurrency.
     * @return this object's currency name.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Retrieves the current Virtual Currency Balance for the currently logged-in player.
     *
     * @param activity The parent activity or fragment activity.
     * @param callback The callback to call when balance info has been retrieved.
     */
    public static void getCurrentBalance(Activity activity, final WalletCallback callback) {

        // HTTP GET '/bank/balance'.
        SDKWebRequest.executeWithBody(activity, SDKWebRequest.HttpMethod.GET,
                "/bank/balance", null, null,
                new BalanceListener(callback));
    }

    static final class BalanceListener implements ActivityResultRouter.ApiCallback {
        private WalletCallback callback;

        public BalanceListener(WalletCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(JSONObject payload) {
            if (callback != null) {
                try {
                    Wallet wallet = new Wallet(payload.getInt("balance"), payload.getString("currency"));
                    lastWallet = wallet;
                    callback.onComplete(wallet, null);
                } catch (JSONException ex) {
                    Logger.debug(logTag, ex.getMessage(), ex);
                    final ErrorDetail error = new ErrorDetail(
                            LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
                    callback.onComplete(lastWallet, error);
                }
            }
        }

        @Override
        public final void onFailure(LCDError failureInfo) {
            if (callback != null) {
                callback.onComplete(lastWallet, failureInfo);  // repeat last wallet, if failure.
            }
        }
    }

    /**
     * wallet info callback arguments for {@code getCurrentBalance} calls.
     */
    public interface WalletCallback {

        /**
         * onComplete.
         * @param wallet contains current info. null if balance could not be retrieved. In that case,
         *               consult the error detail to learn more about the problem.
         * @param error is null if wallet is retrieved. Otherwise contains error info.
         */
        public void onComplete(Wallet wallet, LCDError error);
    }

}
