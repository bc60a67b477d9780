/*
 * Runs a four-page pager by animating one fixed set of views (two backgrounds, three items with
 * thumbnails and location markers, sms and dial icons, title, subtitle, dots) as a horizontal drag
 * progresses, instead of swapping page views. A gesture starts in onDown, which records the start
 * position and time. onScroll sets the direction and calls drag, which turns the finger position
 * into dragOffset and feeds it to updateBackground and updateAnimation. drag also swaps the title
 * text once the offset nears half the width. release and reset are not called in this class:
 * release sorts fast from slow gestures and posts message 150, and reset makes currentIndex the
 * settled page and snaps every view back through resetViews.
 */
package com.selmerix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

public class FirstPromptViewPager extends LinearLayout implements GestureDetector.OnGestureListener {
    /**
     * Indexed by page index, so all three arrays need exactly four entries, matching the 0..3
     * range that getPage accepts.
     */
    static int[] backgroundResIds = {R.drawable.prompt_bg_1, R.drawable.prompt_bg_2, R.drawable.prompt_bg_3, R.drawable.prompt_bg_4};
    static int[] titleResIds = {R.string.prompt_title_1, R.string.prompt_title_2, R.string.prompt_title_3, R.string.prompt_title_4};
    static int[] subtitleResIds = {R.string.prompt_subtitle_1, R.string.prompt_subtitle_2, R.string.prompt_subtitle_3,
            R.string.prompt_subtitle_4};

    /**
     * The single inflated child; its width, read in onLayout, sets every distance used while
     * dragging.
     */
    private View pagerView;

    int pagerWidth;

    TextView titleView;
    TextView subtitleView;
    private ImageView promptIcon;

    /**
     * Raw screen X at onDown (getRawX), so drag must also be given raw X values; reset sets it
     * back to 0.
     */
    float downX;

    /**
     * Checked at the edges in drag, and flipped by release when a slow drag stops short of half
     * the width.
     */
    PagerDirection swipeDirection = PagerDirection.NEXT;

    /**
     * The sign of the displacement from the down point: a rightward move gives PREVIOUS, a
     * leftward one NEXT.
     */
    PagerDirection scrollDirection = PagerDirection.NEXT;

    /**
     * Milliseconds at onDown; release divides the distance moved by the time since then.
     */
    private long downTime;

    /**
     * The page the gesture would settle on. It is tentative while dragging and is reset to
     * currentPage.index on each onDown; reset makes it the current page.
     */
    private int currentIndex;

    /**
     * The page settled before the gesture; after init only reset reassigns it, so drag and
     * updateAnimation read a stable index.
     */
    private PageState currentPage;
    /**
     * The drag offset at which content fades out, the title swaps and animations switch halves.
     */
    private float halfWidth;

    /**
     * bgView1 shows the current page background; bgView2 is shown only while dragging to slide in
     * the neighbouring background.
     */
    private ImageView bgView1;
    private ImageView bgView2;

    /**
     * Half-width of the band around halfWidth in which drag decides the target page; init converts
     * the 80 to pixels, and onLayout later replaces it.
     */
    int snapDistance = 80;

    GestureDetector gestureDetector;

    /**
     * While true, onDown and onScroll return true without touching gesture state; only release
     * (from its speed test) and reset clear it.
     */
    private boolean flinging;

    PageViews firstItem;
    PageViews secondItem;
    PageViews thirdItem;

    /**
     * Keys are Integer 0..3; updateDots walks 0..size()-1, so the keys must stay consecutive from
     * 0.
     */
    Map dotViews;

    /**
     * Lazily filled by getPage, so each index maps to one PageState instance.
     */
    Map pageCache;

    //sms and dial
    private ImageView smsIcon;
    private ImageView dialIcon;

    /**
     * Set true by onDown and cleared by reset, or by drag when the gesture starts against an end
     * page.
     */
    boolean dragging;

    /**
     * Pixels dragged since onDown. It stays 0 until the first drag, and drag uses that to detect a
     * gesture that has not moved yet.
     */
    float dragOffset;

    Handler handler = new PagerHandler(this);

    private OnItemChangedListener itemChangedListener;

    public FirstPromptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FirstPromptViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Only a provisional value: onLayout recomputes snapDistance from the width before any
        // drag can use it.
        snapDistance = BitmapUtils.dpToPx(getContext(), snapDistance);
        Log.d("FirstPromptViewPager", "first pager MOVE : " + snapDistance);
        pagerView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_viewpager, null);
        pagerView.setFocusable(false);
        pagerView.setFocusableInTouchMode(false);
        this.addView(pagerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        promptIcon = (ImageView) pagerView.findViewById(R.id.prompt_icon);
        titleView = (TextView) pagerView.findViewById(R.id.prompt_pager_title);
        subtitleView = (TextView) pagerView.findViewById(R.id.prompt_pager_subtitle);

        firstItem = new PageViews();
        firstItem.item = pagerView.findViewById(R.id.prompt_item_1);
        firstItem.thumbnail = pagerView.findViewById(R.id.prompt_thumbnail_1);
        firstItem.location = pagerView.findViewById(R.id.prompt_location_1);

        secondItem = new PageViews();
        secondItem.item = pagerView.findViewById(R.id.prompt_item_2);
        secondItem.thumbnail = pagerView.findViewById(R.id.prompt_thumbnail_2);
        secondItem.location = pagerView.findViewById(R.id.prompt_location_2);

        thirdItem = new PageViews();
        thirdItem.item = pagerView.findViewById(R.id.prompt_item_3);
        thirdItem.thumbnail = pagerView.findViewById(R.id.prompt_thumbnail_3);
        thirdItem.location = pagerView.findViewById(R.id.prompt_location_3);

        smsIcon = (ImageView) pagerView.findViewById(R.id.prompt_sms);
        dialIcon = (ImageView) pagerView.findViewById(R.id.prompt_dial);

        bgView1 = (ImageView) pagerView.findViewById(R.id.prompt_bg_1);
        bgView2 = (ImageView) pagerView.findViewById(R.id.prompt_bg_2);

        // Title, subtitle, items and dots start hidden; drag, reset and resetViews change only
        // their alpha, scale and translation, never this visibility.
        promptIcon.setVisibility(GONE);
        titleView.setVisibility(INVISIBLE);
        subtitleView.setVisibility(INVISIBLE);

        firstItem.item.setVisibility(INVISIBLE);
        secondItem.item.setVisibility(INVISIBLE);
        thirdItem.item.setVisibility(INVISIBLE);

        dotViews = new HashMap();
        dotViews.put(0, (ImageView) pagerView.findViewById(R.id.prompt_dot_1));
        dotViews.put(1, (ImageView) pagerView.findViewById(R.id.prompt_dot_2));
        dotViews.put(2, (ImageView) pagerView.findViewById(R.id.prompt_dot_3));
        dotViews.put(3, (ImageView) pagerView.findViewById(R.id.prompt_dot_4));

        ((ImageView) dotViews.get(0)).setVisibility(INVISIBLE);
        ((ImageView) dotViews.get(1)).setVisibility(INVISIBLE);
        ((ImageView) dotViews.get(2)).setVisibility(INVISIBLE);
        ((ImageView) dotViews.get(3)).setVisibility(INVISIBLE);

        pageCache = new HashMap();

        currentIndex = 0;
        // currentPage must exist before setResourse and updateDots, which both read it.
        currentPage = getPage(currentIndex);
        setResourse(currentPage);

        updateDots();
        bgView1.setBackgroundResource(backgroundResIds[0]);

        gestureDetector = new GestureDetector(this);

        setLongClickable(true);

        setOnTouchListener(new PagerTouchListener(this));
        // Posts an AutoPlayTask on the handler after 300 ms.
        startAutoPlay();
    }

    /**
     * Fills the text from the page's resources; the prompt icon is shown only on page index 2 and
     * is gone on every other page.
     */
    private void setResourse(PageState data) {
        titleView.setText(data.title);
        subtitleView.setText(data.subtitle);
        if (data.index == 2) {
            promptIcon.setVisibility(VISIBLE);
        } else {
            promptIcon.setVisibility(GONE);
        }
    }

    /**
     * Returns null for any index outside 0..3; drag depends on that null to refuse stepping past
     * the first or last page.
     */
    private PageState getPage(int index) {
        PageState page = null;
        if (index <= 3 && index >= 0) {
            page = (PageState) pageCache.get(index);
            if (page == null) {
                page = new PageState(index);
                pageCache.put(index, page);
            }
        }
        return page;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed on every layout, using integer arithmetic: a width of 1081 gives halfWidth
        // 540, and 1080 gives snapDistance 1080*3/20 = 162.
        pagerWidth = pagerView.getWidth();
        halfWidth = pagerWidth * 1 / 2;
        snapDistance = pagerWidth * 3 / 20;
    }

    final void release(float percent) {
        // Pixels per millisecond between the down point and the release X (percent). For example,
        // 300 px in 400 ms is 0.75, above 0.5, so it counts as a fling. If no millisecond has
        // passed, the float division gives Infinity, a fling, or NaN when nothing moved, not a
        // fling.
        float speed = Math.abs(percent - downX) / (System.currentTimeMillis() - downTime);
        Log.d("FirstPromptViewPager", "bound : " + speed);
        boolean isFling = false;
        if (speed > 0.5) {
            isFling = true;
        } else {
            isFling = false;
        }

        if (!isFling) {
            // A slow drag short of half the width reverses the swipe. For example, a NEXT scroll
            // of 200 px with halfWidth 540 sets swipeDirection to PREVIOUS. A fling keeps its
            // direction whatever the distance.
            if (dragOffset < halfWidth) {
                swipeDirection = scrollDirection == PagerDirection.PREVIOUS ? PagerDirection.NEXT
                        : PagerDirection.PREVIOUS;
            }
        }

        // Stays set so that new touches are ignored until reset clears it.
        flinging = isFling;

        // message 150 carries the release position to the handler
        handler.removeMessages(150);
        Message msg = Message.obtain();
        msg.what = 150;
        msg.obj = percent;
        handler.sendMessage(msg);
    }

    /**
     * Ends a gesture: it restores full text alpha, clears the gesture fields and makes
     * currentIndex the current page. It then calls the listener with that index, even when
     * unchanged, and snaps views and dots to the page's resting state. currentIndex is always 0..3
     * here because drag reverts any out-of-range step.
     */
    final void reset() {
        titleView.setAlpha(1);
        subtitleView.setAlpha(1);

        flinging = false;

        dragging = false;

        downX = 0;
        downTime = 0;

        dragOffset = 0;

        currentPage = getPage(currentIndex);

        if (itemChangedListener != null) {
            itemChangedListener.onItemChanged(currentPage.index);
        }

        updateDots();
        resetViews();
        handler.removeMessages(150);
    }

    final void drag(float x) {

        // Only on the first move (offset still 0): dragging back from page 0 or forward from page
        // 3 stops the gesture, so the end pages never start to slide.
        if (dragOffset == 0 && ((swipeDirection == PagerDirection.PREVIOUS && currentPage.index == 0)
                || (swipeDirection == PagerDirection.NEXT && currentPage.index == 3))) {
            dragging = false;
            return;
        }
        // For NEXT the finger moves left from downX. A raw x that has gone below 0 adds its
        // magnitude to downX, so the offset keeps growing past the screen edge.
        if (swipeDirection == PagerDirection.NEXT) {
            if (x > 0) {
                dragOffset = Math.abs(downX - x);
            } else {
                dragOffset = downX + Math.abs(x);
            }
        } else {
            dragOffset = Math.abs(x - downX);
        }
        // Fades to 0 at half width and back up to 1 at full width. For example, with halfWidth 540
        // an offset of 270 or 810 gives 0.5. The icon's background takes the same fade on its
        // 0..255 scale.
        float alpha = Math.abs(1 - dragOffset / halfWidth);
        titleView.setAlpha(alpha);
        subtitleView.setAlpha(alpha);
        if (promptIcon.getVisibility() == View.VISIBLE) {
            promptIcon.getBackground().setAlpha((int) (255 * alpha));
        }

        updateBackground(dragOffset);
        updateAnimation(dragOffset);

        // Inside the band, the target is the current page before the midpoint and the neighbour
        // after it, and the text is swapped while alpha is near 0. For example, with halfWidth 540
        // and snap 162, an offset of 400 keeps the page and 600 picks the next. Outside the band,
        // currentIndex keeps its last value.
        if (Math.abs(dragOffset - halfWidth) < snapDistance) {
            if (dragOffset < halfWidth) {
                currentIndex = currentPage.index;
            } else {
                currentIndex = scrollDirection == PagerDirection.PREVIOUS ? currentPage.index - 1
                        : currentPage.index + 1;
            }

            PageState page = getPage(currentIndex);
            if (page == null) {
                currentIndex = currentPage.index;
            } else {
                setResourse(page);
            }
        }
    }

    /**
     * Moves bgView1 out by the offset and brings bgView2 in from the opposite side. For example,
     * with NEXT, a width of 1080 and an offset of 300, bgView1 sits at -300 and bgView2 at 780.
     * Nothing moves toward a page beyond 0..3.
     */
    private void updateBackground(float drawOffset) {
        if (drawOffset > 0) {
            if (scrollDirection == PagerDirection.NEXT) {
                if (currentPage.index == 3) {
                    return;
                }
                bgView2.setBackgroundResource(backgroundResIds[currentPage.index + 1]);
                bgView1.setTranslationX(-drawOffset);
                bgView2.setTranslationX(bgView1.getWidth() - drawOffset);
            } else {
                if (currentPage.index == 0) {
                    return;
                }
                bgView2.setBackgroundResource(backgroundResIds[currentPage.index - 1]);
                bgView1.setTranslationX(drawOffset);
                bgView2.setTranslationX(-(bgView1.getWidth() - drawOffset));
            }
            bgView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Interpolates per page. Below halfWidth, progress is offset/half; above it,
     * (offset-half)/half, so both run 0..1. Each path ends on the neighbour's resetViews state:
     * page 0 going NEXT ends with items at 0.9 scale, 0.5 alpha, shifted by the icon widths, and
     * icons at scale 1, as resetViews sets for page 1.
     */
    private void updateAnimation(float drawOffset) {
        switch (currentPage.index) {
            case 0:
                if (scrollDirection == PagerDirection.NEXT) {
                    if (drawOffset < halfWidth) {
                        float percent = drawOffset / halfWidth;
                        setScale(secondItem.item, 0.9f + 0.1f * percent);
                        setScale(thirdItem.item, 0.8f + 0.2f * percent);
                    } else {
                        float percent = (drawOffset - halfWidth) / halfWidth;
                        firstItem.item.setTranslationX(dialIcon.getWidth() * percent);
                        secondItem.item.setTranslationX(-smsIcon.getWidth() * percent);

                        float alpha = 1 - 0.5f * percent;
                        firstItem.item.setAlpha(alpha);
                        secondItem.item.setAlpha(alpha);

                        float s = 1 - 0.1f * percent;
                        setScale(firstItem.item, s);
                        setScale(secondItem.item, s);

                        s = 1 * percent;
                        setScale(dialIcon, s);
                        dialIcon.setVisibility(VISIBLE);
                        setScale(smsIcon, s);
                        smsIcon.setVisibility(VISIBLE);
                    }
                }
                break;
            case 1:
                // The first half undoes page 1's layout in both directions: items move back to 0,
                // alpha and scale rise to 1, and the icons shrink to 0. Only NEXT also shrinks the
                // thumbnails and shows the _default set.
                if (drawOffset < halfWidth) {
                    float percent = drawOffset / halfWidth;
                    firstItem.item.setTranslationX(dialIcon.getWidth() - dialIcon.getWidth() * percent);
                    secondItem.item.setTranslationX(-smsIcon.getWidth() + smsIcon.getWidth() * percent);

                    float alpha = 0.5f + 0.5f * percent;
                    firstItem.item.setAlpha(alpha);
                    secondItem.item.setAlpha(alpha);

                    float s = 0.9f + 0.1f * percent;
                    setScale(firstItem.item, s);
                    setScale(secondItem.item, s);

                    smsIcon.setVisibility(VISIBLE);
                    s = 1 - 1 * percent;
                    setScale(smsIcon, s);

                    dialIcon.setVisibility(VISIBLE);
                    setScale(dialIcon, s);

                    if (scrollDirection == PagerDirection.NEXT) {
                        setThumbnailScale(s);
                        setThumbnailResource(true);
                    }
                } else {
                    // Past the midpoint, PREVIOUS shrinks the second and third items to page 0's
                    // 0.9 and 0.8, while NEXT grows the thumbnails with the other drawable set,
                    // page 2's state.
                    float percent = (drawOffset - halfWidth) / halfWidth;
                    smsIcon.setVisibility(INVISIBLE);
                    dialIcon.setVisibility(INVISIBLE);

                    if (scrollDirection == PagerDirection.PREVIOUS) {
                        float s = 1 - 0.1f * percent;
                        setScale(secondItem.item, s);
                        setScale(thirdItem.item, 1 - 0.2f * percent);
                    } else {
                        setThumbnailScale(percent * 1);
                        setThumbnailResource(false);
                    }
                }
                break;
            case 2:
                if (drawOffset < halfWidth) {
                    // Progress here runs from 1 down to 0 as the offset nears halfWidth, so the
                    // thumbnails shrink away before page 1's layout appears.
                    float percent = (halfWidth - drawOffset) / halfWidth;
                    if (scrollDirection == PagerDirection.PREVIOUS) {
                        setThumbnailScale(percent * 1);
                    }
                } else {
                    float percent = (drawOffset - halfWidth) / halfWidth;
                    if (scrollDirection == PagerDirection.PREVIOUS) {
                        firstItem.item.setTranslationX(dialIcon.getWidth() * percent);
                        secondItem.item.setTranslationX(-smsIcon.getWidth() * percent);

                        float alpha = 1 - 0.5f * percent;
                        firstItem.item.setAlpha(alpha);
                        secondItem.item.setAlpha(alpha);

                        float s = 1 - 0.1f * percent;
                        setScale(firstItem.item, s);
                        setScale(secondItem.item, s);

                        smsIcon.setVisibility(VISIBLE);
                        s = 1 * percent;
                        setScale(smsIcon, s);

                        dialIcon.setVisibility(VISIBLE);
                        setScale(dialIcon, s);

                        setThumbnailScale(s);
                        setThumbnailResource(true);
                    } else {
                        smsIcon.setVisibility(INVISIBLE);
                        dialIcon.setVisibility(INVISIBLE);

                        // Past the midpoint going NEXT, the location markers become visible and
                        // grow from 0 to full size, page 3's resting state.
                        firstItem.location.setVisibility(VISIBLE);
                        secondItem.location.setVisibility(VISIBLE);
                        thirdItem.location.setVisibility(VISIBLE);
                        setLocationScale(percent * 1);
                    }
                }
                break;
            case 3:
                if (drawOffset < halfWidth) {
                    if (scrollDirection == PagerDirection.PREVIOUS) {
                        // Shrinks the markers from 1 to 0 as the offset reaches halfWidth; past it
                        // they are hidden.
                        float percent = (halfWidth - drawOffset) / halfWidth;
                        setLocationScale(percent * 1);
                    }
                } else {
                    firstItem.location.setVisibility(INVISIBLE);
                    secondItem.location.setVisibility(INVISIBLE);
                    thirdItem.location.setVisibility(INVISIBLE);
                }
                break;
        }
    }

    /**
     * Snaps everything to the resting state of currentPage: bgView1 unshifted with the page's
     * background, bgView2 hidden, and the per-page item, icon, thumbnail and marker values that
     * updateAnimation interpolates between.
     */
    private void resetViews() {
        bgView1.setTranslationX(0);
        bgView2.setVisibility(GONE);
        bgView1.setBackgroundResource(backgroundResIds[currentPage.index]);

        switch (currentPage.index) {
            case 0:
                setScale(secondItem.item, 0.9f);
                setScale(thirdItem.item, 0.8f);
                firstItem.item.setAlpha(1);
                secondItem.item.setAlpha(1);
                smsIcon.setVisibility(INVISIBLE);
                dialIcon.setVisibility(INVISIBLE);
                firstItem.item.setTranslationX(0);
                secondItem.item.setTranslationX(0);
                break;
            case 1:
                setScale(firstItem.item, 0.9f);
                setScale(secondItem.item, 0.9f);
                setScale(thirdItem.item, 1);
                firstItem.item.setAlpha(0.5f);
                secondItem.item.setAlpha(0.5f);
                firstItem.item.setTranslationX(dialIcon.getWidth());
                secondItem.item.setTranslationX(-smsIcon.getWidth());
                smsIcon.setVisibility(VISIBLE);
                setScale(smsIcon, 1);
                dialIcon.setVisibility(VISIBLE);
                setScale(dialIcon, 1);
                setThumbnailResource(true);
                setThumbnailScale(1);
                break;
            case 2:
                firstItem.item.setTranslationX(0);
                secondItem.item.setTranslationX(0);
                firstItem.item.setAlpha(1);
                secondItem.item.setAlpha(1);
                smsIcon.setVisibility(INVISIBLE);
                dialIcon.setVisibility(INVISIBLE);
                setThumbnailResource(false);
                setThumbnailScale(1);
                firstItem.location.setVisibility(INVISIBLE);
                secondItem.location.setVisibility(INVISIBLE);
                thirdItem.location.setVisibility(INVISIBLE);
                break;
            case 3:
                firstItem.location.setVisibility(VISIBLE);
                secondItem.location.setVisibility(VISIBLE);
                thirdItem.location.setVisibility(VISIBLE);
                setLocationScale(1);
                break;

        }
    }

    /**
     * The current page's dot is fully opaque, the others at 0.2 alpha.
     */
    private void updateDots() {
        for (int i = 0; i < dotViews.size(); i++) {
            if (i == currentPage.index) {
                ((ImageView) dotViews.get(i)).setAlpha(1f);
            } else {
                ((ImageView) dotViews.get(i)).setAlpha(0.2f);
            }
        }
    }

    final void setScale(View v, float s) {
        v.setScaleX(s);
        v.setScaleY(s);
    }

    /**
     * true gives the _default drawables (page 1's resting state), false the plain set (page 2's).
     */
    private void setThumbnailResource(boolean isChecked) {
        if (isChecked) {
            firstItem.thumbnail.setBackgroundResource(R.drawable.prompt_avator_1_default);
            secondItem.thumbnail.setBackgroundResource(R.drawable.prompt_avator_2_default);
            thirdItem.thumbnail.setBackgroundResource(R.drawable.prompt_avator_3_default);
        } else {
            firstItem.thumbnail.setBackgroundResource(R.drawable.prompt_avator_1);
            secondItem.thumbnail.setBackgroundResource(R.drawable.prompt_avator_2);
            thirdItem.thumbnail.setBackgroundResource(R.drawable.prompt_avator_3);
        }
    }

    private void setThumbnailScale(float s) {
        firstItem.thumbnail.setScaleX(s);
        firstItem.thumbnail.setScaleY(s);
        secondItem.thumbnail.setScaleX(s);
        secondItem.thumbnail.setScaleY(s);
        thirdItem.thumbnail.setScaleX(s);
        thirdItem.thumbnail.setScaleY(s);
    }

    private void setLocationScale(float s) {
        firstItem.location.setScaleX(s);
        firstItem.location.setScaleY(s);
        secondItem.location.setScaleX(s);
        secondItem.location.setScaleY(s);
        thirdItem.location.setScaleX(s);
        thirdItem.location.setScaleY(s);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (flinging) {
            return true;
        }

        // Time, raw X and a fresh currentIndex are captured here for release and drag to use; any
        // queued message 150 is dropped.
        downTime = System.currentTimeMillis();
        dragging = true;
        downX = e.getRawX();
        currentIndex = currentPage.index;
        handler.removeMessages(150);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!flinging) {
            // The direction comes from the whole displacement since the down event, not from
            // distanceX, and both direction fields are reset on every move. Only release can make
            // them differ.
            scrollDirection = (e2.getRawX() - e1.getRawX()) > 0 ? PagerDirection.PREVIOUS : PagerDirection.NEXT;
            swipeDirection = scrollDirection;
            drag(e2.getRawX());
            return false;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only raises the flag that makes onDown and onScroll ignore input; release assigns the
        // flag again from its own speed test.
        flinging = true;
        return false;
    }

    private void startAutoPlay() {
        Runnable r = new AutoPlayTask(this);
        handler.postDelayed(r, 300);
    }

    /**
     * Scales from 0 to v1 and v2 about the centre over 700 ms, starting after delay ms, and keeps
     * the final scale once done.
     */
    final Animation createScaleAnimation(float v1, float v2, int delay) {
        Animation animation = new ScaleAnimation(0, v1, 0, v2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(700);
        animation.setStartOffset(delay);
        return animation;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Queued message 150 is discarded once the view leaves the window.
        handler.removeMessages(150);
    }

    /**
     * Holds one listener, replaced on each call; reset passes it the settled page index, and null
     * turns notification off.
     */
    public void setItemChangedListener(OnItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }
}
