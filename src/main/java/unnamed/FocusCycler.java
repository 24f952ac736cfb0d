package unnamed;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the focus along a chain of input fields, from the last back to the first.
 */
public class FocusCycler {
	private final List<EditText> chain = new ArrayList<EditText>();

	public void addField(EditText field) {
		chain.add(field);
	}

	public void focusNext(View current) {
		int index = chain.indexOf(current);
		if (index >= 0 && !chain.isEmpty()) {
			chain.get((index + 1) % chain.size()).requestFocus();
		}
	}
}
