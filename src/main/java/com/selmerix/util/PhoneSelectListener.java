/*
 * Handles the number picker shown by CallHelper.dialContactWithPrefix: the set-primary checkbox
 * updates isChecked, and tapping a number either dials it (mode 1) or starts an SMS. When the box
 * is ticked, the chosen number is first stored through ContactRepository.setPrimary, with a flag
 * saying whether it is the call default or the SMS default.
 */
package com.selmerix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.selmerix.contacts.ContactRepository;

public final class PhoneSelectListener implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private String phoneNumbers[];
    /**
     * Holds the SMS body despite its name; only the SMS path reads it.
     */
    private String number;
    private int callMode;
    private String prefix;
    private Context context;
    private boolean isChecked;
    private long contactId;
	private DualSimOption simOption;

    public PhoneSelectListener(long id, String numbers[], int mode, String ipPrefix, Context ctx,String body  , DualSimOption simOption )
    {
        isChecked = false;
        phoneNumbers = numbers;
        callMode = mode;
        prefix = ipPrefix;
        context = ctx;
        contactId = id;
        number = body;
        this.simOption = simOption;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean checked)
    {
        isChecked = checked;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        String selected = phoneNumbers[which];
        if(isChecked)
        {
            ContactRepository contactRepository = ContactRepository.getInstance(context);
            contactRepository.setPrimary(contactId, selected, callMode == 1);
        }
        if(callMode == 1)
        {
            CallHelper.dialNumber(context, CallHelper.prependPrefix(context, prefix, selected) , simOption );
        } else
        {
            Context ctx = context;
            // SMS keeps the raw prefix plus number, while the call path uses prependPrefix, which
            // also strips the country code.
            String fullNumber = prefix + selected;
            AppUtils.sendSms(ctx, number , fullNumber);
        }
    }
}
