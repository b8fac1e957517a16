/*
 * Stand-in for the Pokkt SDK (not available here): the app's account settings.
 */
package com.app.pokktsdk;

public class PokktConfig {
	String applicationId;
	String securityKey;
	String thirdPartyUserId;

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public void setThirdPartyUserId(String thirdPartyUserId) {
		this.thirdPartyUserId = thirdPartyUserId;
	}
}
