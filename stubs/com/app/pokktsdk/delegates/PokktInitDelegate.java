/*
 * Stand-in for the Pokkt SDK (not available here): told the result of init.
 */
package com.app.pokktsdk.delegates;

public interface PokktInitDelegate {
	void onPokktInitialised(boolean success, String message);
}
