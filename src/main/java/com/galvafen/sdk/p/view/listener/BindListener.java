package com.galvafen.sdk.p.view.listener;

/**
 * Callbacks from the child bind pages. IdentityAuthFragment forwards them to its IdentityAuthListener.
 */
public interface BindListener {
	/** 认证成功 */
	void bindSuccess();

	/** 放弃认证 */
	void bindFail();
}
