/*
 * Shows a fixed layout and has no logic of its own.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvetix.pregnancytracker.R;

/**
 * Shown in the bumpie tab before week 4, when it is too soon for a belly photo.
 */
public class BumpieTooSoonFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.bumpie_too_soon, container, false);
	}
}
