/*
 * Player screen whose channels are the first entry of FmApp's channel list, cast to a Channel
 * array.
 */
package com.valvodor.mobile.fm.activity;

import com.valvodor.mobile.fm.activity.base.BaseFmActivity;
import com.valvodor.mobile.fm.model.Channel;

public class PrivateFmActivity extends BaseFmActivity {

	@Override
	protected Channel[] getChannels() {
		return (Channel[]) FmApp.getFmChannel().get(0);
	}
}
