// Stand-in for the phone's audio output, for the Robolectric host only: a shadow of
// android.media.MediaPlayer that gives every data source a length of three seconds, so music
// loads, plays and ends on the main looper's clock. Sounds stay Robolectric's SoundPool shadow.
package com.pelviza.terraincognita.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowAudioOut extends ShadowMediaPlayer {

	@Override
	public void doSetDataSource(DataSource dataSource) {
		addMediaInfo(dataSource, new MediaInfo(3000, 0));
		super.doSetDataSource(dataSource);
	}
}
