/*
 * Stand-in for the banner ad service's ad request, which is not rebuilt here.
 */
package com.google.ads;

public class c {
}
