/*
 * Receives the auth result: the finishing fragment on success, or failure.
 */
package com.galvafen.sdk.p.view.listener;

import com.galvafen.sdk.p.view.GalvaFenBaseFragment;

public interface IdentityAuthListener {
	void authSuccess(GalvaFenBaseFragment fragment);

	void authFail();
}
