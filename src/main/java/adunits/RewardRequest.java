package adunits;

/**
 * 激励广告的请求 (AdsManager.doRewardReq 的参数类型); 激励广告的请求由 RewardedAdManager 发起, 这里没有内容.
 */
public class RewardRequest {
}
