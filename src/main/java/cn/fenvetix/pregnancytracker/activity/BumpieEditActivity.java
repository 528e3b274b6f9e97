/*
 * Edits the note of a single bumpie: it shows the week banner, the square photo when its file
 * exists, and the current note. Pressing done writes the note back, saves the bumpie through
 * addBumpie, sends a local broadcast carrying it that BumpieDetailActivity uses to reload its
 * pager, and then closes. onResume and onPause report page start and end to analytics in pairs.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.util.SharedPreferencesUtil;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class BumpieEditActivity extends BaseActionBarActivity {

	public static final String EXTRA_BUMPIE = "BumpieEditActivity_extras_Bumpie";
	public static final String BUMPIE_EDIT_BROADCAST = "bumpie-edit-broadcast";

	private Bumpie mBumpie;
	private TextView mNoteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleWithFont(getTitle());

		setContentView(R.layout.bumpie_edit_layout);
		// The extra is required; getParcelableExtra returns null when it is missing, and the lines
		// below dereference the result straight away.
		mBumpie = getIntent().getParcelableExtra(EXTRA_BUMPIE);

		((TextView) findViewById(R.id.bumpie_camerapromo_week_label))
		.setText(getString(R.string.bumpie_week_banner, mBumpie.getWeek()));

		mNoteView = (TextView) findViewById(R.id.note_edit_text);
		mNoteView.setText(mBumpie.getNote());

		File imgFile = new File(mBumpie.getSquarePhotoPath());
		if (imgFile.exists()) {
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves the memory of
			// the decoded preview.
			Picasso.with(this)
					.load(imgFile)
					.config(Bitmap.Config.RGB_565)
					.into((ImageView)findViewById(R.id.bumpie_image));
		}

		Button doneBtn = (Button) findViewById(R.id.bumpie_done_button);
		doneBtn.setText(R.string.bumpie_edit_done);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mBumpie.setNote(mNoteView.getText().toString());
				// The bumpie is saved before the broadcast so that a receiver reloading from
				// storage already sees the new note.
				SharedPreferencesUtil.getInstance().addBumpie(mBumpie);
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BumpieEditActivity.this);
				Intent intent = new Intent(BUMPIE_EDIT_BROADCAST);
				intent.putExtra(EXTRA_BUMPIE, mBumpie);
				lbm.sendBroadcast(intent);
				finish();
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch of the page is reported as one
        // analytics page view.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
