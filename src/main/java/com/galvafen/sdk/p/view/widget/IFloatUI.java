/*
 * Contract for destroying a floating ball; FloatView implements it.
 */
package com.galvafen.sdk.p.view.widget;

public interface IFloatUI {

	/**
	 * 销毁悬浮球所有操作
	 */
	void destroyFloat();
}
