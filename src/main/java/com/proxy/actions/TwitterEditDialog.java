/*
 * Edits tweet text in a dialog and either posts it through TwitterMessagePost or reports
 * cancellation back to TalkToEve. onCreate inflates the layout, fills the EditText with the given
 * text and wires the buttons: the text watcher enables posting only for non-blank text, the mic
 * button launches speech recognition through the hosting Activity, and post normalises the text,
 * checks connectivity and hands it on before dismissing. Cancel and back both replace alphaList's
 * results with a single "Twitter post cancelled" entry and send it with TWITTER_MESSAGE. The
 * Context must be an Activity that is also a TalkToEve.
 */
package com.proxy.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.proxy.TwitterPost.TwitterMessagePost;
import com.proxy.eve.R;
import com.proxy.eve.TalkToEve;
import com.proxy.utils.AlphaData;
import com.proxy.utils.AlphaList;
import com.proxy.utils.Utils;

public class TwitterEditDialog extends Dialog {

	static final int MARGIN = 4;
	static final int PADDING = 2;

	static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	static final float[] DIMENSIONS_PORTRAIT = { 280, 260 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private Context mContext;

	private String textToPost = "";

	private ProgressDialog mSpinner;

	private View mContent;

	private TextView mTitle;

	public Button micButton;

	public EditText editText;

	private Button postButton;

	private AlphaList alphaList;

	/**
	 * Leaves alphaList null and textToPost empty, so the post button starts disabled.
	 */
	public TwitterEditDialog(Context context) {
		super(context);
		mContext = context;
	}

	public TwitterEditDialog(Context context, String textToPost,
			AlphaList alphaList) {
		super(context);
		mContext = context;

		// Eight line breaks are appended, so "hi" becomes "hi" followed by eight empty lines and
		// the edit box opens with blank lines below the text; the post handler trims them off
		// again.
		this.textToPost = textToPost + "\n" + "\n" + "\n" + "\n" + "\n" + "\n"
				+ "\n" + "\n";

		this.alphaList = alphaList;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		mContent = ((LayoutInflater) ((Activity) mContext)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.twitter_status_edit_dialog, null);

		editText = (EditText) mContent.findViewById(R.id.twitter_edit_edittext);
		editText.setText(textToPost);

		postButton = (Button) mContent.findViewById(R.id.twitter_edit_post_button);
		micButton = (Button) mContent.findViewById(R.id.twitter_edit_mic_button);

		// Only the one-argument constructor leaves textToPost empty; padded text from the other
		// constructor is never empty, so there the button starts enabled until the watcher first
		// runs.
		if (textToPost.equals("")) {
			postButton.setEnabled(false);
		}

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the trim decides the result: "   " or text made only of line breaks trims
				// to empty and disables posting.
				if (s.toString().trim().replaceAll("[ ]+", " ").length() > 0) {
					postButton.setEnabled(true);
				} else {
					postButton.setEnabled(false);
				}
			}
		});

		micButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot launch recognition twice; nothing in this class
				// enables it again.
				micButton.setEnabled(false);
				startVoiceRecognitionActivity();
			}
		});

		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the soft keyboard first, since the dialog may be dismissed below.
				InputMethodManager imm = (InputMethodManager)((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

				// Newlines become spaces: "a\nb" becomes "a b". For example, "
				// hi \n  there " becomes "hi    there" and then "hi there".
				String trimmed_string = editText.getText().toString().trim()
						.replaceAll("\n", " ").replaceAll("[ ]+", " ");

				if (!trimmed_string.equals("")) {

					// Without a connection an alert is shown and this dialog stays open with the
					// text intact.
					if(! new Utils().isInternetAvailable(mContext)){

						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("No internet connection").setNeutralButton("Ok", 
								new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}

						}).show();
					}
					else {
						TwitterMessagePost twitmsgObj = new TwitterMessagePost(
								mContext, alphaList);

						// getTwitterAuth receives the normalised text, and the dialog is dismissed
						// once that call returns.
						twitmsgObj.getTwitterAuth(trimmed_string);

						dismiss();
					}
				}
			}
		});

		View cancelButton = mContent.findViewById(R.id.twitter_edit_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same cancellation result as onBackPressed: alphaDataList is replaced by a single
				// entry titled "Twitter post cancelled" with no text or images, and
				// voiceactionflag is cleared before the handler receives alphaList.
				alphaList.voiceactionflag=false;
				alphaList.alphaDataList.clear();
				AlphaData alphaData = new AlphaData();
				alphaData.imgLinkArrayList = null;
				alphaData.podTitle = "Twitter post cancelled";
				alphaData.plainText = null;
				alphaList.alphaDataList.add(alphaData);
				Message msg = new Message();
				msg.what = TwitterMessagePost.TWITTER_MESSAGE;
				msg.obj = alphaList;
				((TalkToEve) mContext).messageHandler.sendMessage(msg);
				
				dismiss();
			}
		});


		setUpTitle();
		addContentView(mContent, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}
	
	

	public void startVoiceRecognitionActivity()
	{
		Intent intent;
		try
		{
			// Asks for one free-form en-US result; the recogniser's answer goes to the hosting
			// Activity's onActivityResult with request code 80.
			intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
					this.getClass().getPackage().getName());
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speech recognition");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
			((Activity) mContext).startActivityForResult(intent, 80);
		}
		catch(Exception ee)
		{
			// Any failure to start recognition, such as no activity handling the intent, shows
			// this toast instead.
			Toast.makeText((Activity)mContext, "Please connect microphone.", Toast.LENGTH_SHORT).show();
		}
	}

	private void setUpTitle() {
		// requestWindowFeature must run before content is added, which is why onCreate calls this
		// before addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTitle = new TextView(getContext());
		mTitle.setText("Twitter");
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(0xFFBBD7E9);
		// Left padding is 6 (MARGIN + PADDING); top, right and bottom are 4.
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
	}

	@Override
	public void onBackPressed() {
		alphaList.voiceactionflag=false;
		alphaList.alphaDataList.clear();
		AlphaData alphaData = new AlphaData();
		alphaData.imgLinkArrayList = null;
		alphaData.podTitle = "Twitter post cancelled";
		alphaData.plainText = null;
		alphaList.alphaDataList.add(alphaData);
		Message msg = new Message();
		msg.what = TwitterMessagePost.TWITTER_MESSAGE;
		msg.obj = alphaList;
		((TalkToEve) mContext).messageHandler.sendMessage(msg);
		
		// The handler message is sent before the default back handling dismisses the dialog.
		super.onBackPressed();
	}

}
