/*
 * Wraps a WebView that shows a banner page and talks to its script through a fixed set of page
 * functions. The host calls attachBanner to place the view, then setup to install the script
 * bridge, setPrices to store the price strings, and onLoad once the page is ready. onLoad pushes
 * the language, both prices and a final after-load call into the page, in that order. The nested
 * bridge object forwards page clicks to a click listener on the main thread and page load notices
 * to an IOnFinish callback.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.zenvevik.android.utils.Logger;

/**
 * This class wraps web view with common solitaire customization
 */
public class CustomWebView extends WebView {

   /**
    * Languages the page can be switched to; any other locale falls back to "en".
    */
   private static final String[] suportedLanguages = new String[]{"en", "es", "fr", "it", "de"};
   private String localizedPriceOld;
   private String localizedPrice;


   /**
    * Object exposed to page script; it holds the click listener and an optional load callback set
    * through registerOnLoad.
    */
   static class JsCallback {
      private IOnFinish mLoadCallback;
      private View.OnClickListener mClickListener;

      private JsCallback(View.OnClickListener l) {
         this.mClickListener = l;
      }

      public JsCallback registerOnLoad(IOnFinish l) {
         this.mLoadCallback = l;
         return this;
      }


      /**
       * Bridge methods run on a WebView background thread, so the click is posted to the main
       * looper before the listener runs; the listener gets a null view, and false is always
       * returned to the script.
       */
      @JavascriptInterface
      public boolean onClick()  {
         Logger.d("JsCallback.onClick");
         final View.OnClickListener l = mClickListener;
         if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
               @Override
               public void run() {
                  l.onClick(null);
               }
            });
         }

         return false;
      }

      /**
       * Runs the load callback directly on the bridge thread, not the main thread; nothing happens
       * if no callback was registered.
       */
      @JavascriptInterface
      public void onLoad() {
         Logger.d("JsCallback.onLoad");
         if (mLoadCallback != null) {
            mLoadCallback.onSuccess();
         }
      }

      public static JsCallback getCallbackObj(final View.OnClickListener l) {
         return new JsCallback(l);
      }
   }

   public interface IOnFinish {
      void onSuccess();
   }

   public CustomWebView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   public CustomWebView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CustomWebView(final Context context) {
      super(context);
      init();
   }

   /**
    * Clears every existing child of the layout, then adds a new view that fills it; returns null
    * when given no layout.
    */
   public static CustomWebView attachBanner(final RelativeLayout rl) {
      if (rl == null){
         return null;
      }
      rl.removeAllViews();
      final CustomWebView wv = new CustomWebView(rl.getContext());
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT);
      wv.setLayoutParams(lp);


      rl.addView(wv);
      return wv;
   }

   /**
    * Turns on JavaScript before the bridge is added, so the page can reach it under the name
    * idName.
    */
   public void addJsCallback(final View.OnClickListener clickListener, final IOnFinish loadListener, final String idName) {
      getSettings().setJavaScriptEnabled(true);
      this.addJavascriptInterface(JsCallback.getCallbackObj(clickListener).registerOnLoad(loadListener), idName);
   }

   /**
    * The touch listener consumes only ACTION_MOVE events, so dragging never scrolls the banner
    * while taps still pass through; the bridge is exposed to the page as "callback".
    */
   public void setup(final View.OnClickListener clickListener, final IOnFinish loadListener, final boolean removeBackground) {
      setWebChromeClient(new WebChromeClient());
      setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            return event.getAction() == MotionEvent.ACTION_MOVE;
         }
      });

      addJsCallback(clickListener, loadListener, "callback");
      getSettings().setAllowFileAccess(true);
      setHorizontalScrollBarEnabled(false);
      setVerticalScrollBarEnabled(false);
      setOverScrollMode(View.OVER_SCROLL_NEVER);
      if (removeBackground) {
         setBackgroundColor(Color.TRANSPARENT);
      }
   }

   /**
    * Null prices become empty strings, which keeps escapeJs from failing later.
    */
   public void setPrices(final String localizedPrice, final String localizedPriceOld) {
      this.localizedPrice = localizedPrice == null? "" : localizedPrice;
      this.localizedPriceOld = localizedPriceOld == null? "" : localizedPriceOld;
   }


   /**
    * setPrices must have run before this, because the price fields are escaped without a null
    * check.
    */
   public void onLoad() {
      this.post(new Runnable() {
         @Override
         public void run() {
            Logger.d("onLoad");
            setLanguage();
            setPrices();
            callAfterLoad();
         }
      });
   }

   /**
    * Matches by prefix, for example a locale language of "fr" gives "fr" and "ja" gives "en".
    */
   private String getLanguage() {
      String lang = this.getResources().getConfiguration().locale.getLanguage();
      if (lang == null) {
         return "en";
      }
      for (int i = 0; i < suportedLanguages.length; ++i) {
         if (lang.startsWith(suportedLanguages[i])) {
            return suportedLanguages[i];
         }
      }
      return "en";
   }

   private void setLanguage() {
      Logger.d(" " + getLanguage());
      this.loadUrl("javascript:navigation.changeLanguage('" + getLanguage() + "')");
   }

   private void setPrices() {
      Logger.d(" " + localizedPrice + " " + localizedPriceOld);
      this.loadUrl("javascript:navigation.setPrice('" + escapeJs(localizedPrice) + "')");
      this.loadUrl("javascript:navigation.setPriceOld('" + escapeJs(localizedPriceOld) + "')");
   }

   // escapes a value for use inside a single-quoted JavaScript string literal
   private static String escapeJs(final String value) {
      // Backslashes are doubled first so the backslashes added before quotes are not doubled
      // again, for example it's becomes it\'s.
      return value.replace("\\", "\\\\").replace("'", "\\'");
   }


   private void callAfterLoad() {
      this.loadUrl("javascript:navigation.afterLoad()");
   }

   public void init() {
      //stub
   }
}
