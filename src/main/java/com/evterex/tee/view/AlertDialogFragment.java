/*
 * Styled alert dialog with a title, an optional second line and either one confirm button or a
 * yes/no pair. Each text constructor stores the texts and picks one of four kinds in type;
 * onSaveInstanceState and onCreate carry texts and kind across recreation, and onCreateView builds
 * the layout and wires the buttons by kind. Only the two callback kinds run the CallBack, and only
 * from the confirming button.
 */
package com.evterex.tee.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterex.tee.R;
import com.evterex.tee.utils.Tools;

@SuppressLint({"ValidFragment", "NewApi"}) 
public class AlertDialogFragment extends DialogFragment{
	private String content;
	private String contentAdd;
	private CallBack cb;
	private String confirmString;
	private String yesString;
	private String noString;
	private int type;
	private Button yesButton;
	private Button noButton;
	private ViewGroup.LayoutParams titleParams;
	
	// ONLY_CONFIRM and CONFIRM_CALLBACK show the single confirm button labelled with
	// confirmString; CONFIRM_CANCEL and CONFIRM_CANCEL_CALLBACK show the yes/no pair labelled with
	// yesString and noString.
	public static final int ONLY_CONFIRM = 1;
	public static final int CONFIRM_CANCEL = 2;
	public static final int CONFIRM_CANCEL_CALLBACK = 3;
	public static final int CONFIRM_CALLBACK = 4;
		
	// Used when the system recreates the dialog; onCreate restores its texts and kind.
	public AlertDialogFragment() {
		super();
	}
	public AlertDialogFragment(String content, String contentadd,
			String confirmString) {
		super();
		this.content = content;
		this.contentAdd = contentadd;
		this.confirmString = confirmString;
		this.type = ONLY_CONFIRM;
	}
	public AlertDialogFragment(String content,String contentadd,
			String yesString, String noString,CallBack cb) {
		super();
		this.content = content;
		this.contentAdd = contentadd;
		this.yesString = yesString;
		this.noString = noString;
		this.cb = cb;
		this.type = CONFIRM_CANCEL_CALLBACK;
	}
	public AlertDialogFragment(String content,String contentadd,
			String yesString,CallBack cb) {
		super();
		this.content = content;
		this.contentAdd = contentadd;
		// The single-button kind shows confirmString, so the yes label is stored there and
		// yesString stays null.
		this.confirmString = yesString;
		this.cb = cb;
		this.type = CONFIRM_CALLBACK;
	}
	public AlertDialogFragment(String content,String contentadd,
			String yesString, String noString) {
		super();
		this.content = content;
		this.contentAdd = contentadd;
		this.yesString = yesString;
		this.noString = noString;
		this.type = CONFIRM_CANCEL;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null content means no text was set by a constructor, so saved values are restored only
		// then and never overwrite texts given to a constructor.
		if (savedInstanceState != null && content == null) {
			content = savedInstanceState.getString("content");
			contentAdd = savedInstanceState.getString("contentAdd");
			confirmString = savedInstanceState.getString("confirmString");
			yesString = savedInstanceState.getString("yesString");
			noString = savedInstanceState.getString("noString");
			type = savedInstanceState.getInt("type");
		}
	}

	// The callback is not kept, so a recreated dialog's buttons only dismiss it.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", content);
		outState.putString("contentAdd", contentAdd);
		outState.putString("confirmString", confirmString);
		outState.putString("yesString", yesString);
		outState.putString("noString", noString);
		outState.putInt("type", type);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setStyle takes effect only before the dialog is created, so it must come before the
		// super call.
		setStyle(DialogFragment.STYLE_NO_FRAME,R.style.AlertDialog);  
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features have to be requested before the dialog gets its content view, so this
		// precedes everything else here.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_fragment_layout, container);
		final TextView contentadd= (TextView)v.findViewById(R.id.content_info);
		noButton= (Button)v.findViewById(R.id.alertdialog_no);
		yesButton = (Button)v.findViewById(R.id.alertdialog_yes);
		RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.alertdialog_title);
		RelativeLayout ll = (RelativeLayout)v.findViewById(R.id.alertdialog_choose);
		Button confirm = (Button)v.findViewById(R.id.alertdialog_confirm);
		TextView title = (TextView)v.findViewById(R.id.content_title);
		title.setText(content);
		title.setGravity(Gravity.CENTER);
		  
		// contentAdd must not be null. A non-empty value resizes the title box to 260 by 90
		// through Tools.dip2px and shows the second line; an empty one leaves both as the layout
		// defines them.
		if(!contentAdd.equals("")){
			titleParams = new RelativeLayout.LayoutParams(Tools.getInstance()
					.dip2px(getActivity(), 260),
					Tools.getInstance().dip2px(getActivity(), 90));
			rl.setLayoutParams(titleParams);
			
			contentadd.setVisibility(View.VISIBLE);
			contentadd.setText(contentAdd);
			contentadd.setGravity(Gravity.CENTER);
		}
		
		// A type of 0, left by the no-argument constructor without saved state, matches no case,
		// so no button gets a listener.
		switch (type) {
		case ONLY_CONFIRM:
			// The yes/no container is hidden and the separate confirm button is shown in its
			// place.
			ll.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
			confirm.setText(confirmString);
			confirm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			break;
		case CONFIRM_CANCEL:
			// Both buttons only dismiss.
			yesButton.setText(yesString);
			noButton.setText(noString);
			Button.OnClickListener close = new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			};
			yesButton.setOnClickListener(close);
			noButton.setOnClickListener(close);
			break;
		case CONFIRM_CANCEL_CALLBACK:
			yesButton.setText(yesString);
			yesButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Dismissal comes before the callback, so the dialog is already closing when
					// cb.execute runs.
					dismiss();
					if (cb != null) {
						cb.execute();
					}
				}
			});
			
			noButton.setText(noString);
			// The no button never runs the callback.
			noButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			break;
		case CONFIRM_CALLBACK:
			ll.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
			confirm.setText(confirmString);
			confirm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same order as the yes button of the two-button kind: dismiss first, then the
					// callback.
					dismiss();
					if (cb != null) {
						cb.execute();
					}
				}
			});
			break;
		}
		return v;
	}
}
