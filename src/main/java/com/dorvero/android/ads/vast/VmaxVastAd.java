/*
 * Holds one VAST markup string, null until set, with a getter and setter.
 */
package com.dorvero.android.ads.vast;

public class VmaxVastAd  
{
	private String vastMarkup = null;
		
	public void VmaxVastAD() {
		
	}

	public String getVastMarkup() {
		return vastMarkup;
	}

	public void setVastMarkup(String vastMarkup) {
		this.vastMarkup = vastMarkup;
	}
	
}
