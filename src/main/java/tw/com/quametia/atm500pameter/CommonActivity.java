/*
 * Base screen that gives each activity a shared title bar, a reusable wait dialog and overridable
 * lifecycle hooks. The title bar holds the title text, a progress spinner, and back and export
 * buttons. onCreate stores the activity as context and activity, runs the installReceiver hook and
 * asks Global for permissions; onDestroy runs uninstallReceiver after the superclass. Subclasses
 * customise behaviour by overriding backButtonOnClick, exportButtonOnClick, amIhome and the two
 * receiver hooks. initTitleView looks up views in the subclass layout, so it must run after
 * setContentView, and setTitle and setTitleProgressBarVisible need it to have run first.
 */
package tw.com.quametia.atm500pameter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class CommonActivity extends Activity {
	protected View titleView;
	protected TextView titleTextView;
	protected ProgressBar titleProgressBar;
	protected ImageButton backButtonImageButton;
	protected ImageButton exportButtonImageButton;

	/**
	 * Set to this activity in onCreate and null until then.
	 */
	protected Context context = null;
	protected Activity activity = null;
	private String pageName = "";
	/**
	 * Created on the first showWaitAlertView call, then reused by every later show, dismiss and
	 * setAlertMessage.
	 */
	private Dialog alertDialog;
	private ImageView actionBarImageView;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
		// Called before the permission request; uninstallReceiver is its counterpart in onDestroy.
		installReceiver();
        Global.requestPermisions(activity);
	}

    protected void installReceiver() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 200 is handled, and only the first result is checked, so a denial of
		// any later permission in the same request shows no toast.
		if (requestCode == 200) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults == null || grantResults.length <= 0 ||
					grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, getString(R.string.please_grant_permission), Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		
		// Returns at once if the title bar is already bound, so the call in onCreate and this one
		// bind the views only once.
		initTitleView();
		// While Global reports going home, each screen whose amIhome is false finishes as soon as
		// it resumes.
		if (! amIhome() && Global.isGoHome()){
			finish();
			return;
		}
	}
	
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninstallReceiver();
	}

    protected void uninstallReceiver() {

	}

    @Override
	public void onBackPressed() {
    	// While the back button is visible, the hardware back key runs the same backButtonOnClick
    	// as the on-screen button before the default handling; when it is hidden, only the default
    	// handling runs.
    	if (backButtonImageButton != null && backButtonImageButton.getVisibility() == View.VISIBLE) {
    		backButtonOnClick(context);
    	}
		super.onBackPressed();
	}

	protected void exportButtonOnClick(Context context) {

	}

	protected void backButtonOnClick(Context context) {
    	finish();
    }
   
	protected void showWaitAlertView() {
		showWaitAlertView("");
	}
	
	protected void showWaitAlertView(int msgId) {
		showWaitAlertView(getString(msgId));
	}
	
	protected void showWaitAlertView(final String message) {
	    // The dialog work is posted to the main looper, so this method can be called from any
	    // thread.
	    final Handler h = new Handler(Looper.getMainLooper());
	
	    h.post(new Runnable() {
	    	@Override
	    	public void run() {
	    		if (alertDialog == null) {
	    			alertDialog = new Dialog(activity);
	    			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			alertDialog.setContentView(R.layout.dialog_wait_alert);
	    			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    			alertDialog.setCancelable(false);
					// The back key cannot cancel the dialog, but a touch outside it can, and a tap
					// on the wait view dismisses it through the listener below.
					alertDialog.setCanceledOnTouchOutside(true);
	    			alertDialog.findViewById(R.id.waitView).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
                            dismissWaitAlertView();
						}
					});
	    		}

	    		TextView  textView = (TextView) alertDialog.findViewById(R.id.waitMessageTextView);
	    		textView.setText(message);

	            try {
	                // A dialog that is already showing is dismissed first so show presents it
	                // again; any exception from show is printed and swallowed.
	                if (alertDialog.isShowing()) {
	                	alertDialog.dismiss();
	                }
	                alertDialog.show();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	    	}
	     });
	}
	
	protected void dismissWaitAlertView() {
		final Handler h = new Handler(Looper.getMainLooper());		
	
		h.post(new Runnable() {
			@Override
			public void run() {
	            if (alertDialog != null) {
	            	alertDialog.dismiss();
	            }
			}
		});
	}
	
	protected void setAlertMessage(final String msg) {
	    final Handler h = new Handler(Looper.getMainLooper());

	    // Only a dialog that already exists is updated, and the null check is repeated on the main
	    // thread because the post runs later.
	    if (alertDialog != null) {
		    h.post(new Runnable() {
		    	@Override
		    	public void run() {
					if (alertDialog != null) {
						TextView  textView = (TextView) alertDialog.findViewById(R.id.waitMessageTextView);
						textView.setText(msg);
					}
		     	}
		     });
	    }
	}

	protected void initTitleView() {
		if (titleView != null) {
			return;
		}
		
		// The layout must contain titleView and exportButtonImageButton, or the following calls
		// throw NullPointerException; the export button is searched in the whole layout, not only
		// in the title bar.
		titleView = findViewById(R.id.titleView);
		titleTextView = (TextView) titleView.findViewById(R.id.titleTextView);
		
		backButtonImageButton = (ImageButton) titleView.findViewById(R.id.backButtonImageButton);
		backButtonImageButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				backButtonOnClick(context);
			}
		});

		exportButtonImageButton = (ImageButton) findViewById(R.id.exportButtonImageButton);
		exportButtonImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportButtonOnClick(context);
			}
		});

		titleProgressBar = (ProgressBar) titleView.findViewById(R.id.titleProgressBar);
	}

	protected void setTitleProgressBarVisible(boolean visible) {
		titleProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		titleProgressBar.getProgressDrawable();
		Drawable ind = titleProgressBar.getIndeterminateDrawable();

		// When there is an indeterminate drawable, the bar is put into indeterminate mode and that
		// drawable is tinted green by multiplying.
		if (ind != null) {
			titleProgressBar.setIndeterminate(true);
			ind.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
		}
	}
    
	/**
	 * initTitleView must have run first, because titleTextView stays null until then.
	 */
	protected void setTitle(final String title) {
		titleTextView.setText(title);
	}
    
    public void setTitle(int id) {
    	titleTextView.setText(this.getString(id));
    }

	public void showLogoImage(boolean visible) {
		if (actionBarImageView != null) {
			actionBarImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void enableBackBotton(boolean isOn) { 
		if (backButtonImageButton != null) {
			backButtonImageButton.setVisibility(isOn ? View.VISIBLE : View.GONE);
		}
	}
	
	public void enableExportBotton(boolean isOn) { 
		if (exportButtonImageButton != null) {
			exportButtonImageButton.setVisibility(isOn ? View.VISIBLE : View.GONE);
		}
	}
	
	public void listViewItemColor(final View view, final int nColor) { 
		// The background change is posted through Global with a delay of 200 instead of being
		// applied at once.
		Global.handlerPostDelay(new Runnable() {
			public void run() {
				view.setBackgroundColor(nColor);
			}
		}, 200);
	}

	protected boolean amIhome(){
		// Every screen that does not override this returns false and therefore finishes on resume
		// while Global.isGoHome is true.
		return false;
	}
	
}
