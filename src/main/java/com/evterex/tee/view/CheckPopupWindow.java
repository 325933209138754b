/*
 * Bottom popup that inflates a menu layout, wires its single check button to the caller's
 * listener, and spans the full width. It only builds the window. Showing the popup, and dismissing
 * it after the button is tapped, is left to the caller.
 */
package com.evterex.tee.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evterex.tee.R;

/**
 * Bottom popup whose check button hands its click to the given listener.
 */
public class CheckPopupWindow extends PopupWindow {

	public CheckPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.check_bottom, null);
		menuView.findViewById(R.id.btn_check).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives key events such as back, which dismisses it.
		setFocusable(true);
		// A background lets a touch outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
