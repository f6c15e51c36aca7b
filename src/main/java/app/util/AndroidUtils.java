/*
 * Collects static Android helpers for activities and views: detecting and hiding the soft
 * keyboard, input filters for text fields, dialog styling, status bar and screen measurements,
 * window and system UI flag setup, turning text into clickable links, receiver and back-callback
 * registration, and package and location lookups. Many helpers branch on Build.VERSION.SDK_INT so
 * that one call works across platform levels. The measurement helpers feed each other:
 * getScreenHeightWithNavigation adds measureStatusBarHeight with force set, and the keyboard
 * observer reports getSoftInputHeight. The nested classes keep only what they are built with, plus
 * the observer's shown flag. Dialog styling works through the dialog's show listener, so it has to
 * be set up before the dialog is shown.
 */
package app.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.zennotia.acmn.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import compat.ApiLevel;
import androidx.core.content.ContextCompat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class AndroidUtils
{
	public static final Logger LOG = LoggerFactory.getLogger( AndroidUtils.class );
	public static final AtomicInteger idSequence = new AtomicInteger( 1 );

	/**
	 * Receives keyboard changes from KeyboardVisibilityObserver, but only on a change between
	 * hidden and shown, not on every layout pass.
	 */
	public interface KeyboardListener
	{
		void onHeightChanged( int height );
		void onHidden();
	}

	/**
	 * Infers keyboard visibility from how much of the root view the visible window frame leaves
	 * uncovered at the bottom.
	 */
	public static class KeyboardVisibilityObserver
	{
		/**
		 * Starts false, so a keyboard that is already open at the first layout pass is still
		 * reported once as shown.
		 */
		public boolean isKeyboardShown = false;
		public Activity activity;
		public KeyboardListener listener;

		public KeyboardVisibilityObserver( Activity activity, KeyboardListener listener )
		{
			this.activity = activity;
			this.listener = listener;
		}

		/**
		 * Adds a global layout listener to the content view and never removes it, so it fires for
		 * the life of that view tree; calling this twice on one instance registers two listeners
		 * that share one flag.
		 */
		public void observe()
		{
			final View contentView = activity.findViewById( android.R.id.content );
			contentView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					final Rect frame = new Rect();
					contentView.getWindowVisibleDisplayFrame( frame );

					int viewHeight = contentView.getRootView().getHeight();
					double visibleHeightThreshold = 0.150d;
					// Worked example: root height 2000 and frame bottom 1400 give 600 hidden
					// pixels, which is more than 2000 × 0.15 = 300, so the keyboard counts as
					// shown; a gap of 100, such as a navigation bar, stays below the threshold.
					if ( ( viewHeight - frame.bottom ) > ( viewHeight * visibleHeightThreshold ) )
					{
						// onHeightChanged fires only on the move from hidden to shown, so a later
						// change in keyboard height while it stays open is not reported.
						if ( !isKeyboardShown )
						{
							isKeyboardShown = true;
							listener.onHeightChanged( getSoftInputHeight( activity ) );
						}
					}
					else
					{
						if ( isKeyboardShown )
						{
							isKeyboardShown = false;
							listener.onHidden();
						}
					}
				}
			} );
		}
	}


	/**
	 * Touch listener that hides the keyboard and drops focus when the user presses or drags on the
	 * view it is attached to.
	 */
	public static class TouchHideKeyboardListener implements View.OnTouchListener
	{
		public Activity activity;

		public TouchHideKeyboardListener( Activity activity )
		{
			this.activity = activity;
		}

		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			// Only down and move events act here, so a tap that ends with ACTION_UP alone changes
			// nothing.
			if ( event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE )
			{
				final View currentFocus = activity.getCurrentFocus();
				// With a focused view, the keyboard is hidden through that view's window token and
				// focus is cleared; with none, the touched view's token is used instead.
				if ( currentFocus != null )
				{
					( (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE ) ).hideSoftInputFromWindow( currentFocus.getWindowToken(), 0 );
					currentFocus.clearFocus();
				}
				else
				{
					( (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE ) ).hideSoftInputFromWindow( v.getWindowToken(), 0 );
					return false;
				}
			}

			// Always returns false, so the touch is never consumed and the view's own click and
			// scroll handling still runs.
			return false;
		}
	}

	/**
	 * Rejects an inserted chunk outright if any of its characters is one of the listed punctuation
	 * marks; blockSlash decides whether the forward slash is in that list.
	 */
	public static class PunctuationInputFilter implements InputFilter
	{
		public boolean blockSlash;

		public PunctuationInputFilter()
		{
			this( true );
		}

		public PunctuationInputFilter( boolean blockSlash )
		{
			this.blockSlash = blockSlash;
		}

		@Override
		public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
		{
			// Each character is matched on its own as a one-character string against this
			// character class, so the class has to list every blocked mark, including the
			// full-width comma and full stop.
			final String blockedChars = blockSlash ?
				"[.,\\/#!$%\\^&\\*;:{}=\\-_`~()\\[\\]+'\"@?\\\\…·，。]" :
				"[.,#!$%\\^&\\*;:{}=\\-_`~()\\[\\]+'\"@?\\\\…·，。]";
			// Returning "" drops the whole inserted range, not only the bad character: pasting
			// "a.b" inserts nothing at all.
			for ( int i = start; i < end; ++i )
				if ( String.valueOf( source.charAt( i ) ).matches( blockedChars ) )
					return "";

			// null tells the framework to keep the source text unchanged.
			return null;
		}
	}

	/**
	 * Accepts an edit only if the resulting text is digits with an optional dot and at most
	 * maxDecimals digits after it.
	 */
	public static class DecimalInputFilter implements InputFilter
	{
		/**
		 * Defaults to 2 when the no-argument constructor is used.
		 */
		public int maxDecimals = 2;
		/**
		 * When true, any all-digit result that starts with 0 is refused, such as "0" or "05";
		 * "0.5" still passes because it contains a dot.
		 */
		public boolean blockLeadingZeros;

		public DecimalInputFilter()
		{}

		public DecimalInputFilter( int maxDecimals )
		{
			this.maxDecimals = maxDecimals;
		}

		public DecimalInputFilter( int maxDecimals, boolean blockLeadingZeros )
		{
			this.maxDecimals = maxDecimals;
			this.blockLeadingZeros = blockLeadingZeros;
		}

		@Override
		public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
		{
			// Builds the text as it would look after the edit, by putting the inserted slice in
			// place of the replaced destination range, so the check applies to the whole field
			// rather than to the typed characters alone.
			String preview = new StringBuilder( dest ).replace( dstart, dend, source.subSequence( start, end ).toString() ).toString();
			// With maxDecimals 2 the pattern is \d+(\.\d{0,2})?$: "12.", "12.3" and "12.34" match,
			// while "12.345", ".5" and "" do not; for a deletion the source is already empty, so
			// returning "" still lets the deletion through.
			if ( ( blockLeadingZeros && preview.matches( "^0+\\d*?" ) ) || !preview.matches( String.format( "\\d+(\\.\\d{0,%d})?$", maxDecimals ) ) )
				return "";

			return null;
		}
	}

	/**
	 * Rejects any inserted chunk that holds a UTF-16 surrogate unit or a character of type
	 * OTHER_SYMBOL, dropping the whole chunk.
	 */
	public static class SymbolInputFilter implements InputFilter
	{
		@Override
		public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
		{
			// reject surrogate halves (e.g. emoji) and other symbols
			for ( int i = start; i < end; ++i )
			{
				// charAt works on UTF-16 units, so characters outside the Basic Multilingual Plane
				// show up as SURROGATE halves and are caught by type alone.
				int type = Character.getType( source.charAt( i ) );
				if ( type == Character.SURROGATE || type == Character.OTHER_SYMBOL )
					return "";
			}

			return null;
		}
	}

	public static boolean isCompatible()
	{
		return true;
	}

	public static boolean hasCutoutOrAsus( Activity activity )
	{
		return AndroidUtils.getDisplayCutout( activity ) != null || AndroidUtils.isAsusZenFone();
	}

	public static boolean isNavigationBarVisible( Activity activity )
	{
		// Reports the navigation bar as hidden when isAsusDevice holds on API 28 or later, or when
		// the decor view has SYSTEM_UI_FLAG_HIDE_NAVIGATION set; in every other case it reports it
		// as visible.
		return !( ( AndroidUtils.isAsusDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) || ( activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
	}

	public static boolean isAsusDevice()
	{
		return Build.MODEL.matches( "(?i)asus.*" );
	}

	public static boolean isAsusZenFone()
	{
		return Build.MODEL.matches( "(?i)asus_(?:Z01RD|X00QD)*" );
	}

	public static boolean isSamsungDevice()
	{
		return Build.BRAND.matches( "(?i)samsung" );
	}

	/**
	 * Each overload below passes null or a default for one more argument until styleDialogAll is
	 * reached, so a null colour leaves that button unstyled and the message is centred unless
	 * styleDialogAll is called directly with false.
	 */
	public static void styleDialog( Context context, AlertDialog dialog )
	{
		styleDialogButtons( context, dialog, null, null );
	}

	public static void styleDialogButtons( final Context context, final AlertDialog dialog, final Integer positiveButtonTextColor, final Integer neutralButtonTextColor )
	{
		styleDialogWithListener( context, dialog, positiveButtonTextColor, neutralButtonTextColor, null );
	}

	public static void styleDialogWithListener( final Context context, final AlertDialog dialog, final Integer positiveButtonTextColor, final Integer neutralButtonTextColor, final OnShowListener listener )
	{
		styleDialogWithMargins( context, dialog, positiveButtonTextColor, neutralButtonTextColor, null, listener );
	}

	public static void styleDialogWithMargins( final Context context, final AlertDialog dialog, final Integer positiveButtonTextColor, final Integer neutralButtonTextColor, final Integer negativeButtonTextColor, final OnShowListener onShowListener )
	{
		styleDialogAll( context, dialog, positiveButtonTextColor, neutralButtonTextColor, negativeButtonTextColor, onShowListener, true );
	}

	/**
	 * Must be called before show(), because it installs the dialog's OnShowListener; that also
	 * replaces any show listener set earlier, which is why a caller's own listener is passed in
	 * and chained at the end.
	 */
	public static void styleDialogAll( final Context context, final AlertDialog dialog, final Integer positiveButtonTextColor, final Integer neutralButtonTextColor, final Integer negativeButtonTextColor, final OnShowListener onShowListener, final boolean centerMessage )
	{
		// Buttons and the message view only exist once the dialog is shown, so all lookups happen
		// inside onShow.
		dialog.setOnShowListener(
			new OnShowListener()
			{
				@Override
				public void onShow( DialogInterface dialogInterface )
				{
					Button button;

					if ( positiveButtonTextColor != null )
					{
						button = dialog.getButton( DialogInterface.BUTTON_POSITIVE );
						styleButton( button, positiveButtonTextColor );
					}

					if ( neutralButtonTextColor != null )
					{
						button = dialog.getButton( DialogInterface.BUTTON_NEUTRAL );
						styleButton( button, neutralButtonTextColor );
					}

					if ( negativeButtonTextColor != null )
					{
						button = dialog.getButton( DialogInterface.BUTTON_NEGATIVE );
						styleButton( button, negativeButtonTextColor );
					}

					// findViewById returns null when the dialog has no standard message view, for
					// example with a custom view, and setGravity would then throw, so pass false
					// in that case.
					if ( centerMessage )
					{
						TextView message = dialog.findViewById( android.R.id.message );
						message.setGravity( Gravity.CENTER );
					}

					if ( onShowListener != null )
						onShowListener.onShow( dialogInterface );
				}

				// Sets margins on the button's parent layout, 6 dp on three sides and 12 dp at the
				// bottom; every styled button shares that parent, so the same margins are applied
				// once per styled button.
				private void styleButton( Button button, int textColor )
				{
					LinearLayout parent = (LinearLayout) button.getParent();
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
					int margin = AndroidUtils.dpToPxSize( context, 6 );
					layoutParams.setMargins( margin, margin, margin, margin * 2 );
					parent.setLayoutParams( layoutParams );

					button.setTextColor( textColor );
					// The text size is given in pixels, converted from 6 dp, so it follows screen
					// density and not the user's font scale.
					button.setTextSize( TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPxSize( context, 6 ) );
				}
			}
		);
	}

	/**
	 * Does nothing unless the view's context is itself an Activity, so a view inflated with a
	 * wrapped context, such as a ContextThemeWrapper, returns silently.
	 */
	public static void hideKeyboard( View view )
	{
		Context context = view.getContext();
		// This is a direct instanceof test with no unwrapping of ContextWrapper chains.
		if ( !( context instanceof Activity ) )
			return;

		Activity activity = (Activity) context;
		View currentFocus = activity.getCurrentFocus();
		if ( currentFocus == null )
			return;

		InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( currentFocus.getWindowToken(), 0 );
		currentFocus.clearFocus();
	}

	/**
	 * The Activity check is made on the EditText's context, while the input method service is
	 * fetched from the activity argument.
	 */
	public static void setKeyboardVisible( EditText et, Activity activity, boolean visible )
	{
		if ( !( et.getContext() instanceof Activity ) )
			return;

		InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
		if ( visible )
			imm.showSoftInput( et, InputMethodManager.SHOW_IMPLICIT );
		else
			imm.hideSoftInputFromWindow( et.getWindowToken(), 0 );
	}

	public static void observeKeyboard( Activity activity, KeyboardListener listener )
	{
		new KeyboardVisibilityObserver( activity, listener ).observe();
	}

	/**
	 * True below DENSITY_XHIGH (320 dpi), so for example a 240 dpi screen counts as low density.
	 */
	public static boolean isLowDensity( Context context )
	{
		return context.getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XHIGH;
	}

	public static int getStatusBarHeight( Context context )
	{
		return measureStatusBarHeight( context, false );
	}

	/**
	 * Returns the status bar height in pixels, or 0 when the activity's window draws under the
	 * status bar; force skips that window check and measures anyway.
	 */
	public static int measureStatusBarHeight( Context context, boolean force )
	{
		try
		{
			// The window flag checks need a Window, so they are skipped for non-Activity contexts
			// and for forced calls.
			if ( !force && context instanceof Activity )
			{
				Activity activity = (Activity)context;
				Window window = activity.getWindow();
				if ( ( window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN )
					return 0;

				int flags = window.getAttributes().flags;
				// Either flag lets content lie under the status bar, so no inset is reported.
				if ( ( flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS ) == WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS || ( flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS ) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS )
					return 0;
			}

			// Below API 29 the platform dimension resource is read; from API 29 on, and when that
			// resource is missing, the code falls through to the frame measurement.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q )
			{
				final Resources resources = context.getResources();
				// getIdentifier returns 0 when no such resource exists, which the check that
				// follows treats as not found.
				int resourceId = resources.getIdentifier( "status_bar_height", "dimen", "android" );
				if ( resourceId > 0 )
					return resources.getDimensionPixelSize( resourceId );
			}

			// fall back to the top of the visible display frame
			Activity activity = (Activity) context;
			// This path casts the context to Activity; for any other context the cast throws, is
			// caught below, and 0 is returned.
			Rect buttons = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame( buttons );
			return buttons.top;
		}
		catch( Exception ex )
		{
			// Every failure becomes 0, so callers cannot tell a failed measurement from a window
			// without a status bar.
			ex.printStackTrace();
			return 0;
		}
	}

	/**
	 * Adding 0.5 before truncation rounds positive values to the nearest pixel: at density 2.75, 6
	 * dp gives 16.5 + 0.5 = 17.0, so 17 px.
	 */
	public static int dpToPxSize( Context context, float dp )
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) ( dp * scale + 0.5f );
	}

	/**
	 * Rounds the same way in the opposite direction: 100 px at density 2.75 is 36.36, plus 0.5
	 * gives 36 dp.
	 */
	public static int pxToDp( Context context, float px )
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) ( px / scale + 0.5f );
	}

	/**
	 * The flags argument is only passed on API 26 and later; on older levels it is ignored and the
	 * two-argument registerReceiver is used.
	 */
	public static Intent registerActivityReceiver( Activity activity, BroadcastReceiver receiver, IntentFilter filter, int flags )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			return activity.registerReceiver( receiver, filter, flags );

		return activity.registerReceiver( receiver, filter );
	}

	public static Intent registerContextReceiver( ContextWrapper wrapper, BroadcastReceiver receiver, IntentFilter filter, int flags )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			return wrapper.registerReceiver( receiver, filter, flags );

		return wrapper.registerReceiver( receiver, filter );
	}

	/**
	 * Justification modes only exist from API 26, so on older levels this call has no effect.
	 */
	public static void setJustification( TextView v, int justification )
	{
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 )
			v.setJustificationMode( justification );
	}

	/** Sets a Typeface style (Typeface.BOLD …) on the view's own font. */
	public static void setTextStyle( TextView v, int style )
	{
		v.setTypeface( v.getTypeface(), style );
	}

	public static InputFilter createEmojiFilter()
	{
		return new SymbolInputFilter();
	}

	/**
	 * Makes the first child of the content frame focusable, also in touch mode, so it can take
	 * focus that other views give up; with no child it does nothing.
	 */
	public static void focusRootView( Activity activity )
	{
		final ViewGroup root = activity.findViewById( android.R.id.content );
		View v = root.getChildAt( 0 );
		if ( v == null )
			return;

		v.setFocusableInTouchMode( true );
		v.setFocusable( true );
	}

	/**
	 * Registers the action at default priority with the activity's OnBackInvokedDispatcher; the
	 * callback is never unregistered, so each call adds one more.
	 */
	public static void registerBackCallback( Activity activity, Runnable action )
	{
		// The ApiLevel check gates this; below that level nothing is registered and the caller has
		// to handle back presses another way.
		if ( !ApiLevel.isBackCallbackSupported() )
			return;

		OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
		if ( dispatcher != null )
		{
			dispatcher.registerOnBackInvokedCallback( OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback()
			{
				@Override
				public void onBackInvoked()
				{
					action.run();
				}
			} );
		}
	}

	public static AlertDialog.Builder createMessageDialog( Context context, String message )
	{
		return createTitledMessageDialog( context, null, message );
	}

	/**
	 * Returns a builder rather than a dialog, so callers can still add buttons and pass the built
	 * dialog to styleDialog before showing it.
	 */
	public static AlertDialog.Builder createTitledMessageDialog( Context context, String title, String message )
	{
		// A leading <br> is added unless the message already starts with one, so the HTML message
		// always opens with one line break; message must not be null or startsWith throws.
		AlertDialog.Builder messageDialog = new AlertDialog.Builder( context )
			.setMessage( Html.fromHtml( String.format( "%s%s", ( message.startsWith( "<br>" ) ? "" : "<br>" ), message ) ) );

		// A null or empty title sets no title view at all; any other title is parsed as HTML into
		// a custom centred, bold view.
		if ( !StringUtils.isEmpty( title ) )
		{
			TextView titleView = new TextView( context );
			titleView.setText( Html.fromHtml( title ) );
			titleView.setTypeface( null, Typeface.BOLD );
			titleView.setPadding( 0, dpToPxSize( context, 20 ), 0, 0 );
			titleView.setGravity( Gravity.CENTER );
			// The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so no second
			// density scaling happens.
			titleView.setTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension( R.dimen.font_8sp ) );
			messageDialog.setCustomTitle( titleView );
		}

		return messageDialog;
	}

	/**
	 * Casts the content frame's first child to ViewGroup, so the activity layout must have a
	 * ViewGroup at its root.
	 */
	public static void enableRootLayoutTransition( Activity activity )
	{
		// get root layout
		enableLayoutTransition( (ViewGroup)( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildAt( 0 ) );
	}

	public static void enableLayoutTransition( ViewGroup root )
	{
		LayoutTransition transition = new LayoutTransition();
		// Enables CHANGING on top of the default transition types, so size and position changes of
		// children are animated as well, not only appearing and disappearing views.
		transition.enableTransitionType( LayoutTransition.CHANGING );
		root.setLayoutTransition( transition );
	}

	/**
	 * Gets the widget and the original URLSpan, so the href can be read through getURL() and
	 * handled instead of opening a browser.
	 */
	public static interface OnLinkClickListener
	{
		void onClick( View widget, final URLSpan span );
	}

	/**
	 * Turns URLs and domain-like words of the TextView's text into links
	 * and passes link clicks to the listener.
	 *
	 * @param textView
	 * @param listener
	 */
	public static void linkify( TextView textView, final OnLinkClickListener listener )
	{
		String str = textView.getText().toString();
		// Text that already holds an anchor tag after some leading text is left as HTML; anything
		// else is rebuilt word by word with links added.
		if ( !str.matches( ".+?<a\\s+?href=\".+" ) )
		{
			// Splitting on single whitespace characters and rejoining with one space turns
			// newlines and runs of spaces into single spaces.
			String[] parts = str.split( "\\s" );
			StringBuilder stringBuilder = new StringBuilder();
			for ( String part : parts )
			{
				if ( part.matches( "https?://.+" ) )
					stringBuilder.append( String.format( "<a href=\"%1$s\">%1$s</a>", part ) );
				else if ( part.matches( "((?:[^\\s\\.]+\\.){2,}\\S+)" ) || part.matches( "((?:[^\\s\\.]+\\.){1,}[a-zA-Z]+)" ) )
					stringBuilder.append( String.format( "<a href=\"http://%1$s\">%1$s</a>", part ) );
				else
					stringBuilder.append( part );

				stringBuilder.append( " " );
			}
			// Trimming removes the trailing space added after the last word.
			str = stringBuilder.toString().trim();
		}

		// The words are parsed as HTML, so characters such as < or & in plain text are read as
		// markup.
		Spanned spanned = Html.fromHtml( str );
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder( spanned );
		URLSpan[] urls = spannableStringBuilder.getSpans( 0, spanned.length(), URLSpan.class );
		for ( final URLSpan span : urls )
		{
			int start = spannableStringBuilder.getSpanStart( span );
			int end = spannableStringBuilder.getSpanEnd( span );
			int flags = spannableStringBuilder.getSpanFlags( span );
			// Each URLSpan is swapped for a ClickableSpan over the same range and with the same
			// flags, so a click reaches the listener instead of opening the URL.
			ClickableSpan clickable = new ClickableSpan()
				{
					@Override
					public void onClick( View widget )
					{
						listener.onClick( widget, span );
					}
				};

			spannableStringBuilder.setSpan( clickable, start, end, flags );
			// Removing the URLSpan keeps its default click action from also running.
			spannableStringBuilder.removeSpan( span );
		}

		textView.setText( spannableStringBuilder );
		// Without LinkMovementMethod the TextView would not send clicks to the spans.
		textView.setMovementMethod( LinkMovementMethod.getInstance() );
	}

	/**
	 * Worked example: root height 2000 and visible frame bottom 1200 give 800 px of keyboard; a
	 * negative difference is clamped to 0.
	 */
	public static int getSoftInputHeight( Activity activity )
	{
		Rect r = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame( r );
		int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
		int heightDifference = screenHeight - r.bottom;

		LOG.debug( String.format( ">>> softInputHeight: >>>%s<<<", heightDifference ) );
		return heightDifference > 0 ? heightDifference : 0;
	}

	public static void applyStatusBarColor( Activity activity, int color )
	{
		activity.getWindow().setStatusBarColor( color );
	}

	/**
	 * Lets the activity draw under a transparent status bar, with the cutout mode chosen by the
	 * orientation at the time of the call.
	 */
	public static void makeStatusBarTransparent( Activity activity )
	{
		int currentApiVersion = Build.VERSION.SDK_INT;
		Window window = activity.getWindow();
		window.setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR );
		// Cutout modes need API 28, which is the first level above O_MR1.
		if ( currentApiVersion > Build.VERSION_CODES.O_MR1 )
		{
			final WindowManager.LayoutParams params = window.getAttributes();
			// Portrait uses the short-edges cutout mode and landscape uses never; the mode is
			// fixed when this runs, so a later rotation needs another call.
			int mode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			CutoutHelper.setCutoutMode( params, mode );
			window.setAttributes( params );
		}

		// The layout flags are set before the colour change, so the content is laid out under the
		// status bar that turns transparent.
		setSystemUiFlags( window.getDecorView() );
		window.setStatusBarColor( Color.TRANSPARENT );
	}

	public static void setSystemUiFlags( View v )
	{
		v.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
	}

	/**
	 * Shows the popup while it cannot take focus, applies the layout system UI flags to its
	 * content view, and then makes it focusable; it ends focusable whatever its earlier setting
	 * was.
	 */
	public static void showPopupAtLocation( PopupWindow popupWindow, View anchor, int gravity, int x, int y )
	{
		// update() applies the focusable change to the popup before showAtLocation.
		popupWindow.setFocusable(false);
		popupWindow.update();
		popupWindow.showAtLocation( anchor, gravity, x, y );
		setSystemUiFlags( popupWindow.getContentView() );
		// The second update() pushes focusability to the popup that is now showing.
		popupWindow.setFocusable( true );
		popupWindow.update();
	}

	public static int getScreenWidth( Activity activity )
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );
		return displaymetrics.widthPixels;
	}

	/**
	 * Starts from the display metrics height and adds the forced status bar height only when
	 * ignoreStatusBar is set, isSamsungDevice is true, a display cutout exists and the decor view
	 * uses layout fullscreen.
	 */
	public static int getScreenHeightWithNavigation( Activity activity, boolean ignoreStatusBar )
	{
		int realHeight = getScreenHeight( activity );
		if ( ignoreStatusBar && isSamsungDevice() && getDisplayCutout( activity ) != null && ( ( activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ) )
		{
			// undo height deduction
			realHeight += measureStatusBarHeight( activity, true );
		}

		return realHeight;
	}

	public static int getScreenHeight( Activity activity )
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );
		return displaymetrics.heightPixels;
	}

	public static ContextThemeWrapper createThemedContext( Context context )
	{
		return createLightThemeWrapper( context );
	}

	public static ContextThemeWrapper createLightThemeWrapper( Context context )
	{
		// Wraps the context with the AppCompat light theme, so views built from it take that theme
		// whatever the activity's theme is.
		return new ContextThemeWrapper( context, androidx.appcompat.R.style.Theme_AppCompat_Light );
	}

	/**
	 * Autofill hints exist only from API 26, so older levels ignore the hint.
	 */
	public static void setAutofillHint( final EditText editText, final String hint )
	{
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 )
			editText.setAutofillHints( hint );
	}

	public static void setViewBackground( final View view, final Drawable drawable )
	{
		view.setBackground( drawable );
	}

	/**
	 * Vector drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size; any other
	 * drawable has to be a BitmapDrawable or the cast throws.
	 */
	public static Bitmap loadDrawableBitmap( Context context, int id )
	{
		Drawable drawable = ContextCompat.getDrawable( context, id );
		if ( drawable instanceof VectorDrawable )
		{
			Bitmap bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas( bitmap );
			// Setting bounds to the full canvas makes the vector fill the bitmap; without bounds
			// it would draw at an empty size.
			drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
			drawable.draw( canvas );
			return bitmap;
		}
		else
			return ( (BitmapDrawable) drawable ).getBitmap();
	}

	public static String getLinePackageName()
	{
		return "jp.naver.line.android";
	}

	/**
	 * Checks whether the package has a launchable activity.
	 */
	public static boolean isPackageInstalled( Context context, String packageName )
	{
		// getLaunchIntentForPackage returns null when the package has no launcher entry, so a
		// package without a launcher activity reports false here.
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage( packageName );
		return !( intent == null );
	}

	public static String getYoutubePackageName()
	{
		return "com.google.android.youtube";
	}

	public static boolean isYoutubeInstalled( Context context )
	{
		return isPackageInstalled( context, getYoutubePackageName() );
	}

	/**
	 * @return: jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity
	 */
	public static ComponentName getChatActivityComponent()
	{
		return new ComponentName( getLinePackageName(), "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity" );
	}

	/**
	 * Check if the SelectChatActivityLaunchActivity is missing from the associated package.
	 *
	 * @param	context	Context.
	 * @return	True if the activity can't be resolved, false otherwise.
	 */
	public static boolean isSelectChatActivityMissing( Context context )
	{
		// An explicit component intent is resolved against the package manager; null means no
		// installed package exposes that activity.
		Intent intent = new Intent();
		intent.setComponent( getChatActivityComponent() );
		return ( intent.resolveActivity( context.getPackageManager() ) == null );
	}


	public static String getLineMarketUrl()
	{
		return buildMarketUrl( getLinePackageName() );
	}

	public static String buildMarketUrl( String packageName )
	{
		return String.format( "market://details?id=%s", packageName );
	}


	public static int generateUniqueViewId()
	{
		return View.generateViewId();
	}


	/**
	 * Reads the attribute from the standard android namespace.
	 */
	public static String getXmlAttribute( Context context, AttributeSet attrs, String name )
	{
		return getAttributeString( context, "http://schemas.android.com/apk/res/android", attrs, name );
	}

	public static String getAttributeString( Context context, String namespace, AttributeSet attrs, String name )
	{
		// A resource reference such as @string/x gives its id; a literal value gives the default
		// 0.
		int resId = attrs.getAttributeResourceValue( namespace, name, 0 );
		// A literal is returned as written, a reference is resolved to its string, and an absent
		// attribute yields null.
		return resId == 0 ? attrs.getAttributeValue( namespace, name ) : context.getResources().getString( resId );
	}

	public static DisplayCutout getDisplayCutout( Activity activity )
	{
		// Returns null at API 29 and below, and also when the display reports no cutout.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? activity.getDisplay().getCutout() : null;
	}

	/**
	 * Adds v's left and top positions and those of each ancestor below root into offset, giving
	 * v's position relative to root; root must be v or one of its ancestors.
	 */
	public static void accumulateOffset( View root, View v, Point offset )
	{
		// Stops at root without adding root's own position.
		if ( v == root )
			return;

		// The values are added, not assigned, so offset has to start at (0, 0) for an absolute
		// result; for example v at (10, 20) inside a parent at (5, 5) directly under root gives
		// (15, 25).
		offset.x += v.getLeft();
		offset.y += v.getTop();

		accumulateOffset( root, (View) v.getParent(), offset );
	}

	/**
	 * Returns the most accurate last known location among the enabled providers.
	 */
	@SuppressWarnings( {"MissingPermission"} )
	public static Location getBestLastKnownLocation( Context context )
	{
		// The caller must hold a location permission, or getLastKnownLocation throws a
		// SecurityException; the annotation only silences the lint warning.
		LocationManager mLocationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		// Only enabled providers are asked, so a disabled provider's cached fix is ignored.
		List<String> providers = mLocationManager.getProviders( true );
		Location best = null;
		for ( String provider : providers )
		{
			// A provider with no cached fix returns null and is skipped.
			Location l = mLocationManager.getLastKnownLocation( provider );
			if ( l == null )
				continue;

			// A smaller accuracy value is a tighter radius in metres, so a fix at 10 m replaces
			// one at 50 m.
			if ( best == null || l.getAccuracy() < best.getAccuracy() )
			{
				best = l;
			}

			LOG.debug( String.format( ">>> getLastKnownLocation: >>>provider: %s, best.getAccuracy(): %s, l.getAccuracy(): %s, best: %s, l: %s<<<", provider, best.getAccuracy(), l.getAccuracy(), best, l ) );
		}

		// Returns null when no enabled provider has a cached location.
		return best;
	}
}
