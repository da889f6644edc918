// Stand-in for Google Mobile Ads' RewardItem, which no registry serves here; no caller reads a
// reward, so the type has no members.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
