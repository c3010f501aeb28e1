// Stand-in for Google Mobile Ads' LoadAdError (never produced: loads succeed).
package com.google.android.gms.ads;

public class LoadAdError {
}
