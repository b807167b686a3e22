// Stand-in for the Facebook Audience Network SDK type of this name (not rebuilt).
package com.facebook.ads;

public interface Ad {
}
