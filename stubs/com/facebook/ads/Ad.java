// Stand-in for Audience Network's Ad (an ad service, not rebuilt).
package com.facebook.ads;

public interface Ad {
}
