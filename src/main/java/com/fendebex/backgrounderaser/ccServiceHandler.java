package com.fendebex.backgrounderaser;

// SKELETON
public class ccServiceHandler {
	public String makeServiceCall(String url, int method) { return null; }
}
