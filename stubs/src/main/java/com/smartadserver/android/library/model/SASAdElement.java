// Stand-in for Smart AdServer's SASAdElement: not served by any registry here; never filled, as no ad is ever loaded.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
