// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener, which no registry serves here;
// called when a rewarded ad grants its reward, which never happens with the stand-in.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
