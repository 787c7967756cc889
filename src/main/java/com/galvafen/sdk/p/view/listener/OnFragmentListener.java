/*
 * Handles a back press that a fragment hands up to another object.
 */
package com.galvafen.sdk.p.view.listener;

public interface OnFragmentListener {

	public void onBackPressed();
}
