// Stand-in for an ad request of Google's ad SDK (not served): it carries nothing.
package com.google.ads;

public final class AdRequest {
}
