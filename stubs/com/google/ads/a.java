/*
 * Stand-in for the banner ad service's received ad, which is not rebuilt here.
 */
package com.google.ads;

public interface a {
	void a();
}
