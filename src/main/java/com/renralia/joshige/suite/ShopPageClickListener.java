/*
 * Click handler that makes the WebviewActivity load its shop page.
 */
package com.renralia.joshige.suite;

import android.view.View;

class ShopPageClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    ShopPageClickListener(final WebviewActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
		activity.loadShopPage();
    }
}
