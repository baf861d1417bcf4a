/*
 * Lets game code ask the hosting platform to show or hide banner ads.
 */
package com.pelviza.terraincognita;

public interface IActivityRequestHandler {

	public void ShowAds(boolean show);
	
}
