/*
 * Callback interface that reports a cross-promotion ad's loaded text or an error message.
 */
package ads.callback;

public interface CrossPromoListener {


    void onLoaded(String adsText);

    void onFailed(String error);
}
