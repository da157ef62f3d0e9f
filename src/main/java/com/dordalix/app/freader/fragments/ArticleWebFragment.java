/*
 * Shows one feed article inside a WebView. onCreateView wires the views, database handles and web
 * clients, then starts an ArticleTextFetchRunnable on its own thread for the article URL from the
 * arguments. buildArticleHtml turns fetched items into a styled page whose images and iframes load
 * lazily. FreaderWebViewClient and FreaderChromeClient are handed this fragment as host, and the
 * WebViewHost getters give back the progress bars, offline views and back-step counter, while
 * setViewVisible and hideViewWithAnimation slide content in or out using the shared animating,
 * hiding and pendingViews state. The shown, foreground, suspended and resumePending flags decide
 * whether onResume really resumes the WebView and ad.
 */
package com.dordalix.app.freader.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordalix.app.freader.R;
import com.dordalix.app.freader.activities.FreaderDownloadListener;
import com.dordalix.app.freader.activities.FreaderTopic;
import com.dordalix.app.freader.helper.AppSettings;
import com.dordalix.app.freader.helper.Article;
import com.dordalix.app.freader.helper.FontSpan;
import com.dordalix.app.freader.helper.FreaderDatabaseHelper;
import com.dordalix.app.freader.util.FreaderChromeClient;
import com.dordalix.app.freader.util.FreaderWebView;
import com.dordalix.app.freader.util.FreaderWebViewClient;
import com.dordalix.app.freader.util.ScrollListener;
import com.dordalix.app.freader.util.WebViewHost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;

public class ArticleWebFragment extends Fragment implements ScrollListener, WebViewHost {
	private static final String TAG = ArticleWebFragment.class.toString();

	String baseUrl = "http://ftr.fivefilters.org/makefulltextfeed.php?url=";
	/**
	 * Looked up in the shared cache when the fragment is constructed; onCreateView applies it to
	 * the offline and progress texts only when AppSettings.useAppFont is set.
	 */
	private Typeface typeface = FontSpan.typefaceCache.get(AppSettings.fontRegular);
	private Typeface boldTypeface = FontSpan.typefaceCache.get(AppSettings.fontBold);
	private FreaderChromeClient chromeClient;
	private AdRequest adRequest;
	boolean shown = false;
	/**
	 * resumePending stays true until an onResume passes its check; onCreateView and onDestroy set
	 * it again, so a newly created view is always resumed once.
	 */
	private boolean foreground = false, suspended = false, resumePending = true;
	
	private AdView adView;
	FreaderWebView webView;
	private View customView;
	/**
	 * Containers whose show animation was deferred, mapped to the pageFinished flag they were
	 * shown with; setPendingViews and setViewVisible both replace the whole map.
	 */
	HashMap<View, Boolean> pendingViews;
	ProgressBar progressBar;
	TextView progressText;
	
	ProgressBar horizontalProgressBar;;
	private Thread loaderThread;
	ImageView noNetworkImage;
	private TextView noNetworkText;
	/**
	 * animating is set when a show animation starts and blocks further setViewVisible calls;
	 * hiding is set when a hide animation starts; markingRead is cleared on every markArticleRead
	 * call.
	 */
	boolean hiding, animating, markingRead = false;
	FreaderWebViewClient webClient;
	
	String articleTitle, articleUrl;
	
	SQLiteDatabase writableDb;
	private SQLiteDatabase readableDb;
	private FreaderDatabaseHelper dbHelper;
	/**
	 * Counter that the web client writes through setBackSteps and reads through getBackSteps;
	 * resetBackSteps puts it back to zero.
	 */
	private int backSteps;
	
	public ArticleWebFragment() {
		
	}
	
	/**
	 * onCreateView reads articleURL, and markArticleRead reads category_number with a default of
	 * 1, so a fragment created without these arguments gets those fallbacks.
	 */
	public static ArticleWebFragment newInstance(String articleURL, String feedURL, int pageNumber) {
		ArticleWebFragment fragment = new ArticleWebFragment();
        Bundle args = new Bundle();
        args.putString("articleURL", articleURL);
        args.putString("feedURL", feedURL);
        args.putInt("category_number", pageNumber);
        
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Only the first item is used, so an empty list throws IndexOutOfBoundsException at
	 * items.get(0). Font size is 16 px at medium density or lower and 14 px otherwise, e.g.
	 * densityDpi 160 gives 16 and 320 gives 14; with no activity attached it is 14 and the
	 * disclaimer is empty. The bottom margin of the original-link box is 54 px while ads are
	 * enabled and 4 px otherwise. lazifyImages reads readableDb and articleUrl, so this must run
	 * after onCreateView has set them.
	 */
	String buildArticleHtml(List<Article> items, String link) {
		int fontSize = getActivity() != null && getActivity().getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM ? 16
				: 14;
		String disclaimer = getActivity() != null
				? getActivity().getResources().getString(R.string.extracted_content_disclaimer) : "";
		int linkMargin = AppSettings.showAds ? 54 : 4;
		// The head and body are built first and then pass through InteractiveFragment.cleanPage,
		// lazifyImages and lazifyFrames in that order; the inline script looks for elements with
		// class lazyload and a data-src attribute, which is what lazifyFrames writes.
		return lazifyFrames(lazifyImages(InteractiveFragment.cleanPage(new StringBuilder("<head>\n<meta name=\"viewport\" content=\"width=device-width\", \"target-densitydpi=device-dpi\">\n<meta charset=\"UTF-8\">\n")
				.append(!AppSettings.disableWebFonts
				? "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://fonts.googleapis.com/css?family=Lato\">\n"
				: "\n").append(InteractiveFragment.lazyLoadScript()).append("\n")
				.append("<script>!function(a,b){var c=b(a,a.document);a.lazySizes=c,\"object\"==typeof module&&module.exports&&(module.exports=c)}(window,function(a,b){\"use strict\";if(b.getElementsByClassName){var c,d=b.documentElement,e=a.Date,f=a.HTMLPictureElement,g=\"addEventListener\",h=\"getAttribute\",i=a[g],j=a.setTimeout,k=a.requestAnimationFrame||j,l=a.requestIdleCallback,m=/^picture$/i,n=[\"load\",\"error\",\"lazyincluded\",\"_lazyloaded\"],o={},p=Array.prototype.forEach,q=function(a,b){return o[b]||(o[b]=new RegExp(\"(\\\\s|^)\"+b+\"(\\\\s|$)\")),o[b].test(a[h](\"class\")||\"\")&&o[b]},r=function(a,b){q(a,b)||a.setAttribute(\"class\",(a[h](\"class\")||\"\").trim()+\" \"+b)},s=function(a,b){var c;(c=q(a,b))&&a.setAttribute(\"class\",(a[h](\"class\")||\"\").replace(c,\" \"))},t=function(a,b,c){var d=c?g:\"removeEventListener\";c&&t(a,b),n.forEach(function(c){a[d](c,b)})},u=function(a,c,d,e,f){var g=b.createEvent(\"CustomEvent\");return g.initCustomEvent(c,!e,!f,d||{}),a.dispatchEvent(g),g},v=function(b,d){var e;!f&&(e=a.picturefill||c.pf)?e({reevaluate:!0,elements:[b]}):d&&d.src&&(b.src=d.src)},w=function(a,b){return(getComputedStyle(a,null)||{})[b]},x=function(a,b,d){for(d=d||a.offsetWidth;d<c.minSize&&b&&!a._lazysizesWidth;)d=b.offsetWidth,b=b.parentNode;return d},y=function(){var a,c,d=[],e=function(){var b;for(a=!0,c=!1;d.length;)b=d.shift(),b[0].apply(b[1],b[2]);a=!1};return function(f){a?f.apply(this,arguments):(d.push([f,this,arguments]),c||(c=!0,(b.hidden?j:k)(e)))}}(),z=function(a,b){return b?function(){y(a)}:function(){var b=this,c=arguments;y(function(){a.apply(b,c)})}},A=function(a){var b,c=0,d=125,f=999,g=f,h=function(){b=!1,c=e.now(),a()},i=l?function(){l(h,{timeout:g}),g!==f&&(g=f)}:z(function(){j(h)},!0);return function(a){var f;(a=a===!0)&&(g=66),b||(b=!0,f=d-(e.now()-c),0>f&&(f=0),a||9>f&&l?i():j(i,f))}},B=function(a){var b,c,d=99,f=function(){b=null,a()},g=function(){var a=e.now()-c;d>a?j(g,d-a):(l||f)(f)};return function(){c=e.now(),b||(b=j(g,d))}},C=function(){var f,k,l,n,o,x,C,E,F,G,H,I,J,K,L,M=/^img$/i,N=/^iframe$/i,O=\"onscroll\"in a&&!/glebot/.test(navigator.userAgent),P=0,Q=0,R=0,S=0,T=function(a){R--,a&&a.target&&t(a.target,T),(!a||0>R||!a.target)&&(R=0)},U=function(a,c){var e,f=a,g=\"hidden\"==w(b.body,\"visibility\")||\"hidden\"!=w(a,\"visibility\");for(F-=c,I+=c,G-=c,H+=c;g&&(f=f.offsetParent)&&f!=b.body&&f!=d;)g=(w(f,\"opacity\")||1)>0,g&&\"visible\"!=w(f,\"overflow\")&&(e=f.getBoundingClientRect(),g=H>e.left&&G<e.right&&I>e.top-1&&F<e.bottom+1);return g},V=function(){var a,b,e,g,i,j,m,n,p;if((o=c.loadMode)&&8>R&&(a=f.length)){b=0,S++,null==K&&(\"expand\"in c||(c.expand=d.clientHeight>500?500:400),J=c.expand,K=J*c.expFactor),K>Q&&1>R&&S>3&&o>2?(Q=K,S=0):Q=o>1&&S>2&&6>R?J:P;for(;a>b;b++)if(f[b]&&!f[b]._lazyRace)if(O)if((n=f[b][h](\"data-expand\"))&&(j=1*n)||(j=Q),p!==j&&(C=innerWidth+j*L,E=innerHeight+j,m=-1*j,p=j),e=f[b].getBoundingClientRect(),(I=e.bottom)>=m&&(F=e.top)<=E&&(H=e.right)>=m*L&&(G=e.left)<=C&&(I||H||G||F)&&(l&&3>R&&!n&&(3>o||4>S)||U(f[b],j))){if(ba(f[b]),i=!0,R>9)break}else!i&&l&&!g&&4>R&&4>S&&o>2&&(k[0]||c.preloadAfterLoad)&&(k[0]||!n&&(I||H||G||F||\"auto\"!=f[b][h](c.sizesAttr)))&&(g=k[0]||f[b]);else ba(f[b]);g&&!i&&ba(g)}},W=A(V),X=function(a){r(a.target,c.loadedClass),s(a.target,c.loadingClass),t(a.target,Z)},Y=z(X),Z=function(a){Y({target:a.target})},$=function(a,b){try{a.contentWindow.location.replace(b)}catch(c){a.src=b}},_=function(a){var b,d,e=a[h](c.srcsetAttr);(b=c.customMedia[a[h](\"data-media\")||a[h](\"media\")])&&a.setAttribute(\"media\",b),e&&a.setAttribute(\"srcset\",e),b&&(d=a.parentNode,d.insertBefore(a.cloneNode(),a),d.removeChild(a))},aa=z(function(a,b,d,e,f){var g,i,k,l,o,q;(o=u(a,\"lazybeforeunveil\",b)).defaultPrevented||(e&&(d?r(a,c.autosizesClass):a.setAttribute(\"sizes\",e)),i=a[h](c.srcsetAttr),g=a[h](c.srcAttr),f&&(k=a.parentNode,l=k&&m.test(k.nodeName||\"\")),q=b.firesLoad||\"src\"in a&&(i||g||l),o={target:a},q&&(t(a,T,!0),clearTimeout(n),n=j(T,2500),r(a,c.loadingClass),t(a,Z,!0)),l&&p.call(k.getElementsByTagName(\"source\"),_),i?a.setAttribute(\"srcset\",i):g&&!l&&(N.test(a.nodeName)?$(a,g):a.src=g),(i||l)&&v(a,{src:g})),y(function(){a._lazyRace&&delete a._lazyRace,s(a,c.lazyClass),(!q||a.complete)&&(q?T(o):R--,X(o))})}),ba=function(a){var b,d=M.test(a.nodeName),e=d&&(a[h](c.sizesAttr)||a[h](\"sizes\")),f=\"auto\"==e;(!f&&l||!d||!a.src&&!a.srcset||a.complete||q(a,c.errorClass))&&(b=u(a,\"lazyunveilread\").detail,f&&D.updateElem(a,!0,a.offsetWidth),a._lazyRace=!0,R++,aa(a,b,f,e,d))},ca=function(){if(!l){if(e.now()-x<999)return void j(ca,999);var a=B(function(){c.loadMode=3,W()});l=!0,c.loadMode=3,W(),i(\"scroll\",function(){3==c.loadMode&&(c.loadMode=2),a()},!0)}};return{_:function(){x=e.now(),f=b.getElementsByClassName(c.lazyClass),k=b.getElementsByClassName(c.lazyClass+\" \"+c.preloadClass),L=c.hFac,i(\"scroll\",W,!0),i(\"resize\",W,!0),a.MutationObserver?new MutationObserver(W).observe(d,{childList:!0,subtree:!0,attributes:!0}):(d[g](\"DOMNodeInserted\",W,!0),d[g](\"DOMAttrModified\",W,!0),setInterval(W,999)),i(\"hashchange\",W,!0),[\"focus\",\"mouseover\",\"click\",\"load\",\"transitionend\",\"animationend\",\"webkitAnimationEnd\"].forEach(function(a){b[g](a,W,!0)}),/d$|^c/.test(b.readyState)?ca():(i(\"load\",ca),b[g](\"DOMContentLoaded\",W),j(ca,2e4)),W(f.length>0)},checkElems:W,unveil:ba}}(),D=function(){var a,d=z(function(a,b,c,d){var e,f,g;if(a._lazysizesWidth=d,d+=\"px\",a.setAttribute(\"sizes\",d),m.test(b.nodeName||\"\"))for(e=b.getElementsByTagName(\"source\"),f=0,g=e.length;g>f;f++)e[f].setAttribute(\"sizes\",d);c.detail.dataAttr||v(a,c.detail)}),e=function(a,b,c){var e,f=a.parentNode;f&&(c=x(a,f,c),e=u(a,\"lazybeforesizes\",{width:c,dataAttr:!!b}),e.defaultPrevented||(c=e.detail.width,c&&c!==a._lazysizesWidth&&d(a,f,e,c)))},f=function(){var b,c=a.length;if(c)for(b=0;c>b;b++)e(a[b])},g=B(f);return{_:function(){a=b.getElementsByClassName(c.autosizesClass),i(\"resize\",g)},checkElems:g,updateElem:e}}(),E=function(){E.i||(E.i=!0,D._(),C._())};return function(){var b,d={lazyClass:\"lazyload\",loadedClass:\"lazyloaded\",loadingClass:\"lazyloading\",preloadClass:\"lazypreload\",errorClass:\"lazyerror\",autosizesClass:\"lazyautosizes\",srcAttr:\"data-src\",srcsetAttr:\"data-srcset\",sizesAttr:\"data-sizes\",minSize:40,customMedia:{},init:!0,expFactor:1.5,hFac:.8,loadMode:2};c=a.lazySizesConfig||a.lazysizesConfig||{};for(b in d)b in c||(c[b]=d[b]);a.lazySizesConfig=c,j(function(){c.init&&E()})}(),{cfg:c,autoSizer:D,loader:C,init:E,uP:v,aC:r,rC:s,hC:q,fire:u,gW:x,rAF:y}}})</script>")
				.append("\n<style> html{ color: #333333; font: 100%/1.5 Lato, Open Sans, Avenir, Helvetica Neue, Helvetica, Arial, sans-serif; -webkit-font-smoothing: antialiased; -webkit-text-size-adjust: 100%; -ms-text-size-adjust: 100%; }</style>\n")
				.append("<style> *{ font-size: ").append(fontSize)
				.append("px !important;}</style>\n<style> .originalLink{ font-size: 10px !important; padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px; margin-bottom:")
				.append(linkMargin)
				.append("px}</style>\n<style> .originalLinkP{ font-size: 10px !important; margin: 0px; background-color: white;}</style>\n")
				.append("<style> .originalLinkU{ font-size: 10px !important;}</style>\n<style> img{ width: auto; height: auto; max-width: 100%;}</style>\n")
				.append("<style> iFrame{ width: auto; height: auto; max-width: 100%;}</style>\n<style> a{ width: 100%; text-decoration: none;}</style>\n")
				.append("<style> p{ width: auto !important; word-wrap: break-word !important;}</style>\n<style> table\t{ table-layout:fixed !important; width:90% !important; }</style>\n")
				.append("<style> .extractedContentT{padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px;  margin-bottom: 6px; margin-top:0")
				.append("px}</style>\n<style> .extractedContentD{padding: 5px 5px; background-color: white; box-shadow: 3px 3px 3px #888888; border-radius: 2px;  margin-bottom: 6px}</style>\n")
				.append("</head>\n<body bgcolor=\"#CCCCCC\" style=\"margin-top: 3px; margin-bottom: 6px\">\n")
				.append("<b><a href=").append(link)
				.append(" style=\"color:black\"><div class=\"extractedContentT\" align=\"justify\">")
				.append(items.get(0).getTitle())
				.append("</div></a></b><div class=\"extractedContentD\">")
				.append(items.get(0).getDescription()).append("</div><hr>\n")
				.append("<b><div class=\"originalLink\" align=\"justify\"><a href=").append(link)
				.append(" style=\"color:#333\"><p class=\"originalLinkP\">").append(disclaimer).append("</p></a></div></b>")
				.toString())));
	}
	
	// Replaces image sources with a loading placeholder and keeps the real source in data-echo;
	// falls back to the stored article image when the content has no usable image.
	private String lazifyImages(String in) {
		// Each pass takes the first remaining "<img " tag and renames it "<img_modified", so the
		// contains check fails once every tag has been handled; the names are restored at the end.
		// Example: <img src="a.jpg" alt="x"> becomes <img_modified src="(placeholder)"
		// data-echo="a.jpg" alt="x">.
		String link = null;
		int image = 0;
		while (in.contains("<img ")) {
			String raw = in.substring(in.indexOf("<img "));
			String imageCopy = raw.substring(0, raw.indexOf(">") + 1);
			// Adding 6 skips the six characters of ' src="'. If the tag has no " src=", indexOf
			// gives -1 and the cut starts at index 5 of the tag; the src replacements then match
			// nothing, but the tag is still renamed, so the loop keeps moving.
			String tempImageCopy = imageCopy.substring(imageCopy.indexOf(" src=") + 6);
			int offset = tempImageCopy.indexOf("\"");
			
			if (offset == -1) {
				// With no quote at all the source stays as it is and the image loads directly.
				offset = Math.max(tempImageCopy.indexOf("'"), 0);
			}
			
			// For ' src="a.jpg" alt="x"', the text after the skip is a.jpg" alt="x", the first
			// quote is at offset 5, and the cut gives a.jpg. A single-quoted value with no double
			// quote later in the tag is cut at its closing single quote.
			tempImageCopy = tempImageCopy.substring(0, offset);
			String placeholder = "src=\"data:image/gif;base64,R0lGODlhEAAQAPIAAP///wAAAMLCwkJCQgAAAGJiYoKCgpKSkiH/C05FVFNDQVBFMi4wAwEAAAAh/hpDcmVhdGVkIHdpdGggYWpheGxvYWQuaW5mbwAh+QQJCgAAACwAAAAAEAAQAAADMwi63P4wyklrE2MIOggZnAdOmGYJRbExwroUmcG2LmDEwnHQLVsYOd2mBzkYDAdKa+dIAAAh+QQJCgAAACwAAAAAEAAQAAADNAi63P5OjCEgG4QMu7DmikRxQlFUYDEZIGBMRVsaqHwctXXf7WEYB4Ag1xjihkMZsiUkKhIAIfkECQoAAAAsAAAAABAAEAAAAzYIujIjK8pByJDMlFYvBoVjHA70GU7xSUJhmKtwHPAKzLO9HMaoKwJZ7Rf8AYPDDzKpZBqfvwQAIfkECQoAAAAsAAAAABAAEAAAAzMIumIlK8oyhpHsnFZfhYumCYUhDAQxRIdhHBGqRoKw0R8DYlJd8z0fMDgsGo/IpHI5TAAAIfkECQoAAAAsAAAAABAAEAAAAzIIunInK0rnZBTwGPNMgQwmdsNgXGJUlIWEuR5oWUIpz8pAEAMe6TwfwyYsGo/IpFKSAAAh+QQJCgAAACwAAAAAEAAQAAADMwi6IMKQORfjdOe82p4wGccc4CEuQradylesojEMBgsUc2G7sDX3lQGBMLAJibufbSlKAAAh+QQJCgAAACwAAAAAEAAQAAADMgi63P7wCRHZnFVdmgHu2nFwlWCI3WGc3TSWhUFGxTAUkGCbtgENBMJAEJsxgMLWzpEAACH5BAkKAAAALAAAAAAQABAAAAMyCLrc/jDKSatlQtScKdceCAjDII7HcQ4EMTCpyrCuUBjCYRgHVtqlAiB1YhiCnlsRkAAAOwAAAAAAAAAAAA==\" data-echo=\""
					+ tempImageCopy + "\"";
			
			in = in.replace(imageCopy, imageCopy.replace("<img", "<img_modified").replace("src=\"" + tempImageCopy + "\"", placeholder)
					.replace("src='" + tempImageCopy + "'", placeholder));
			
			// Sources ending in clear.gif or mf.gif are not counted, so a page whose only images
			// are these still gets the fallback below; an empty source cut at offset 0 does count.
			if (!tempImageCopy.endsWith("clear.gif") && !tempImageCopy.endsWith("mf.gif"))
				image++;
		}
		
		// With no counted image, the stored articleImgUrl from the first row matching articleUrl
		// is put at the top of the description block.
		if (image == 0) {
			Cursor cursor = readableDb.query("freader_articles", null, "articleUrl =?", new String[] { articleUrl }, 
					null, null, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				int index = cursor.getColumnIndex("articleImgUrl");
				link = cursor.getString(index);
			}
			cursor.close();
			
			if (link != null && !link.trim().equalsIgnoreCase("")) {
				// An .mp4 link becomes a 320 by 240 video player with controls, unless the page
				// already holds the exact text "<video>"; any other link becomes a placeholder
				// image whose real source is in data-echo.
				if (link.endsWith(".mp4")) {
					if (!in.contains("<video>")) {
						in = in.replace("<div class=\"extractedContentD\">", "<div class=\"extractedContentD\"><center><video " 
								+ "width=\"320\" height=\"240\" controls><source src=\"" + link + "\" type=\"video/mp4\"/></video></center>");
					}
				} else {
					in = in.replace("<div class=\"extractedContentD\">", "<div class=\"extractedContentD\"><img src=\"data:image/gif;base64,R0lGODlhEAAQAPIAAP///wAAAMLCwkJCQgAAAGJiYoKCgpKSkiH/C05FVFNDQVBFMi4wAwEAAAAh/hpDcmVhdGVkIHdpdGggYWpheGxvYWQuaW5mbwAh+QQJCgAAACwAAAAAEAAQAAADMwi63P4wyklrE2MIOggZnAdOmGYJRbExwroUmcG2LmDEwnHQLVsYOd2mBzkYDAdKa+dIAAAh+QQJCgAAACwAAAAAEAAQAAADNAi63P5OjCEgG4QMu7DmikRxQlFUYDEZIGBMRVsaqHwctXXf7WEYB4Ag1xjihkMZsiUkKhIAIfkECQoAAAAsAAAAABAAEAAAAzYIujIjK8pByJDMlFYvBoVjHA70GU7xSUJhmKtwHPAKzLO9HMaoKwJZ7Rf8AYPDDzKpZBqfvwQAIfkECQoAAAAsAAAAABAAEAAAAzMIumIlK8oyhpHsnFZfhYumCYUhDAQxRIdhHBGqRoKw0R8DYlJd8z0fMDgsGo/IpHI5TAAAIfkECQoAAAAsAAAAABAAEAAAAzIIunInK0rnZBTwGPNMgQwmdsNgXGJUlIWEuR5oWUIpz8pAEAMe6TwfwyYsGo/IpFKSAAAh+QQJCgAAACwAAAAAEAAQAAADMwi6IMKQORfjdOe82p4wGccc4CEuQradylesojEMBgsUc2G7sDX3lQGBMLAJibufbSlKAAAh+QQJCgAAACwAAAAAEAAQAAADMgi63P7wCRHZnFVdmgHu2nFwlWCI3WGc3TSWhUFGxTAUkGCbtgENBMJAEJsxgMLWzpEAACH5BAkKAAAALAAAAAAQABAAAAMyCLrc/jDKSatlQtScKdceCAjDII7HcQ4EMTCpyrCuUBjCYRgHVtqlAiB1YhiCnlsRkAAAOwAAAAAAAAAAAA==\" data-echo=\"" + link + "\"/>");
				}
			}
		}
		
		// Restores the tag names changed in the loop; the fallback image above already uses
		// "<img", so this leaves it unchanged.
		return in.replace("<img_modified", "<img");
	}

	/**
	 * Does nothing unless both URLs are non-null and non-empty. Category 11 updates
	 * freader_saved_articles matched by articleUrl alone; every other category updates
	 * freader_articles matched by feed and article URL.
	 */
	void markArticleRead(String feedUrl, String url) {
		markingRead = false;
		if (feedUrl != null && !feedUrl.equalsIgnoreCase("") && url != null && !url.equalsIgnoreCase("")) {
			int category = getArguments().getInt("category_number", 1);
			String selection = "feedUrl =? AND articleUrl =?";
			// category 11 shows the saved articles
			if (category == 11) {
				selection = "articleUrl =?";
			}
			String[] selectionArgs = { feedUrl, url };
			ContentValues values = new ContentValues();
			values.put("articleRead", Integer.valueOf(1));
			// Holding ArticleListFragment.lock keeps this write apart from other code that holds
			// the same lock.
			synchronized (ArticleListFragment.lock) {
				if (category == 11) {
					// Only url is passed because this selection has a single placeholder; the
					// two-element selectionArgs would not fit it.
					writableDb.update("freader_saved_articles", values, selection, new String[] { url });
				} else {
					writableDb.update("freader_articles", values, selection, selectionArgs);
				}
			}
		}
	}

	static String buildQuery(String content) {
		return InteractiveFragment.encodeUrl(content);
	}

	// Hands iframes to the lazysizes script of the page: their source loads once they scroll into view.
	private static String lazifyFrames(String in) {
		// The lazy match needs a space before src, e.g. <iframe width="5" src="v"> becomes <iframe
		// width="5" class="lazyload" data-src="v">; an iframe whose src is not preceded by a space
		// is left alone.
		return in.replaceAll("<iframe([^>]*?) src=", "<iframe$1 class=\"lazyload\" data-src=");
	}

	void setAnimating(boolean value) {
		animating = value;
	}

	void setPendingViews(HashMap<View, Boolean> views) {
		pendingViews = views;
	}

	// The article's own page is loaded in place: its redirects are counted from zero.
	void resetBackSteps() {
		backSteps = 0;
	}

	void showTimeoutMessage() {
		if (getActivity() != null && webView != null && shown) {
			Snackbar.make(webView, getActivity().getString(R.string.timed_out_message), Snackbar.LENGTH_SHORT).setDuration(3000).show();
		}
	}
	
	private void hideAdView() {
		if (adView != null) {
			adView.destroy();
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public final ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public final void setBackSteps(int steps) {
		backSteps = steps;
	}

	@Override
	public final void setViewVisible(View container, boolean pageFinished) {
		// Acts only when no show animation is running and the container is not already visible.
		// The container slides up from one full height below its place to its final position in
		// 300 ms, and setFillAfter keeps it there when the animation ends.
		if (!animating && container.getVisibility() != View.VISIBLE) {
			pendingViews = new HashMap<View, Boolean>();
			pendingViews.clear();
			TranslateAnimation translateanimation = new TranslateAnimation(0F, 0F, container.getHeight(), 0F);
			translateanimation.setDuration(300L);
			translateanimation.setFillAfter(true);
			container.setBackgroundColor(Color.WHITE);
			translateanimation.setAnimationListener(new ShowAnimationListener(this, container, pageFinished));
			// The map was emptied just above and animating is known to be false here, so the
			// animation starts whenever no hide is running; during a hide the container is queued
			// with its pageFinished flag instead.
			if (!animating && (!hiding || pendingViews.size() > 0)) {
				animating = true;
				hiding = false;
				container.startAnimation(translateanimation);
			} else {
				pendingViews.put(container, pageFinished);
			}
		}
	}

	/**
	 * Showing clears foreground and sets suspended, then calls onResume, where shown alone passes
	 * the check; hiding calls onPause.
	 */
	public final void setShown(boolean b) {
		shown = b;
		if (shown) {
			foreground = false;
			suspended = true;
			onResume();
		} else
			onPause();
	}

	@Override
	public final TextView getProgressText() {
		return progressText;
	}

	@Override
	public final void onScrolled(int i) {

	}

	/**
	 * suspended is never cleared in this class, so after setShown(true) has run, a later
	 * setForeground(true) resumes only while resumePending is still true.
	 */
	public final void setForeground(boolean b) {
		foreground = b;
		if (foreground) {
			shown = false;
			onResume();
		} else
			onPause();
	}

	@Override
	public final Activity getHostActivity() {
		return getActivity();
	}

	@Override
	public final View getPlaceholderView() {
		return null;
	}

	@Override
	public final ViewGroup getContentContainer() {
		// Needs an attached activity because getActivity() is used without a check; the result is
		// the first child of the activity's content frame.
		return (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Override
	public final int getBackSteps() {
		return backSteps;
	}

	@Override
	public final ProgressBar getLoadingBar() {
		return horizontalProgressBar;
	}

	@Override
	public final FreaderWebViewClient getWebViewClient() {
		return webClient;
	}

	@Override
	public void hideViewWithAnimation(View view) {
		// Acts only when no hide is running and the view is visible. The ad is destroyed first,
		// then the view slides up by its own height in 300 ms; animating is cleared so a later
		// show is not blocked by an earlier one.
		if (!hiding && view.getVisibility() == View.VISIBLE) {
			hideAdView();
			TranslateAnimation translateanimation = new TranslateAnimation(0F, 0F, 0F, -view.getHeight());
			translateanimation.setDuration(300L);
			translateanimation.setFillAfter(true);
			translateanimation.setAnimationListener(new HideAnimationListener(this, view));
			if (!hiding) {
				hiding = true;
				animating = false;
				view.startAnimation(translateanimation);
			}
		}
	}

	@Override
	public final ImageView getOfflineIcon() {
		return noNetworkImage;
	}

	@Override
	public final TextView getOfflineMessage() {
		return noNetworkText;
	}

	public final FreaderWebView getWebView() {
		return webView;
	}

	/**
	 * The request is built once and reused on later calls; nothing happens when ads are turned off
	 * or there is no ad view.
	 */
	public final void loadAds() {
		if (AppSettings.showAds && adView != null) {
			adView.setVisibility(View.VISIBLE);
			if (adRequest == null) {
				adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID_1")
				.addTestDevice("YOUR_TEST_DEVICE_ID_2")
				.build();	
			}
			
			adView.loadAd(adRequest);
		}
	}

	/**
	 * When the WebView shows a data: URL, that address cannot be shared, so the stored article
	 * title and URL are used instead. With no WebView, the title and URL are empty strings. The
	 * text looks like "title", a blank line, "url", then the via line.
	 */
	public final void shareArticle() {
		String title = "", url = "";
		
		if (webView != null) {
			title = webView.getTitle();
			url = webView.getUrl();
			if (url != null && url.trim().startsWith("data:")) {
				title = articleTitle;
				url = articleUrl;
			}
		}
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + url + "\n" + getString(R.string.string_via) + " " + 
				getString(R.string.freader_bitly));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
	}
	
	/**
	 * While a custom view is set, the back press only asks the chrome client to hide it and
	 * returns false; otherwise the ad is destroyed and true is returned.
	 */
	public final boolean handleBack() {
		if (customView != null) {
			chromeClient.onHideCustomView();
			return false;
		}
		
		hideAdView();
		return true;
	}	

	public final void refreshAfterLoad() {
		// The page is revealed only when chrome progress is above 75, the WebView is still hidden
		// and the offline icon is not showing; noNetworkImage being non-null means onCreateView
		// has run, which also set webView.
		if (noNetworkImage != null && chromeClient != null && chromeClient.getProgress() > 75 && 
				webView.getVisibility() != View.VISIBLE && noNetworkImage.getVisibility() != View.VISIBLE) {
			// animating must be cleared first, because setViewVisible does nothing while it is
			// set.
			if (animating && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				animating = false;
				setViewVisible(webView, true);
			}
			
			// new Handler() binds to the calling thread's looper, so this method must run on a
			// thread that has one, such as the UI thread.
			new Handler().postDelayed(new LayoutUpdater(this), 600L);
		}

		// The mark-read task is posted after 100 ms even when the page was not revealed above.
		new Handler().postDelayed(new MarkArticleReadRunnable(this), 100L);

		if (getActivity() != null)
			getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_freader_web_browser, container, false);
	    
	    // Both handles come from the single helper instance; lazifyImages reads through readableDb
	    // and markArticleRead writes through writableDb.
	    dbHelper = FreaderDatabaseHelper.getInstance(getActivity());
		readableDb = dbHelper.getReadableDatabase();
		writableDb = dbHelper.getWritableDatabase();
	    
	    webView = (FreaderWebView) rootView.findViewById(R.id.freaderWebBrowser);
    	progressBar = (ProgressBar) rootView.findViewById(R.id.freaderBrowserProgBar);
    	progressText = (TextView) rootView.findViewById(R.id.freaderBrowserProgressText);
		horizontalProgressBar = (ProgressBar) rootView.findViewById(R.id.freaderBrowserHorizontalProgressBar);
		horizontalProgressBar.setVisibility(View.GONE);
		
		noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network_image_view);
		noNetworkImage.setVisibility(View.GONE);
		noNetworkText = (TextView) rootView.findViewById(R.id.no_network_text_view);
		if (AppSettings.useAppFont) {
			noNetworkText.setTypeface(typeface);
			progressText.setTypeface(typeface);
		}
		
		noNetworkText.setVisibility(View.GONE);
		webClient = new FreaderWebViewClient(this);
		webView.setWebViewClient(webClient);
		chromeClient = new FreaderChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(new FreaderDownloadListener(this));
		webView.setOnScrollChangedCallback(this);
		adView = (AdView) rootView.findViewById(R.id.bannerAdViewFreaderBrowser);
		
		adView.setVisibility(View.GONE);
		// Kept invisible rather than gone until setViewVisible slides it in.
		webView.setVisibility(View.INVISIBLE);
		webView.clearHistory();
		webView.setBackgroundColor(Color.TRANSPARENT);
		// resumeTimers acts on the JavaScript and layout timers of all WebViews in the process,
		// undoing any earlier pauseTimers.
		webView.resumeTimers();
		
		if (getActivity() != null) {
			// FreaderTopic.iconColors must hold a hex color for the icon, because the lookup
			// result is joined into the strings parsed here. "#FF" gives the opaque color for the
			// texts and spinner; "#BB" gives about 73 percent alpha, and compositing that over
			// black gives the darker status color.
			int icon = getActivity().getIntent().getIntExtra("logo", R.drawable.myfeeds);
			int colorStatus = Color.parseColor("#FF" + FreaderTopic.iconColors.get(icon));
			int textColor = Color.parseColor("#BB" + FreaderTopic.iconColors.get(icon));
			int statusColor = ColorUtils.compositeColors(textColor, Color.BLACK);
			noNetworkText.setTextColor(colorStatus);
			progressText.setTextColor(colorStatus);
			
			progressBar.getIndeterminateDrawable().setColorFilter(colorStatus, PorterDuff.Mode.MULTIPLY);
			horizontalProgressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
			chromeClient.setActivityAndBackground(getActivity(), statusColor);
		}
		
		// Set again here so that the first onResume after the view is created resumes the WebView
		// and ad.
		resumePending = true;
		Bundle extras = getArguments();
		String url = extras.getString("articleURL", "http://www.google.co.in");
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressText.setText(" 0%");
		// The fetch runs on its own thread so the network request stays off the UI thread; the
		// progress text starts at " 0%".
		webClient.setLoadInPlace(true);
		loaderThread = new Thread(new ArticleTextFetchRunnable(this, url));
		loaderThread.start();

	    return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		resumePending = true;
		suspended = true;
		if (adView != null) {
			adView.destroy();
		}
		
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.clearHistory();
			webView.destroy();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		
		if (webView != null) {
			webView.onPause();
		}
		
		if (getActivity() != null)
			getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A resume passes on the first call after creation, while shown, or while in the
		// foreground and not suspended; the first case also clears resumePending so it happens
		// only once.
		if (resumePending || shown || (foreground && !suspended)) {
			resumePending = false;
			if (adView != null) {
				adView.resume();
			}
			
			if (webView != null) {
				webView.onResume();
			}
			
			if (getActivity() != null)
				getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void setCustomView(View view) {
		// A non-null view makes handleBack pass the next back press to the chrome client instead
		// of leaving the page.
		customView = view;
	}
}
