package com.alnoto.aroeffis.view.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.alnoto.aroeffis.R;
import com.alnoto.aroeffis.entity.Line;
import com.alnoto.aroeffis.entity.Station;
import com.alnoto.aroeffis.presenter.IARPresenter;
import com.alnoto.aroeffis.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * ARView for the augmented reality of the stations
 * that are in a certain range.
 */
public class DrawView extends View {

    /** The current application context */
	private Context context;

	/** Presenter providing the current location */
	private IARPresenter presenter;

    /** Stations to draw */
	private List<Station> stations;

    /** Vertical view angle of the camera */
	private float verticalViewAngle;

    /** Horizontal view angle of the camera */
	private float horizontalViewAngle;

	/** Current orientation array */
	private float[] orientation;

	/** Maximal distance for showing the stations */
	private int maxDistance;

	/* Font metrics */
	private FontMetrics fontMetrics;

	/* Different paint classes needed for drawing the rectangles and text */
	private Paint textPaint, bannerPaint, nameTextPaint,
			boxPaint, lineTextPaint, lineBoxPaint;

    /**
     * Default constructor.
     * (Called using inflater)
     *
     * @param context the current application context
     * @param attrs the attributes for constructing the view
     */
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Set the given application context
        this.context = context;

		// Zero orientation, a 400 m range and an empty list let onDraw run before the first
		// presenter update.
		orientation = new float[3];
		maxDistance = 400;
		stations = new ArrayList<>();

		/** Get the camera instance to retrieve default FOV */
		Camera camera = Camera.open();
		// The camera is opened only to read its field-of-view angles in degrees, and it is
		// released immediately.
		if ( camera != null ) {
			Camera.Parameters params = camera.getParameters();
			verticalViewAngle = params.getVerticalViewAngle();
			horizontalViewAngle = params.getHorizontalViewAngle();
			camera.release();
		}

		/** Paint instances for drawing rectangles and text */
		fontMetrics = new FontMetrics();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize( context.getResources().getDimensionPixelSize( R.dimen.ar_view_simple_banner_size ) );
		textPaint.setColor(Color.WHITE);

		bannerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bannerPaint.setColor( ContextCompat.getColor( context, R.color.ar_banner ) );

		nameTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		nameTextPaint.setColor(Color.WHITE);

		boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setColor(Color.BLACK);

		lineTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lineTextPaint.setTypeface( Typeface.create( Typeface.DEFAULT, Typeface.BOLD ) );
		lineTextPaint.setColor(Color.WHITE);

		lineBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lineBoxPaint.setColor(Color.GREEN);
	}

	/**
	 * Set the presenter for this instance.
	 *
	 * @param presenter the presenter for this instance
	 */
	public void setPresenter(IARPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );

		/** Draw location banner if user is near a station */
		if ( orientation[1] >= 1D && !this.stations.isEmpty() ) {

			// Only the first station in the list is checked for the banner. orientation[1] is in
			// radians (it is converted with toDegrees below), so the banner needs a tilt of at
			// least 1 rad, about 57°.
			Station currentSt = this.stations.get( 0 );

			if ( currentSt.getDistance() < 60 ) {
				// Get the current font metrics
				textPaint.getFontMetrics( fontMetrics );
				String displayString = "You are near " + currentSt.getName();
				int cPadding = 10;
				int ySpace = 5;
				float rX = cPadding + ySpace + textPaint.measureText(displayString);

				// The banner baseline sits 20 px above the bottom edge. The box spans the font's
				// top to bottom plus 5 px, starting at x = 5 (10 / 2).
				canvas.drawRect( cPadding / 2, canvas.getHeight()
								- 20 + fontMetrics.top  - ySpace, rX,
						canvas.getHeight() - 20 + fontMetrics.bottom + ySpace,
						bannerPaint );

				canvas.drawText( displayString, cPadding, canvas.getHeight()
						- 20, textPaint );
			}
		}

		// Iterating from the end makes station i end up at y = i * 20, so it is drawn i * 20 px
		// above the centre. Its text size is base + 2 * (n - i): with 3 stations, index 0 gets
		// base + 6 and index 2 gets base + 2.
		float nameSize = this.context.getResources().getDimensionPixelSize( R.dimen.ar_view_station_name );
		int y = stations.size() * 20;

		/** For each station of the current near station list */
		for(int i = this.stations.size() - 1; i >= 0; i--) {
			Station currentSt = stations.get(i);

			/* Draw station data, if it is not too far from you */
			nameSize += 2;
			y -= 20;
			// Stations beyond maxDistance are skipped, but they still use up their size and offset
			// steps.
			if ( !(currentSt.getDistance() > maxDistance) && orientation != null ) {
				// Each translate is undone by the restore below, so stations do not shift each
				// other.
				canvas.save();

				// Pixels per degree times (azimuth − bearing to the station). With width 1080 and
				// a 60° angle that is 18 px/deg; azimuth 10° and bearing 30° give dx = −360, so
				// the label moves 360 px right.
				float dx = (float) ( canvas.getWidth() / ( horizontalViewAngle )
						* ( Math.toDegrees( orientation[0] )
						- presenter.getCurrentLocation().bearingTo( currentSt.getLocation() ) ) );
				float dy = (float) ( canvas.getHeight() / ( verticalViewAngle )
						* ( Math.toDegrees( orientation[1] ) ) );

				canvas.translate(-dx, -dy);

				int lastX = canvas.getWidth() / 2;
				int lastY = canvas.getHeight() / 2 -  y;

				nameTextPaint.setTextSize( nameSize );
				nameTextPaint.getFontMetrics( fontMetrics );

				String displayString = currentSt.getName() + " " +
						"(" + currentSt.getDistance().intValue() + "m)";

				int cPadding = 5;
				int ySpace = 5;
				float lX = lastX - cPadding;
				float rX = cPadding + lastX + nameTextPaint.measureText( displayString );
				float rY = lastY + fontMetrics.top - ySpace;
				float rY2 = lastY + fontMetrics.bottom + ySpace;
				// The height of one text row including padding; it is reused as the row height for
				// the line badges.
				float distance = rY2 - rY;

				canvas.drawRect( lX, rY, rX, rY2, boxPaint );

				canvas.drawText( displayString, lastX, lastY,
						nameTextPaint );

				if ( !currentSt.getLines().isEmpty() ) {
					canvas.drawRect( lX, rY2, rX, rY2 + distance, boxPaint );
					rY2 += distance;
				}

				// Line names are drawn 8 px smaller than the station name, starting 15 px in, with
				// 15 px between badges.
				lineTextPaint.setTextSize( nameSize - 8 );
				lastX += 15;
				float posX = lastX;
				float posY = lastY + distance;

				for ( Line line : currentSt.getLines() ) {

					// Check if the line is too big for the box
					if ( ( posX + 15 + this.lineTextPaint.measureText( line.getName() ) ) >= rX ) {
						// When a badge would reach the box's right edge, the box grows by one row
						// and drawing continues at the row start.
						canvas.drawRect( lX, rY2, rX, rY2 + distance, boxPaint );
						rY2 += distance;
						posY += distance;
						posX = lastX;
					}

					// Get the current text metrics
					lineTextPaint.getFontMetrics( fontMetrics );

					// Generate the colors for the current line
					lineTextPaint.setColor( Utils.getTextColorCodeForLineType( line,
							this.getContext() ) );
					// Colours are set per line before drawing, so each badge uses the colours of
					// its own line type.
					lineBoxPaint.setColor( Utils.getBackgroundColorCodeForLineType( line,
							this.getContext() ) );

					// Draw the background of the line box
					canvas.drawRect(posX - cPadding, posY
									+ fontMetrics.top  - cPadding, posX
									+ this.lineTextPaint.measureText( line.getName() )
									+ cPadding, posY + fontMetrics.bottom
									+ cPadding, lineBoxPaint );

					// Draw the current line
					canvas.drawText( line.getName(), posX, posY, lineTextPaint );
					posX += this.lineTextPaint.measureText( line.getName() ) + 15;
				}

				canvas.restore();
			}
		}
	}

	/**
	 * Called when stations updated
	 *
	 * @param nearStations list of stations that has been updated
	 */
	public void onStationsUpdated( List<Station> nearStations ) {
		// The list is kept as given and must not be null, since onDraw calls isEmpty and size on
		// it.
		this.stations = nearStations;
	}

	/**
	 * Called when view updated
	 *
	 * @param o the array that stores the current orientation
	 * @param maxDist maximal distance for showing the stations
	 */
	public void onViewUpdated(float[] o, int maxDist ) {
		// The array needs at least two entries, because onDraw reads [0] as azimuth and [1] as
		// pitch.
		this.orientation = o;
		this.maxDistance = maxDist;
	}

}
