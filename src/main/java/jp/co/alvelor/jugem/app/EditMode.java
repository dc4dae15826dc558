package jp.co.alvelor.jugem.app;

/**
 * 編集モードかを判定するクラスです。
 *
 */

public enum EditMode {
	 /**
	  * 新規作成モード
	  */
	 New,
	 /**
	  * 更新モード
	  */
	 Update,
	 /**
	  * 下書きモード
	  */
	 Draft
}
