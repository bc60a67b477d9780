/*
 * Text view that forwards the delete key to a KeyHandler; both constructors attach a
 * ReceiverFocusListener.
 */
package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public final class ReceiverTextView extends TextView
{

    /**
     * Must be set before a delete key reaches the view, since onKeyDown calls it directly.
     */
    public KeyHandler keyHandler;
    
    /** this constructor is necessary for layout xml inflate */
    public ReceiverTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupFocusListener();
    }
    
    public ReceiverTextView(Context context){
        super(context);
        setupFocusListener();
    }
    
    private void setupFocusListener()
    {
        setOnFocusChangeListener(new ReceiverFocusListener(this));
        
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Delete is consumed: the handler runs and true is returned without the default TextView
        // handling. Every other key goes to super.
        boolean back_ = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DEL:
                back_ = true;
                keyHandler.onDeleteKey();
                break;
        }

        if (!back_)
            return super.onKeyDown(keyCode, event);
        return true;
    }



}
