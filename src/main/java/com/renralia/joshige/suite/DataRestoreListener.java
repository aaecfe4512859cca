package com.renralia.joshige.suite;

/** 「データ復旧」ボタン: 復旧を実行する */
class DataRestoreListener extends RestoreExecuteListener {
	DataRestoreListener(NonmemberStatusTask task) {
		super(task);
	}
}
