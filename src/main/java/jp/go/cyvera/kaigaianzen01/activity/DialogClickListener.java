/*
 * Two-button dialog callback; BaseActivity implements it, routing positive presses and ignoring
 * negative ones.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import java.util.EventListener;

public interface DialogClickListener extends EventListener {
	/**
	 * ポジティブボタン押下時の処理を行うメソッド.
	 */
	public void doPositiveClick();

	/**
	 * ネガティブボタン押下時の処理を行うメソッド.
	 */
	public void doNegativeClick();

}
