package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.citrix.saas.revuu.R;

/**
 * Static helpers that return a configured AlertDialog.Builder. The caller calls show(), so more
 * builder settings can still be added before that.
 */
public class DialogHelper {

	/**
	 * Simple dialog builder with 1 button, title/message is picked from resources of given ids
	 * @param context application context
	 * @param buttons button type: 2 == Cancel, 3 == Ok, 4 == Yes/No, 5 == Close, anything else == Ok
	 * @param listener listener for the button presses
	 * @param title id of the string in the resources representing the string to be put in the title
	 * @param message id of the string in the resources representing the message
	 * @return AlertDialog.Builder which is actually prepared to be shown (.show() method)
	 */
	public static AlertDialog.Builder buildDialogFromIds(Context context, int buttons, DialogInterface.OnClickListener listener, int title, int message)
	{
		// Both resource ids are resolved through the context before delegating, so an unknown id
		// fails here with the resource lookup exception.
		return buildDialog(context, buttons,  listener, context.getString(title), context.getString(message) );
	}
	

	/**
	 * Simple dialog builder with 1 button
	 * @param context application context
	 * @param buttons button type: 2 == Cancel, 3 == Ok, 4 == Yes/No, 5 == Close, anything else == Ok
	 * @param listener listener for the button presses
	 * @param title string containing the text of the title
	 * @param message string containing the text of the message
	 * @return AlertDialog.Builder which is actually prepared to be shown (.show() method)
	 */
	public static AlertDialog.Builder buildDialog(Context context, int buttons, DialogInterface.OnClickListener listener, String title, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Cancelable lets the back key dismiss the dialog without any button press reaching the
		// listener.
		dialog.setCancelable(true);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Codes 2, 3, 5 and any unknown code all use the single neutral slot, and 3 behaves the
		// same as the default. Only 4 produces two buttons.
		switch(buttons)
		{
		case 3:
			dialog.setNeutralButton(R.string.Ok_Button, listener);
			break;
		case 2:
			dialog.setNeutralButton(R.string.Cancel_Button, listener );
			break;
		// Both buttons share one listener, which must check the "which" argument (BUTTON_POSITIVE
		// or BUTTON_NEGATIVE) to tell Yes from No.
		case 4:
			dialog.setPositiveButton(R.string.Yes_Button, listener);
			dialog.setNegativeButton(R.string.No_Button, listener);
			break;
		case 5:
		    dialog.setNeutralButton(R.string.Close_button, listener);
		    break;
		default:
			dialog.setNeutralButton(R.string.Ok_Button, listener);
			break;
		}
		return dialog;
	}


	/**
	 * Simple dialog builder with a positive button and a negative one. Title and message is deduced from the supplied resource ids
	 * @param context application context
	 * @param negativeButton button type: 0 == none, 2 == Cancel, 3 == Ok
	 * @param positiveButton the resource id for the text inside the button
	 * @param listener listener for the button presses
	 * @param title id of the string in the resources representing the string to be put in the title
	 * @param message id of the string in the resources representing the message
	 * @return AlertDialog.Builder which is actually prepared to be shown (.show() method)
	 */
	public static AlertDialog.Builder buildTwoButtonDialogFromIds(Context context, int negativeButton, int positiveButton, DialogInterface.OnClickListener listener, int title, int message)
	{
		return buildTwoButtonDialog(context, negativeButton, positiveButton,  listener, context.getString(title), context.getString(message) );
	}
	

	/**
	 * Simple dialog builder with a positive button and a negative one. Title is deduced from the supplied resource id
	 * @param context application context
	 * @param negativeButton button type: 0 == none, 2 == Cancel, 3 == Ok
	 * @param positiveButton the resource id for the text inside the button
	 * @param listener listener for the button presses
	 * @param title id of the string in the resources representing the string to be put in the title
	 * @param message string containing the text of the message
	 * @return AlertDialog.Builder which is actually prepared to be shown (.show() method)
	 */
	public static AlertDialog.Builder buildTwoButtonDialogWithTitleId(Context context, int negativeButton, int positiveButton, DialogInterface.OnClickListener listener, int title, String message)
	{
		// Only the title is a resource id here; the message text is used as given.
		return buildTwoButtonDialog(context, negativeButton, positiveButton,  listener, context.getString(title), message );
	}                                                       


	/**
	 * Simple dialog builder with a positive button and a negative one
	 * @param context application context
	 * @param negativeButton button type: 0 == none, 2 == Cancel, 3 == Ok
	 * @param positiveButton the resource id for the text inside the button
	 * @param listener listener for the button presses
	 * @param title string containing the text of the title
	 * @param message string containing the text of the message
	 * @return AlertDialog.Builder which is actually prepared to be shown (.show() method)
	 */
	public static AlertDialog.Builder buildTwoButtonDialog(Context context, int negativeButton, int positiveButton, DialogInterface.OnClickListener listener, String title, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		// positiveButton is a string resource id, not a type code like negativeButton, so values
		// such as 2 or 3 would be taken as resource ids.
		dialog.setPositiveButton(positiveButton, listener);
		// Any code other than 2 or 3, including 0, leaves the dialog with only the positive
		// button.
		switch(negativeButton)
		{
		case 3:
			dialog.setNegativeButton(R.string.Ok_Button, listener);
			break;
		case 2:
			dialog.setNegativeButton(R.string.Cancel_Button, listener);
			break;
        
		default:
			break;
		}
		return dialog;
	} 

}
