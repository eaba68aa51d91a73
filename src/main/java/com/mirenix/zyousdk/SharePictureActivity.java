/*
 * Shows MtCore's saved screenshot as the whole content of a dialog fragment, in an ImageView that
 * keeps the image's aspect ratio.
 */
package com.mirenix.zyousdk;

import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirenix.zyousdk.core.MtCore;

/**
 * A dialog showing the screenshot that MtCore keeps in getScreenShotFile().
 */
public class SharePictureActivity extends DialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView picture = new ImageView(getActivity());
		picture.setAdjustViewBounds(true);
		// decodeFile gives null for a missing or unreadable file, which leaves the dialog blank.
		picture.setImageBitmap(BitmapFactory.decodeFile(MtCore.instance().getScreenShotFile()));
		return picture;
	}
}
