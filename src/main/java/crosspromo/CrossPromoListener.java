package crosspromo;

public interface CrossPromoListener {
    void onCrossAdsOpened(String uuid);

    void onCrossAdsClosed(String uuid);
}
