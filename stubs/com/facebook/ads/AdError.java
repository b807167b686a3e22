// Stand-in for the Facebook Audience Network SDK class of this name (not rebuilt).
package com.facebook.ads;

public class AdError {
}
