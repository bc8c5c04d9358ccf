/*
 * Stand-in for the banner ad service's listener, which is not rebuilt here: a(a) an ad came,
 * b() the ad was left, a() no ad was found.
 */
package com.google.ads;

public interface b {
	void a(a ad);

	void b();

	void a();
}
