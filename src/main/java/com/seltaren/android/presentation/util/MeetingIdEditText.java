/*
 * Formats a meeting ID as groups of three characters split by hyphens, such as "123-456-789", on
 * top of the clearable field. An inner watcher notes in beforeTextChanged whether a single hyphen
 * is being deleted with no selection. afterTextChanged then also removes the neighbouring
 * character before stripping and reinserting hyphens. The formatting flag stops reentry, because
 * the edits made in afterTextChanged fire the watcher again.
 */
package com.seltaren.android.presentation.util;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MeetingIdEditText extends ClearableEditText
{
	private boolean formatting = false;
	private boolean hyphenDeleted = false;
	private int hyphenIndex;
    private boolean backspacing = false;

	class MeetingIdWatcher implements TextWatcher 
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
			if (s == getEditableText() && !formatting)
			{
                int iStart = Selection.getSelectionStart(s);
                int iEnd = Selection.getSelectionEnd(s);
				/*
				 * Remember whether we've just deleted a hyphen
				 */
                if (s.length() > 1
				&&
					count == 1	/* must be deleting the only character */
				&&
					after == 0	/* must not be replacing with any characters */
				&&
					s.charAt(start) == '-'
				&&
					iStart == iEnd	/* must not be part of a selection */
				)
				{
					hyphenDeleted = true;
					hyphenIndex = start;
					/* Deletions with a forward cursor selection are
					 * handled differently than deletions with a
					 * backward selection.
					 */
					if (iStart == start + 1)
					{
						backspacing = true;
					}
					else
					{
						backspacing = false;
					}
                }
                else
				{
                    hyphenDeleted = false;
				}
			}
        }
        public void onTextChanged(CharSequence s, int start, int before, int count)
		{}
        public void afterTextChanged(Editable s) 
		{
			if (s == getEditableText() && !formatting)
			{
				formatting = true;

				// Without this, "123-456" with backspace at index 3 would just be reformatted
				// back; instead index 2 is also removed, giving "12456", then "124-56". A forward
				// delete removes the character after the hyphen. Index 0 is skipped.
				if (hyphenDeleted && hyphenIndex > 0)
				{
					if (backspacing)
					{
						if (hyphenIndex - 1 < s.length())
						{
							s.delete(hyphenIndex - 1, hyphenIndex);
						}
					}
					else
					{
						if (hyphenIndex < s.length())
						{
							s.delete(hyphenIndex, hyphenIndex + 1);
						}
					}
				}
				
				formatMeetingId(s);
                
				int i = getSelectionStart();
				
                // Reapplies the cursor taken after the edits so it stays inside the changed text.
                setSelection(i);
                formatting = false;
            }
        }
    }
	
	public MeetingIdEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addTextChangedListener(new MeetingIdWatcher());
    }

    private void formatMeetingId(Editable s) 
	{
		stripHyphens(s);
		// After stripping, hyphens go in at 3 and then 7, so "123456789" becomes "123-456-789",
		// and "123" already becomes "123-".
		if (s.length() >= 3)
			s.insert(3, Character.toString('-'));
		if (s.length() >= 7)
			s.insert(7, Character.toString('-'));
    }
	
	private void stripHyphens(Editable s)
	{
		int i;
		
		i = 0;
		while (i < s.length())
		{
			if (s.charAt(i) == '-')
			{
				s.delete(i, i + 1);
			}
			else
			{
				i++;
			}
		}
		// i ends at the stripped length; characters past nine are cut, leaving at most nine plus
		// two hyphens.
		if (i > 9)
			s.delete(9, i);
	}
}
