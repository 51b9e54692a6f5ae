package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9-J13 on the Videos tab (VideoAlbumFragment). */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest extends AlbumsTabCases {

    public VideoTabTest() {
        super(true);
    }
}
