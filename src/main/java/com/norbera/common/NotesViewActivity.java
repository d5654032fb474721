/*
 * Edits one note, a user profile item keyed by table, type, uid and idx taken from the launch
 * intent. The stored text is loaded before the views are built and shown in an EditText above an
 * OK button. SetNote writes only when the text differs from the stored value, and it is called on
 * OK, on pause and every 5 seconds by a handler loop. Profile sync is halted while the screen is
 * resumed and restarted on pause.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotesViewActivity extends NorbeRaActivity implements DefinesBasicViewHandler, View.OnClickListener
{
	/**
	 * Message code for the autosave handler; no other code is handled.
	 */
	private static int NOTES_VIEW_TIMER_MSG = 10;
	
    private DefinesBasicView definesBasicView = null;
    private EditText textView = null;
    
    /**
     * The key of the edited note, filled from the intent extras.
     */
    String idx = "";
    String uid = "";
    String type = "";
    String table = "";
    String noteText="";
    
    private Button okButton = null;

    public static boolean SetNote(Activity activity, String table, String type, String tid, String idx, String val)
	{
		// Writes only on change, and a missing item counts as "". Examples: old "" and new ""
		// returns false; old "a" and new "" sends "remove"; old "a" and new "b" sends "store".
		boolean bChanged = false;
		String oldvalue = GetNote(activity, table, type, tid, idx);
		
		if(!oldvalue.equals(""))
		{
			if(!oldvalue.equals(val))
				bChanged = true;
		}
		else if(!"".equals(val))
			bChanged = true;
		
		if(bChanged)
		{
			if(val.equals(""))
			{
				return ApplicationData.GetUserProfile(activity).Add(table, type, tid, idx, "", "remove", val);
			}
			else
			{
				return ApplicationData.GetUserProfile(activity).Add(table, type, tid, idx, "", "store", val);
			}
		}
		// Unchanged text returns false; otherwise the result of the profile Add is returned.
		return false;
	}

    public static String GetNote(Context context, String table, String type, String tid, String idx)
	{
		UserProfileItem n = ApplicationData.GetUserProfile(context).GetItem(table, type, tid, idx);
		if(n != null)
			return n.GetVal();
		else
			return "";
	}

    /**
     * Autosave loop. Each run saves the current text, then schedules the next run 5 seconds later.
     * It starts in BuildActivityAfterViewsCreated, restarts in onResume, and stops only when onPause
     * removes the pending message. textView must exist before the first run.
     */
    final Runnable notesTimerRunnable = new Runnable() {
    	public void run() {
    		SetNote(NotesViewActivity.this, table, type, uid, idx, textView.getText().toString());	    		
    		notesViewTimerHandler.sendEmptyMessageDelayed(NotesViewActivity.NOTES_VIEW_TIMER_MSG,5000 /* 5 seconds */);
    	}
    };
    
    /**
     * Created with the looper of the thread that builds the activity, the main thread, so
     * runOnUiThread runs the runnable directly.
     */
    public Handler notesViewTimerHandler = new Handler() {
        public void handleMessage(Message msg) {      
        	// Any other message code is ignored.
        	if(msg.what == NotesViewActivity.NOTES_VIEW_TIMER_MSG) {
        		runOnUiThread(notesTimerRunnable);	    		
        	}
        }
    };    
    
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		final Context context=this.getBaseContext();
		try {
			// With no extras the exception is logged and the key fields keep "".
			Bundle bundle = getIntent().getExtras();
			uid = bundle.getString("uid");
			type = bundle.getString("type");
			table = bundle.getString("table");
			idx = bundle.getString("idx");
		}
		catch (Exception e){
			Log.e("SessionViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		// Loaded before the views exist; DefinesBasicViewItemView puts it into the EditText.
		noteText = GetNote(context, table, type, uid, idx);

		/* Resize the window when the soft keyboard is shown */
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		// Start the periodic note save timer
		notesViewTimerHandler.sendEmptyMessageDelayed(NOTES_VIEW_TIMER_MSG,5000 /* 5 seconds */);
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int whichTip) {}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		// Expects the view supplied for this activity to be a DefinesBasicView.
		definesBasicView = (DefinesBasicView) definesView;
		definesBasicView.SetHandler(this);
		return definesView;
	}

	@Override
	public View DefinesBasicViewItemView() {
		Context context=this.getBaseContext();

		/* Main layout */
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		
		/* Title */
		TextView titleTv = new TextView(this);
		titleTv.setText(EPLocal.GetString(40));
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setPadding(10,10,10,10);
		verLayout.addView(titleTv);		

		RelativeLayout relLayout = new RelativeLayout(context);
		// Weight 1 lets the editing area take the height left between the title and the button
		// row.
		relLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1));
		verLayout.addView(relLayout);

		/* Padding Layout */
		LinearLayout paddingLayout = new LinearLayout(context);
		paddingLayout.setOrientation(LinearLayout.VERTICAL);
		paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		paddingLayout.setPadding(10,3,10,3);
		textView = new EditText(context);
		textView.setGravity(Gravity.TOP);
		textView.setText(noteText);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		paddingLayout.addView(textView);
		relLayout.addView(paddingLayout);
		
		/* Button layout */
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));			
		horLayout.setPadding(10,3,10,3);
		
		/* OK button */
		okButton = new Button(context);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		okButton.setText(EPLocal.GetString(26));

		okButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));	
		okButton.setOnClickListener(this);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// Weight 1 stretches the single button across the row.
		lp.weight = 1;
		horLayout.addView(okButton,lp);
		
		verLayout.addView(horLayout);
		
		return verLayout;
	}

	@Override
	public void onClick(View v) {
		if(v == okButton)
		{
			// onPause calls SetNote again during finish, but the text now matches the stored
			// value, so nothing is written twice.
			SetNote(this, table, type, uid, idx, textView.getText().toString());
			setResult(EP_RESULT_NORMAL);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Restarts the sync halted in onResume, saves the current text, then removes the pending
		// message so the autosave loop stops.
		UserProfile.ResumeSync();
		SetNote(this, table, type, uid, idx, textView.getText().toString());
		notesViewTimerHandler.removeMessages(NOTES_VIEW_TIMER_MSG);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Sync is halted while editing. Removing the pending message first keeps a single loop
		// running, including when BuildActivityAfterViewsCreated has already posted one.
		UserProfile.HaltSync();		
		notesViewTimerHandler.removeMessages(NOTES_VIEW_TIMER_MSG);
		notesViewTimerHandler.sendEmptyMessageDelayed(NOTES_VIEW_TIMER_MSG,5000 /* 5 seconds */);
	}

	public void onResume(Activity activity) {
	    /* This forces activity to make keyboard visible on start */
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);        		
	    final InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    inputMgr.toggleSoftInput(0, 0); 
	}
}
