/*
 * Supplies the shared FM activity base with the channel array stored at entry 1 of the app's FM
 * channel collection.
 */
package com.valvodor.mobile.fm.activity;

import com.valvodor.mobile.fm.activity.base.BaseFmActivity;
import com.valvodor.mobile.fm.model.Channel;

public class PublicFmActivity extends BaseFmActivity {

	@Override
	protected Channel[] getChannels() {
		return FmApp.getFmChannel().get(1);
	}

}
