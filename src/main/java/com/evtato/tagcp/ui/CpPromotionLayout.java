/*
 * Builds a promotion screen: a WebView fills the top and loads a locally stored HTML page for one
 * promotion product, with the player values passed as query parameters. Below it sits a bottom bar
 * with a checkbox and an X close button. The layout stays invisible until the page finishes
 * loading. Link navigations inside the page are intercepted and, depending on the product's type
 * letter, opened in another app, reloaded in place with player values appended, or first recorded
 * through the promotion manager. The close button and a back press with no page history both
 * report to the single listener given through setOnClickListener, which callers use together with
 * isChecked and getProduct.
 */
package com.evtato.tagcp.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.tagcp.common.BUILDS;
import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.LOG;
import com.evtato.tagcp.data.CpPromotionManager;
import com.evtato.tagcp.data.CpPromotionProduct;
import com.evtato.tagcp.resource.CpTextManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class CpPromotionLayout extends LinearLayout 
{
	private Context 					_context 	= null;
	private CpPromotionProduct			_product	= null;
	private View.OnClickListener 	_listener 	= null;
	private WebView						_webView 	= null;
	private CheckBox 					_checkBox 	= null;
	
	/**
	 * Player values are kept raw so the link handler can encode them again with Uri.encode;
	 * initView receives the same values and form-encodes its own copies.
	 */
	private String						_contentId		= "";
	private String						_userId			= "";
	private String						_serverId		= "";
	private String						_characterId	= "";
	private String						_characterLevel	= "";
	private String						_vipLevel		= "";
	
	/**
	 * Stores every argument before initView runs, because both initView and the later link
	 * handling read these fields. All string values must be non-null, since URLEncoder.encode
	 * throws NullPointerException on null.
	 */
	public CpPromotionLayout(Context context, CpPromotionProduct product, String contentId, String userId, 
			String serverId, String characterId, String characterLv, String vipLevel) 
	{
		super(context);
		_context 	= context;
		_product 	= product;
		_contentId		= contentId;
		_userId			= userId;
		_serverId		= serverId;
		_characterId	= characterId;
		_characterLevel	= characterLv;
		_vipLevel		= vipLevel;
		LOG.debug("++ param : " + _contentId );
		initView(_contentId, _userId, _serverId, _characterId, _characterLevel, _vipLevel);
	}
	
	
	private void initView(String contentId, String userId, String serverId, String characterId, String characterLv, String vipLevel)
	{
		LOG.debug( "++ promotionlayout init" );
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lParams);
		this.setOrientation(LinearLayout.VERTICAL);
		// Hidden until onPageFinished makes it visible, so a half-loaded page is not shown.
		this.setVisibility( View.INVISIBLE );
		
		float density = _context.getResources().getDisplayMetrics().density;
		
		{
			RelativeLayout bg = new RelativeLayout( _context );
			
			// Weight 1 lets this area take all the height left over after the wrap-content bottom
			// bar.
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			bg.setLayoutParams( tParams );
			bg.setBackgroundColor( Color.TRANSPARENT );
			this.addView( bg );
			
			_webView = new WebView( _context );
			LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lParams1.setMargins(0,0, 0, 0);
			
			_webView.setLayoutParams( lParams1 );
			_webView.setScrollbarFadingEnabled( true );
			
			// Both clients are inner classes so they can read the product and player fields of
			// this layout.
			_webView.setWebViewClient( new adWebViewClient() );
			_webView.setWebChromeClient( new adWebChromeClient() );
			_webView.setVerticalScrollBarEnabled( true );
			WebSettings set = _webView.getSettings();
			set.setJavaScriptEnabled( true );
			set.setUseWideViewPort( true );
			setAllowFileAccessFromFileURLs(set);
			
			bg.addView( _webView );
			
			
			// Adds a label in the top-left corner over the WebView only when the development-mode
			// feature flag is on.
			if ( FEATURES.SUPPORT_DEVLOPMODE )
			{
				TextView  dtextView = new TextView( _context );
				dtextView.setText("Staging Server");
				dtextView.setTextColor( Color.WHITE );
				dtextView.setTextSize(16);
				dtextView.setTypeface(null, Typeface.BOLD);
				bg.addView( dtextView );
				
				
				RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				dtextView.setLayoutParams( tvParams );
			}
			
			// The version label is added after the WebView, so it draws on top of it in the
			// top-right corner.
			TextView textView = new TextView( _context );
			textView.setText( BUILDS.VERSION );
			textView.setTextColor( Color.WHITE );
			textView.setTextSize(8);
			textView.setTypeface(null, Typeface.BOLD);
			bg.addView( textView );
			
			
			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			textView.setLayoutParams( tvParams );
		}
		
		String fileName = "file://" + _context.getFilesDir() + File.separator 
				+ _product.getPromotionId()+".html";
		
		String encServerId = null;
		String encCharacterId = null;
		String encCharLv = null;
		String encVipLevel = null;
		try
		{
			// Query values are form-encoded, so a space becomes '+' and "a b" arrives as cid=a+b.
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run.
			contentId = URLEncoder.encode(contentId, "UTF-8");
			userId = URLEncoder.encode(userId, "UTF-8");
			encServerId = URLEncoder.encode(serverId, "UTF-8");
			encCharacterId = URLEncoder.encode(characterId, "UTF-8");
			encCharLv = URLEncoder.encode(characterLv, "UTF-8");
			encVipLevel = URLEncoder.encode(vipLevel, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// Every value passes through URLEncoder.
		String url = fileName + "?cid="+contentId+"&uid="+userId+"&serverID="+encServerId+"&charID="+encCharacterId+"&charLv="+encCharLv+"&vipLv="+encVipLevel;
		
		if ( FEATURES.SUPPORT_DEVLOPMODE )
		{
			LOG.debug("++ url : " + url);
		}
		
		_webView.loadUrl( url );

		// Bottom bar holding the divider, the checkbox and the close button; it takes only its
		// content's height.
		FrameLayout rbg = new FrameLayout( _context );
		FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rParams.gravity = Gravity.BOTTOM;
		rbg.setLayoutParams(rParams);
		rbg.setBackgroundColor( Color.WHITE );
		this.addView( rbg );
		
		{
			{
				// One-pixel grey divider; with no gravity set, it sits at the top edge of the bar.
				View lineView = new View( _context );
				FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				lineView.setLayoutParams(vParams);
				lineView.setBackgroundColor( Color.rgb( 198, 198, 198 ));
				rbg.addView( lineView );
			}	
			
			_checkBox = new CheckBox( _context );
			_checkBox.setTextColor( Color.BLACK );
			
			// 8 dp in pixels: at density 2.0 this is 16 px, used as the checkbox's left margin.
			int default_padding = (int) (8 * density);
			
			FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			cParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			cParams.setMargins(default_padding, 0, 0, 0);
			_checkBox.setLayoutParams(cParams);
			_checkBox.setText( CpTextManager.getText(_context, CpTextManager.TEXT_TODAY_NOT_SHOW) );
			rbg.addView( _checkBox );
			
			Button button = new Button(_context, null, android.R.attr.buttonStyleSmall );

			// At density 2.0 these are 60, 30 and 8 px; the larger left padding widens the
			// button's tap area to the left of the X.
			int btn_left = (int) (30 * density);
			int btn_right = (int) (15 * density);
			int btn_bottom = (int) (4 * density);
			
			button.setPadding(btn_left, 0, btn_right, btn_bottom  );
			FrameLayout.LayoutParams bParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			bParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			button.setLayoutParams(bParams);
			button.setBackgroundColor( Color.TRANSPARENT );
			button.setTextSize(30);
			button.setText( "X" );
			rbg.addView( button );
			
			
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// _listener must be set before the button is tapped, as it is called without a
					// null check; the layout itself is passed as the view.
					_listener.onClick( CpPromotionLayout.this );
				}
			});
			
			
			// States are matched in order, so the pressed entry must come first: the empty set
			// matches every state and would otherwise always win. The result is pink while pressed
			// and black otherwise.
			ColorStateList colorState = new ColorStateList(new int[][]
					{ 
						new int[]{android.R.attr.state_pressed }, // pressed
						new int[]{}, // default
					},
					new int[] 
							{
								Color.rgb( 255, 128, 192),
								Color.BLACK,
							}
					);
			button.setTextColor( colorState ); 
		}
	}

	/**
	 * Does not call super, so the layout itself gets no click handling; the listener is kept only
	 * for the close button and onBackPressed.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * Reads the bottom-bar checkbox, whose caption comes from CpTextManager's TEXT_TODAY_NOT_SHOW
	 * entry.
	 */
	public boolean isChecked()
	{
		return _checkBox.isChecked();
	}
	
	public CpPromotionProduct getProduct()
	{
		return _product;
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAllowFileAccessFromFileURLs(WebSettings set)
    {
        set.setAllowFileAccessFromFileURLs(false);
        set.setAllowUniversalAccessFromFileURLs(false);
    }

	/**
	 * Steps back through the WebView's history first. Only when there is none does it close,
	 * through the same listener call as the X button, so the listener cannot tell the two apart.
	 */
	public void onBackPressed()
	{
		if ( _webView.canGoBack() ) 
		{
            _webView.goBack();
        }
		else
		{
			_listener.onClick( CpPromotionLayout.this );
		}
	}
	
	class adWebViewClient extends WebViewClient 
	{
		/**
		 * Returning true on every path stops the WebView from navigating by itself; the only
		 * in-place load is the explicit loadUrl in the "I" branch.
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) 
		{	
			LOG.debug( ">> shouldOverrideUrlLoading" );
			LOG.debug( "++ url : " + url );
			
			LOG.debug( "++ _product.getType() : " + _product.getType() );
			
			// Player values are encoded and added to url's query, or start one. Only the "I" and
			// "O" branches use this string.
			String eventUrl = url;
			eventUrl += (url != null && url.contains("?") ? "&UID=" : "?UID=") + Uri.encode(_userId);
			eventUrl += "&SERVER_ID=" + Uri.encode(_serverId);
			eventUrl += "&CHAR_ID=" + Uri.encode(_characterId);
			eventUrl += "&CHAR_LV=" + Uri.encode(_characterLevel);
			eventUrl += "&VIP_LV=" + Uri.encode(_vipLevel);
			
			// A null or empty url skips every branch yet still returns true, so nothing is loaded.
			if ( url != null && !url.equals( "" ) ) 
			{
				// Type letters are matched in either case. getType must not return null, since
				// equals is called on its result.
				if ( _product.getType().equals( "P" ) || _product.getType().equals( "p" ) ) 
				{
					// Marks the product and saves the promotion state before handing the link to
					// an external activity.
					_product.setTryMarketting("true");
	                CpPromotionManager.getInstance().savePromotionInfo(_context);
	                Uri uri = Uri.parse(url);
	                Intent i = new Intent( Intent.ACTION_VIEW, uri );
	                _context.startActivity( i );
	            }
	            else if ( _product.getType().equals( "I" ) || _product.getType().equals( "i" ) ) 
	            {	
	                _webView.loadUrl( eventUrl );
	            }
	            else if ( _product.getType().equals( "O" ) || _product.getType().equals( "o" ) ) 
	            {
	                Uri uri = Uri.parse(eventUrl);
	                Intent i = new Intent( Intent.ACTION_VIEW, uri );
	                _context.startActivity( i );
	            } 
	            else 
	            {
	                // Any other type letter opens the original url without player values.
	                Uri uri = Uri.parse(url);
	                Intent i = new Intent( Intent.ACTION_VIEW, uri );
	                _context.startActivity( i );
	            }
			}
			
			return true;
		}

		@Override
		public void onPageFinished( WebView view, String url ) 
		{
			super.onPageFinished( view, url );
			// Reveals the layout that initView left invisible once the page has loaded.
			CpPromotionLayout.this.setVisibility( View.VISIBLE );
		}

		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) 
		{
			LOG.debug( ">> onReceivedError" );
			LOG.debug( "++ errorCode = " + errorCode);
			LOG.debug( "++ description = " + description );
			LOG.debug( "++ failingUrl = " + failingUrl );
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	class adWebChromeClient extends WebChromeClient 
	{
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) 
		{
			// Logged only; the default handling decides the dialog.
			LOG.debug(">> onJsConfirm");
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onProgressChanged( WebView view, int newProgress ) 
		{
			// Defers to the default handling; no progress is shown.
			super.onProgressChanged( view, newProgress );
		}
	}

}
