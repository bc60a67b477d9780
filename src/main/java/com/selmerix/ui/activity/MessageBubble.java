/*
 * Animates a just-typed message from the input box to where it will sit in the message list,
 * drawing the text in a bubble placed over the window's decor view. show measures offscreen copies
 * of the sender and entry layouts to find the end bounds, records the input box as the start
 * bounds, clears the input and fades the bubble in at the start. buildFrames splits the move into
 * 50 intermediate bounds, and applyBounds turns any bounds into margins and size on the shared
 * layout params.
 */
package com.selmerix.ui.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.skin.SkinManager;
import com.selmerix.util.BitmapUtils;
import com.selmerix.util.Emoticons;
import com.selmerix.view.AnimationSteps;

import java.util.ArrayList;
import java.util.Timer;

final class MessageBubble extends TextView {
	
	final MessageActivity activity;
	/**
	 * Reused for every position: applyBounds writes a Bounds into these margins and sizes, and
	 * updateViewLayout applies them to the bubble.
	 */
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0);

	public Animation animation;
    public AnimationSet fadeAnimationSet;  
    /**
     * anchorBounds is the start rectangle around the input box and bubbleBounds the end rectangle
     * in the list; show sets both.
     */
    Bounds anchorBounds = new Bounds();
    Bounds bubbleBounds = new Bounds();
    ArrayList frames = new ArrayList();
    Handler handler;
    public LayoutAnimationController layoutAnimation;
    int pendingFrames;
    Timer timer;
    private Animation.AnimationListener animListener;
    int entryHeight;
    boolean visible;
    boolean scheduled;
    Animation.AnimationListener moveListener;
    ViewGroup rootView; 
    
    private View senderLayout;
    private View entryLayout;
    
    public MessageBubble(MessageActivity messageActivity, Context context)
    {
        super(context);
        animListener = new AnimationEndListener(this);
        entryHeight = 0;
        handler = null;
        timer = null;
        visible = false;
        moveListener = new AnimationStartListener(this);
        activity = messageActivity;
        // show calls updateViewLayout on this decor view, which requires the bubble already to be
        // one of its children.
        rootView = (ViewGroup)messageActivity.getWindow().getDecorView();
        
        setVisibility(View.INVISIBLE);
        setTextSize(16F);
        setTextColor(SkinManager.getInstance().getColor(3));

        // Bound to the main looper so its messages are handled on the UI thread whichever thread
        // sends them.
        handler = new AnimationHandler(this, Looper.getMainLooper());
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated once with no parent, only to be measured in show so the bubble's end size
        // matches a real entry row.
        senderLayout = inflater.inflate(R.layout.message_sender, null);
        entryLayout = inflater.inflate(R.layout.message_entry, null);
    }

    private void applyBounds(Bounds bounds)
    {
    	layoutParams.leftMargin = bounds.left;
    	layoutParams.topMargin = bounds.top;
    	layoutParams.width = bounds.width;
    	layoutParams.height = bounds.height;
    }

    /**
     * Gives other classes in the package access to the private applyBounds.
     */
    static void updateBounds(MessageBubble bubble, Bounds bounds)
    {
        bubble.applyBounds(bounds);
    }

    // Splits the move from the input box to the bubble position into 50 frames.
    static ArrayList buildFrames(MessageBubble bubble)
    {
        ArrayList result = new ArrayList();
        ArrayList leftSteps = AnimationSteps.divide(bubble.bubbleBounds.left - bubble.anchorBounds.left, 50);
        ArrayList topSteps = AnimationSteps.divide(bubble.bubbleBounds.top - bubble.anchorBounds.top, 50);
        ArrayList widthSteps = AnimationSteps.divide(bubble.bubbleBounds.width - bubble.anchorBounds.width, 50);
        ArrayList heightSteps = AnimationSteps.divide(bubble.bubbleBounds.height - bubble.anchorBounds.height, 50);
        for(int i = 0; i < 50; i++)
        {
            // Frame i is the start value plus entry i of the divided difference; e.g. anchor left
            // 20 and bubble left 120 give a difference of 100 split into 50 entries, one per
            // frame.
            int left = bubble.anchorBounds.left + (Integer)leftSteps.get(i);
            int top = bubble.anchorBounds.top + (Integer)topSteps.get(i);
            int width = bubble.anchorBounds.width + (Integer)widthSteps.get(i);
            int height = ((Integer)heightSteps.get(i)).intValue() + bubble.anchorBounds.height;
            result.add(new Bounds(left, top, width, height));
        }
        return result;
    }

    static int resetPendingFrames(MessageBubble bubble)
    {
        bubble.pendingFrames = 0;
        return 0;
    }

    public final void cancelTimer()
    {
        // Synchronized on the bubble so two callers cannot both cancel and clear the same timer.
        synchronized(this)
        {
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }
        }
    }
    
    public final void show(Context context)
    {
        // Any timer left from an earlier call is cancelled before the new layout is computed.
        if(timer != null)
            cancelTimer();
        
        ((EditText)senderLayout.findViewById(R.id.message_text)).setText(" ");
        senderLayout.measure(MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int senderHeight = senderLayout.getMeasuredHeight();
        BitmapUtils.getLocation(activity.messageList, 0);
        Point targetPoint = BitmapUtils.getLocation(activity.messageList, 1);
        
        entryLayout.findViewById(R.id.sms_time_left).setVisibility(View.GONE);
        entryLayout.findViewById(R.id.sms_body_left).setVisibility(View.GONE);
        entryLayout.findViewById(R.id.unread_fav_icon_left).setVisibility(View.GONE);
        entryLayout.findViewById(R.id.unread_fav_icon_right).setVisibility(View.GONE);
        entryLayout.findViewById(R.id.mms_thumbnail_left).setVisibility(View.GONE);
        entryLayout.findViewById(R.id.mms_thumbnail_right).setVisibility(View.GONE);
        
        entryLayout.findViewById(R.id.unread_fav_icon_left).setVisibility(View.GONE);
        entryLayout.findViewById(R.id.unread_fav_icon_right).setVisibility(View.GONE);
        entryLayout.findViewById(R.id.body_left).setVisibility(View.GONE);
        View bodyRightLayout = entryLayout.findViewById(R.id.body_right);
        TextView smsBodyTextView = (TextView)entryLayout.findViewById(R.id.sms_body_right);
        TextView smsTimeTextView = (TextView)entryLayout.findViewById(R.id.sms_time_right);
        // Only the right-hand body and time stay visible, so the measured size is that of the
        // right-hand body alone.
        smsBodyTextView.setVisibility(View.VISIBLE);
        smsTimeTextView.setVisibility(View.VISIBLE);
        SpannableString spannableString = Emoticons.replaceWithFaces(activity.messageInput.getText().toString());
        String existSpannable = "ssssssssssssssss = " + spannableString.toString();
        smsBodyTextView.setText(spannableString);
        smsTimeTextView.setText(" ");
        
        // The width limit is the root width less 18dp; at density 2 on a 1080px root that is 1080
        // - 36 = 1044px.
        int maxWidth = rootView.getWidth() - BitmapUtils.dipToPixel(context, 18F);
        entryLayout.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	entryHeight = entryLayout.getMeasuredHeight();
    	String heightStr = "ssssssssssssssss height  = " + entryLayout.getMeasuredHeight();
        bubbleBounds.width = bodyRightLayout.getMeasuredWidth(); 
    	bubbleBounds.height = bodyRightLayout.getMeasuredHeight();
        
        // The bubble's right edge ends 5dp left of the list point; e.g. x = 700, width 300 and 5dp
        // = 10px give left 390.
        bubbleBounds.left = targetPoint.x - bubbleBounds.width - BitmapUtils.dipToPixel(context, 5F);
        // The top steps up from the list point by the bubble, the time line, a one-line sender row
        // and 2dp.
        bubbleBounds.top = targetPoint.y - bubbleBounds.height - smsTimeTextView.getMeasuredHeight() - senderHeight - BitmapUtils.dipToPixel(context, 2F);
        
        this.setBackgroundDrawable(SkinManager.getInstance().getDrawable(116));
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutparams);
        this.setMaxLines(5);
        this.setText(spannableString);
        // Start bounds are the input box grown by 2dp up and left, 12dp wider and 4dp taller, so
        // the bubble first covers the box.
        Point anchorPoint = BitmapUtils.getLocation(activity.messageInput, 0);
    	anchorBounds.top = anchorPoint.y - BitmapUtils.dipToPixel(context, 2F);
    	anchorBounds.left = anchorPoint.x - BitmapUtils.dipToPixel(context, 2F);  
        anchorBounds.width = activity.messageInput.getWidth() + BitmapUtils.dipToPixel(context, 12F);
        anchorBounds.height = activity.messageInput.getHeight() + BitmapUtils.dipToPixel(context, 4F);
        // Cleared only after its text was copied and its size read above; clearing earlier would
        // lose the message text.
        activity.messageInput.setText("");
        applyBounds(anchorBounds);
        rootView.updateViewLayout(this, layoutParams);
        Animation animation = new AlphaAnimation(0F, 1F);
        animation.setDuration(500L);
        animation.setAnimationListener(animListener);
        // fillBefore keeps alpha at 0 until the fade starts, and animListener is notified of the
        // fade's events.
        animation.setFillBefore(true);
        startAnimation(animation);
    }
}
