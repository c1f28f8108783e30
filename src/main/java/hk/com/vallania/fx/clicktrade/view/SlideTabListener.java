/*
 * Drives a tab strip and a ViewFlipper together: tapping a tab button shows its page, and a
 * horizontal finger drag on a page slides it to the neighbouring page. The constructor attaches
 * this object as the touch listener of every flipper page and the click listener of every Button
 * in the tab group. onTouch tracks the drag in startX, startY, slideDistance and sliding, moving
 * the current and neighbouring pages by hand, and on release either commits through showPrevious
 * or showNext or animates back. Both paths end in selectTab, which marks the chosen button, draws
 * the arrow backgrounds and saves the choice in the activity's preferences. Subclasses supply the
 * id mappings and the onTabChanged hook.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ViewFlipper;

import hk.com.vallania.fx.clicktrade.R;

abstract public class SlideTabListener implements View.OnTouchListener, View.OnClickListener {

    private ViewFlipper                     flipper;
    private Activity                        activity;
    /**
     * These defaults are always overwritten by the constructor's arrow arguments.
     */
    private int                             leftArrowResId          = R.drawable.main_021_tab_arrow_l;
    private int                             rightArrowResId         = R.drawable.main_021_tab_arrow_r;

    /**
     * Raw screen coordinates recorded at ACTION_DOWN; every later move and release is measured
     * from them.
     */
    private float                           startX;
    private float                           startY;

    /**
     * slideDistance is the horizontal distance of the last ACTION_MOVE, and the release animations
     * start from it. sliding becomes true once the drag passes the start threshold and is reset on
     * every release path that handles a slide.
     */
    private float                           slideDistance;
    private boolean                         sliding                 = false;

    /**
     * Listeners are attached only to pages and buttons present at construction time, and only
     * direct Button children of the tab group get the click listener.
     */
    public SlideTabListener(Activity activity, int viewFlipperId, int tabGroupId, int left_arrow, int right_arrow) {
        super();
        this.activity           = activity;
        this.flipper            = (ViewFlipper) activity.findViewById(viewFlipperId);
        
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(tabGroupId);

        // Set onTouch listener to all pages in flipper
        for (int i = 0; i < flipper.getChildCount(); i++) {
            flipper.getChildAt(i).setOnTouchListener(this);
        }

        // Set onClick listener to all tab view in tab
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof Button) {
                v.setOnClickListener(this);
            }
        }

        // Set Left / Right arrow for tabs
        leftArrowResId      = left_arrow;
        rightArrowResId     = right_arrow;
    }

    /**
     * Maps the four known tab button ids to fixed integer keys and every other id to a default
     * key; selectTab stores these keys in the preferences.
     */
    public static int toResourceId(int buttonId)
    {
        switch (buttonId)
        {
        case R.id.btn_tuujo_id:
            return 2131427734;
            
        case R.id.btn_oco_id:
            return 2131427735;
            
        case R.id.btn_ifd_id:
            return 2131427766;
            
        case R.id.btn_ifd_oco_id:
            return 2131427767;
            
        default:
            return 2131427733;
        }
    }

    /**
     * Inverse of toResourceId: each of the four keys gives its button back, and any unknown value,
     * including the default key, gives btn_nariyuki_id.
     */
    public static int toButtonId(int resourceId)
    {
        switch (resourceId)
        {
        case 2131427734:
            return R.id.btn_tuujo_id;
            
        case 2131427735:
            return R.id.btn_oco_id;
            
        case 2131427766:
            return R.id.btn_ifd_id;
            
        case 2131427767:
            return R.id.btn_ifd_oco_id;
            
        default:
            return R.id.btn_nariyuki_id;
        }
    }
    
    /**
     * buttonIdToViewIndex must return the id of a flipper page, because showTab looks the page up
     * with findViewById; viewIdToButtonId must map a page id back to its tab button id.
     */
    abstract public int buttonIdToViewIndex(int buttonId);
    abstract public int viewIdToButtonId(int viewId);
    abstract public void onTabChanged(int viewId);

    /**
     * The argument is used as a view id. Each page is first laid out again at x = 0 and hidden,
     * which undoes any offset left by a drag; the zero-distance animations then make the switch
     * immediate.
     */
    public void showTab(int index) {

        // make sure all tabs are hidden
        for (int i = 0, j = flipper.getChildCount(); i < j; i++) {
            View view = flipper.getChildAt(i);
            view.layout(0, view.getTop(), view.getWidth(), view.getBottom());
            view.setVisibility(View.INVISIBLE);
        }

        // show the selected tab
        View categoryView = flipper.findViewById(index);

        // Both animations run from 0 to 0, but the out animation still carries animationListener,
        // so animating is set while it runs.
        AnimationFactory asf = new AnimationFactory();
        flipper.setInAnimation(asf.createLinearSlideIn(0.0f));
        flipper.setOutAnimation(asf.createLinearSlideOut(0.0f));

        // shows the selected named tab
        flipper.setDisplayedChild(flipper.indexOfChild(categoryView));
        
        onTabChanged(index);
    }
    
    public View getCurrentView()
    {
        return flipper.getCurrentView();
    }

    /**
     * Throws NullPointerException if the flipper has no current view.
     */
    public int getCurrentButtonId()
    {
        return viewIdToButtonId(flipper.getCurrentView().getId());
    }

    /**
     * Expects the buttons' parent to alternate separators and buttons: buttons at odd positions 1,
     * 3, 5, …, with separator views before and after each one. Unknown ids fall back to the button
     * for the flipper's first page.
     */
    public void selectTab(int buttonId) {          
        View categoryView = activity.findViewById(buttonId);
        if (categoryView == null) {
        	categoryView = activity.findViewById(viewIdToButtonId(flipper.getChildAt(0).getId()));
        }
        ViewGroup vg = (ViewGroup) categoryView.getParent();
        // Example with 9 children and button 3 chosen: the pass at i = 1 deselects button 1 and
        // clears separator 2, then i = 3 sets the left arrow on 2 and the right arrow on 4, and i
        // = 5 and i = 7 clear 6 and 8. The ascending order matters, because the earlier clearing
        // of separator 2 must come before the left arrow is set.
        for (int i = 1; i < vg.getChildCount()-1; i=i+2) {
            View child = vg.getChildAt(i);
            if (categoryView == child) {
                if (i > 1) {
                    View v = vg.getChildAt(i-1);
                    v.setBackgroundResource(leftArrowResId);
                }
                child.setSelected(true);
                if (i < vg.getChildCount()-2) {
                    View v = vg.getChildAt(i+1);
                    v.setBackgroundResource(rightArrowResId);
                }
            }
            else {
                child.setSelected(false);
                View v = vg.getChildAt(i+1);
                v.setBackgroundDrawable(null);
            }
        }

        // Stores the key for the requested id, not for the fallback button, and commit() writes
        // synchronously.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("SlideTabListener.CurrentTab", toResourceId(buttonId)).commit();
    }

    /**
     * The page is shown before the tab is marked, and onTabChanged runs inside showTab.
     */
    @Override
    public void onClick(View v) {
        showTab(buttonIdToViewIndex(v.getId()));
        selectTab(v.getId());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private boolean animating = false;

    /**
     * The left and right neighbours wrap around the page list, but the move and release branches
     * block wrapping past the first and last page.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // アニメーション中
        if(animating) {
            return true;
        }
    	
    	int num = flipper.getChildCount(); // How many "pages" are in the ViewFlipper.
    	View currentView = flipper.getCurrentView(); // Current page being displayed
        int currentViewShowId = flipper.getDisplayedChild();
        int leftViewShowId = ((currentViewShowId - 1 < 0) ? (num - 1) : (currentViewShowId - 1));
        int rightViewShowId = ((currentViewShowId + 1 > num - 1) ? 0 : (currentViewShowId + 1));
    	View leftView = flipper.getChildAt(leftViewShowId); // Page to the left
    	View rightView = flipper.getChildAt(rightViewShowId);// Page to the right
    	// Both halfWidth and slidingDistance take the full width of the touched page, and every
    	// page offset below is measured against it.
    	float halfWidth = v.getWidth();
    	int slidingDistance = (int) halfWidth;
    	
    	switch (event.getAction()) {

        ///////////////////////////////////////////////////////////////////
    	// React to the user sliding a finger
    	case MotionEvent.ACTION_MOVE:

    		// A slide starts only after the finger moves more than 50 px sideways while staying
    		// within 50 px vertically: from a start at (400, 300), a move to (460, 310) starts it,
    		// while (430, 310) or (460, 380) return false and leave the event to others.
    		float currentX = event.getRawX();
    		float currentY = event.getRawY();

    		// Detect if sliding was started, or not
    		if (!sliding &&
    				!((startX+50 < currentX) && (50 > Math.abs(startY-currentY)) ||
    				  (startX-50 > currentX) && (50 > Math.abs(startY-currentY)))) {
    			return false;
    		}
            
            // Blocks dragging right on the first page or left on the last one; the event is
            // consumed but no slide begins.
            if ((currentViewShowId == 0 && (startX < currentX)) ||
               	(rightViewShowId == 0 && (startX > currentX))) {
           	    return true;
            }

            sliding = true;
            
            // sliding in progress
        	if (startX < currentX) {
                rightView.setVisibility(View.INVISIBLE);
                leftView.setVisibility(View.VISIBLE);
            }
            else if (startX > currentX) {
                leftView.setVisibility(View.INVISIBLE);
                rightView.setVisibility(View.VISIBLE);
        	}
            slideDistance = Math.abs(startX-currentX);
        	// The current page is shifted by the finger offset, and the neighbours are laid out
        	// flush against its left and right edges, one width wide.
        	currentView.layout(  (int)(currentX-startX)           , currentView.getTop(), (int)(currentX-startX)           + v.getWidth(), currentView.getBottom());
        	leftView.layout   (currentView.getLeft() - slidingDistance, leftView.getTop(), currentView.getLeft(),                              leftView.getBottom());
        	rightView.layout  (currentView.getRight()                 , rightView.getTop(), currentView.getRight() + slidingDistance, rightView.getBottom());
        	
            return true;
    	
        ///////////////////////////////////////////////////////////////////
    	// When the finger is pushed down
    	case MotionEvent.ACTION_DOWN:
    		// Hiding both neighbours on touch-down means only a real drag reveals one.
    		startX = event.getRawX();
            startY = event.getRawY();

            leftView.setVisibility(View.INVISIBLE);
            rightView.setVisibility(View.INVISIBLE);
    		
        	return true;
        
        ///////////////////////////////////////////////////////////////////
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
    		currentX = event.getRawX();
    		// A release commits only past a third of the width. Width 900, start 400: release at
    		// 720 passes 400 + 300 and shows the previous page, with the in animation starting
    		// from 320 − 900 = −580 when the last move measured 320, while a release at 600 only
    		// snaps back.
    		AnimationFactory asf = new AnimationFactory();
					    		// Finger released

	        if (( (startX + (slidingDistance/3)) < currentX) && sliding) {

	            leftView.layout(  0, leftView.getTop(), (int)halfWidth, leftView.getBottom());
	            
	            // On the first page the neighbour is not brought in; the page is laid back at 0
	            // and the slide ends.
	            if (currentViewShowId > 0) {
		            // shows the previous child
		            flipper.setInAnimation(asf.createLinearSlideIn(slideDistance - halfWidth));
		            flipper.setOutAnimation(asf.createLinearSlideOut(halfWidth - slideDistance));

		            sliding = false;
		            flipper.showPrevious();

		            selectTab(viewIdToButtonId(leftView.getId()));
		            onTabChanged(leftView.getId());
	            }
	            else {
	                currentView.layout(  0, currentView.getTop(), (int)halfWidth, currentView.getBottom());
	                rightView.setVisibility(View.INVISIBLE);
	                sliding = false;
	            }
	            return true;
	        }
	        else if (((startX - (slidingDistance/3)) > currentX) && sliding) {

	            rightView.layout(  0, rightView.getTop(), (int)halfWidth, rightView.getBottom());

	            // A right neighbour with index 0 means the current page is last, so no next page
	            // is brought in.
	            if (rightViewShowId != 0) {
		            // shows the next child
			        flipper.setInAnimation(asf.createAccelerateSlideIn(halfWidth-slideDistance));
			        flipper.setOutAnimation(asf.createAccelerateSlideOut(slideDistance- halfWidth));
	
		            sliding = false;
		            flipper.showNext();

		            selectTab(viewIdToButtonId(rightView.getId()));
		            onTabChanged(rightView.getId());
	            }
	            else {
	                currentView.layout(  0, currentView.getTop(), (int)halfWidth, currentView.getBottom());
	                leftView.setVisibility(View.INVISIBLE);
	                sliding = false;
	            }
	            return true;
	        }
	        else {
                // The page is laid back at 0 before the snap-back animation, which starts at the
                // last drag offset and runs to zero.
                currentView.layout(  0, currentView.getTop(), (int)halfWidth, currentView.getBottom());

	            if (startX < currentX && sliding) {
	                // restore the original positions
	                flipper.setInAnimation(asf.createAccelerateSlideIn(slideDistance));
	                flipper.setOutAnimation(asf.createAccelerateSlideOut(-slideDistance));
	                // Setting the child that is already displayed does not change the page; the
	                // call only plays the new animations.
	                flipper.setDisplayedChild(flipper.getDisplayedChild());
	                sliding = false;

		            return true;
	    		}
	    		else if (startX > currentX && sliding) {
	                // restore the original positions
	                flipper.setInAnimation(asf.createLinearSlideIn(-slideDistance));
	                flipper.setOutAnimation(asf.createLinearSlideOut(slideDistance));
	                flipper.setDisplayedChild(flipper.getDisplayedChild());
	                sliding = false;
	                
		            return true;
	    		}
	    		else {
	                // No movement at all. I.e. the user just tapped the screen.
	    			return false;
	    		}
	        }
        // Events other than down, move, up and cancel are left unhandled.
        default:
    		return false;
        }
    }

    /**
     * Shared by every slide-out animation. It sets animating on start and clears it on end, and
     * onTouch consumes all touches while the flag is set.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) { 
        	animating = true;
        }

    };

    /**
     * Every animation moves only along X, in absolute pixels, over 300 ms; slide-ins run from the
     * given offset to 0, and slide-outs run from 0 to it.
     */
    public class AnimationFactory {
    	
    	
        public Animation createLinearSlideIn(float retreatWidth) {
        	
            // The slide-in builders attach no listener, so only the matching slide-out controls
            // the animating flag.
            TranslateAnimation slideTrans = new TranslateAnimation(Animation.ABSOLUTE, retreatWidth, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            slideTrans.setDuration(300);

            slideTrans.setInterpolator(linearInterpolator);

            return slideTrans;
        }

        public Animation createAccelerateSlideIn(float retreatWidth) {
            TranslateAnimation slideTrans = new TranslateAnimation(Animation.ABSOLUTE, retreatWidth, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideTrans.setDuration(300);
            slideTrans.setInterpolator(new AccelerateInterpolator());

            return slideTrans;
        }

        public Animation createAccelerateSlideOut(float retreatWidth) {
        	final AccelerateInterpolator accInterpolator = new AccelerateInterpolator();
            TranslateAnimation slideTrans = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, retreatWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideTrans.setDuration(300);
            slideTrans.setInterpolator(accInterpolator);
            // Without this listener a swipe could begin while the flipper is still animating,
            // since the flag would never be set.
            slideTrans.setAnimationListener(animationListener);

            return slideTrans;
        }
        
        private final LinearInterpolator linearInterpolator = new LinearInterpolator();

        public Animation createLinearSlideOut(float retreatWidth) {
            TranslateAnimation slideTrans = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, retreatWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideTrans.setDuration(300);
            slideTrans.setInterpolator(linearInterpolator);
            slideTrans.setAnimationListener(animationListener);

            return slideTrans;
        }
    }

}
