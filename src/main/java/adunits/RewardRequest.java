package adunits;

// 只作参数类型, 激励广告由 RewardedAdManager 请求
public class RewardRequest {
}
