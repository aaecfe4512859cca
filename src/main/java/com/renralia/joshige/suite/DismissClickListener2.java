package com.renralia.joshige.suite;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
	final GameWebViewClient client;
	DismissClickListener2(GameWebViewClient client) {
		this.client = client;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
