package com.umeng.update;

/** Stand-in for the Umeng update dialog's button callback. */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
