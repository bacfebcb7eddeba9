package pl.weldevo.besttabla;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * View which presents Drawable resources in
 * rectangle
 */
public class DrawItem extends View {
	
	/** Paint object for keeping drawing restrictions */
	protected Paint m_Paint;
	
	/** ID of last resource used for drawing */
	protected int m_LastDrawID;
	
	/** ID of last resource used for drawing */
	protected int m_LastDrawID2;
	
	/** Main resource for this DrawItem */
	protected Bitmap m_Bitmap;
	
	/** Secondary resource for this DrawItem */
	protected Bitmap m_Bitmap2;
	
	/** X position of this DrawItem on its parent */
	protected int m_nX;
	
	/** Y position of this DrawItem on its parent */
	protected int m_nY;
	
	/** Width of this DrawItem on its parent */
	protected int m_nWidth;
	
	/** Height of this DrawItem on its parent */
	protected int m_nHeight;
	
	/** Width of the main resource bitmap for this DrawItem */
	protected int m_nBitmapWidth;
	
	/** Height of the main resource bitmap for this DrawItem */
	protected int m_nBitmapHeight;
	
	/** Reference to resource folder */
	protected Resources m_Resources;
	
	/** Rectangle: Position, Size */
	protected Rect m_rect;
	
	/** Rectangle: Source, Destination, Touchable Area */
	protected Rect m_rectSrc, m_rectDst, m_rectTouch;

	/** Renderer layout parameters */
	protected RelativeLayout.LayoutParams m_LayoutParams;
	
	/** Visibility option  */
	protected boolean m_bVisible;
	
	/** Click status  */
	protected boolean m_bClicked;
	
	/**
	 * Primary constructor
	 * 
	 * @param context Context
	 * @param res Resources
	 * @param resID ID of drawable resource
	 * @param resID2 ID of drawable resource shown when clicked
	 * @param x X position
	 * @param y Y position
	 * @param width Rectangle width
	 * @param height Rectangle height
	 */
	public DrawItem (Context context, Resources res, int resID, int resID2, int x, int y, int width, int height) {
		
		super(context);
		
		// Init class constants
		this.m_Resources = res;
		this.m_LastDrawID = resID;
		this.m_LastDrawID2 = resID2;
		
		// Init painter
        this.m_Paint = new Paint();
        this.m_Paint.setStyle(Paint.Style.FILL);
        
        // Set graphics
	    this.m_Bitmap = BitmapFactory.decodeResource(m_Resources, m_LastDrawID);
	    this.m_Bitmap2 = BitmapFactory.decodeResource(m_Resources, m_LastDrawID2);

	    // Set dimensions
        this.m_nX = x;
        this.m_nY = y;
        this.m_nWidth = width;
        this.m_nHeight = height;

        // decodeResource returns null for a resource it cannot decode, and these calls would then
        // throw.
        this.m_nBitmapWidth = this.m_Bitmap.getWidth();
        this.m_nBitmapHeight = this.m_Bitmap.getHeight();
		
    	// The source rect covers the whole bitmap and the destination the whole view, so the
    	// bitmap is stretched. A 200x100 bitmap in a 50x50 view is squeezed to 50x50.
    	this.m_rect = new Rect( 0, 0, m_nWidth, m_nHeight);	    	
    	this.m_rectSrc = new Rect(0, 0, m_nBitmapWidth, m_nBitmapHeight);
    	// m_rectDst and m_rect are the same object until setRectangle or setNewPos replaces one of
    	// them. m_rectTouch stays null until setRectangle(r, 3).
    	this.m_rectDst = this.m_rect;
        
    	// Margins place the view inside a RelativeLayout parent. GetX, GetY and getRectangle read
    	// them back.
    	this.m_LayoutParams = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
		this.m_LayoutParams.leftMargin = this.m_nX;
		this.m_LayoutParams.topMargin = this.m_nY;
		setLayoutParams(m_LayoutParams);
		
		//Enable the view
		this.m_bVisible=true;
		this.m_bClicked=false;
	}
	
	/**
	 * Constructor without position and dimensions
	 * 
	 * @param context Activity Context
	 */
	protected DrawItem(Context context) {
		// Leaves every field unset, so onDraw and the position methods throw until the fields are
		// assigned.
		super(context);
	}

	/**
	 * Constructor without position and dimensions with AttributeSet
	 * 
	 * @param context Activity Context
	 * @param attrs AttributeSet
	 */
	protected DrawItem(Context context, AttributeSet attrs) {
		super(context);
	}
	
	/**
	 * onDraw method
	 */
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(this.m_bVisible) {
			
			// Remove() recycles both bitmaps. Drawing the item again reloads them from the last
			// resource ids.
			if( m_Bitmap.isRecycled()) {
				this.m_Bitmap = BitmapFactory.decodeResource(m_Resources, m_LastDrawID);
			}
			
			if( m_Bitmap2.isRecycled()) {
				this.m_Bitmap2 = BitmapFactory.decodeResource(m_Resources, m_LastDrawID2);
			}
			
			// If !clicked draw primary resource, if clicked draw alternative
			if (!this.m_bClicked) {
				// m_rectSrc was sized from the main bitmap, so the clicked bitmap should have the
				// same size.
				canvas.drawBitmap(m_Bitmap, m_rectSrc, m_rectDst, m_Paint);
			}
			else
			{	
				canvas.drawBitmap(m_Bitmap2, m_rectSrc, m_rectDst, m_Paint);
			}
		}
	}
	

	/**
	 * Set visibility of object
	 * 
	 * @param visible TRUE: Visible; FALSE: Invisible
	 */
	public void setVisible(boolean visible) {
		this.m_bVisible = visible;
		// Only drawing is skipped. A hidden item still takes its layout space and still gets
		// clicks.
		this.invalidate();
	}
	
	/**
	 * Return the visibility of object
	 * 
	 * @return TRUE: Visible; FALSE: Invisible
	 */
	public boolean isVisible() {
		return m_bVisible;
	}
	
	/**
	 * Set new DrawItem's position parameters
	 * 
	 * @param xpos New X postiotion
	 * @param ypos New Y postiotion
	 */
	public void setPosition(int xpos, int ypos) {
		// Reuses the current params, so width and height stay as they are.
		this.m_LayoutParams.leftMargin = xpos;
		this.m_LayoutParams.topMargin = ypos;
		setLayoutParams(this.m_LayoutParams);
	}
	
	/**
	 * Get X position
	 * 
	 * @return X position
	 */
	public int GetX() { return this.m_LayoutParams.leftMargin; }

	/**
	 * Get Y position
	 * 
	 * @return Y position
	 */
	public int GetY() { return this.m_LayoutParams.topMargin; }
	
	/**
	 * Return a reference to the rectangle
	 * 
	 * @return Object rectangle
	 */
	public Rect getRectangle() {
		// Right and bottom are exclusive, as Rect.contains reads them, so with left 10 and width
		// 50, x from 10 to 59 counts as a hit.
		return new Rect(
				this.m_LayoutParams.leftMargin,
				this.m_LayoutParams.topMargin,
				this.m_LayoutParams.leftMargin+this.m_nWidth,
				this.m_LayoutParams.topMargin+this.m_nHeight
				);
	}
	
    /**
     * Check whether the phone screen has been touch inside the rectangle.
     *
     * @param current the MotionEvent
     * @param index index of the motion event
     * @return true if screen has been touch within the rectangle else false
     */
    public boolean isTouched(MotionEvent current, int index) {
    	// getX(index) is relative to the view that received the event. Pass events delivered to
    	// the parent layout, since the rectangle uses parent margins.
    	return this.getRectangle().contains((int) current.getX(index), (int) current.getY(index));
    }
    
    /**
     * Check whether the phone screen has been touch inside the touch rectangle.
     *
     * @param current the MotionEvent
     * @param index index of the motion event
     * @return true if screen has been touch within the rectangle else false
     */
    public boolean isTouchedArea(MotionEvent current, int index) {
    	// Throws until a touch rect is set with setRectangle(r, 3).
    	return this.m_rectTouch.contains((int) current.getX(index), (int) current.getY(index));
    }
    
	/**
	 * Set Clicked status to parameter
	 * 
	 * @param clicked Status parameter
	 */
	public void setClicked(boolean clicked) {
		this.m_bClicked=clicked;
		this.invalidate();
	}
	
	/**
	 * Return clicked status
	 * 
	 * @return Clicked status
	 */
	public boolean isClicked() {
		return this.m_bClicked;
	}
	
	/**
	 * Return chosen rectangle
	 * 
	 * @param rectangle ID of rectangle to return<br>
	 * 					0 - Position and Size<br>
	 * 					1 - Bitmap Source<br>
	 * 					2 - Bitmap Destination<br>
	 * 					3 - Touch Area<br>
	 * 					<i>other values</i> - Position and Rectangle Size
	 * 
	 * @return Acquired rectangle
	 */
	public Rect getRectangle(int rectangle) {
		// Only case 0 builds a new Rect. The other cases return the live field, and edits to it
		// show on the next draw.
		switch( rectangle) {
		
			// Position and Size
			case 0:
				return new Rect(
						this.m_LayoutParams.leftMargin,
						this.m_LayoutParams.topMargin,
						this.m_LayoutParams.leftMargin+this.m_nWidth,
						this.m_LayoutParams.topMargin+this.m_nHeight
						);
				
			// Bitmap Source
			case 1:
				return this.m_rectSrc;
			
			// Bitmap Destination
			case 2:
				return this.m_rectDst;
			
			// Touch Area
			case 3:
				return this.m_rectTouch;
				
			// Rectangle Size
			default:
				// m_rect has origin 0,0, so it gives only the size, not the position.
				return m_rect;
		}
	}

	/**
	 * Set new rectangle
	 * 
	 * @param newest Rectangle structure with new parameters for field
	 * @param rectangle ID of rectangle to set<br>
	 * 					1 - Bitmap Source<br>
	 * 					2 - Bitmap Destination<br>
	 * 					3 - Touch Area<br>
	 * 					<i>other values</i> - Position and Rectangle Size
	 */
	public void setRectangle( Rect newest, int rectangle) {
		// Stores the given object, not a copy. Only cases 1 and 2 redraw; case 3 only affects hit
		// testing.
		switch(rectangle){
			
			// Bitmap Source
			case 1:
				this.m_rectSrc=newest;
				this.invalidate();
				break;
				
			// Bitmap Destination
			case 2:
				this.m_rectDst=newest;
				this.invalidate();
				break;

			// Touch Area
			case 3:
				this.m_rectTouch=newest;
				break;
				
			// Position and Size
			default:
				// m_rectDst keeps the previous object, so drawing does not change.
				this.m_rect=newest;
				break;
		}
	}

	/**
	 * Set new position and size for DrawItem
	 * 
	 * @param xpos New X position
	 * @param ypos New Y position
	 * @param width New DrawItem width
	 * @param height New DrawItem height
	 */
	public void setNewPos(final int xpos, final int ypos, final int width, final int height) {
		this.m_nX = xpos;
        this.m_nY = ypos;
        this.m_nWidth = width;
        this.m_nHeight = height;
        
    	// m_rect is not updated here, so getRectangle with the default case keeps the constructor
    	// size.
    	this.m_rectDst = new Rect(0, 0, this.m_nWidth, this.m_nHeight);
    	
		// Replaces the params object, and later setPosition calls modify this new one.
		this.m_LayoutParams = new RelativeLayout.LayoutParams(this.m_nWidth, this.m_nHeight);
		this.m_LayoutParams.leftMargin = this.m_nX;
		this.m_LayoutParams.topMargin = this.m_nY;
		
		setLayoutParams( this.m_LayoutParams);
		this.invalidate();
	}
	
	/**
	 * Change bitmap in DrawItem
	 * 
	 * @param newID1 Represent clicked status = FALSE, ALT or normal visualization
	 * @param newID2 Represent clicked status = TRUE, alternative background
	 */
	public void changeBitmap(int newID1, int newID2) {
		// m_nBitmapWidth, m_nBitmapHeight and m_rectSrc keep the original bitmap's size, so
		// replacements should match it.
		this.m_LastDrawID = newID1;
		this.m_LastDrawID2 = newID2;
		
		this.m_Bitmap = BitmapFactory.decodeResource(m_Resources, this.m_LastDrawID);
	    this.m_Bitmap2 = BitmapFactory.decodeResource(m_Resources, this.m_LastDrawID2);
		
	    invalidate();
	}
	
	/**
	 * Get pure bitmap width
	 * 
	 * @return Bitmap width
	 */
	public int getBitmapX() {
		// Set once in the constructor; changeBitmap does not update it.
		return this.m_nBitmapWidth;
	}
	
	/**
	 * Get pure bitmap height
	 * 
	 * @return Bitmap height
	 */
	public int getBitmapY() {
		return this.m_nBitmapHeight;
	}
	
	/**
	 * Recycle bitmaps and reset paint
	 */
	public void Remove() {
		// After reset the Paint loses its FILL style. onDraw still re-decodes recycled bitmaps.
		try
		{
			this.m_Bitmap.recycle();
			this.m_Bitmap2.recycle();
			this.m_Paint.reset();
		}
		catch(Exception e) {
			Log.e(Constants.LOG_TAG, "EXCEPTION !!!" );
			Log.e(Constants.LOG_TAG, "Bitmaps recycling" );

			// toString() logs only the exception class and message, not the stack trace.
			Log.e(Constants.LOG_TAG, e.fillInStackTrace().toString());
		}
	}

}
