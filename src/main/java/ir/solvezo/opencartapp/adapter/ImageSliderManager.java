/*
 * Steps an index back and forth over a list of slider bitmaps, and builds slider HTML for a web
 * view from templates in assets. Each static builder turns its images into a markup or script
 * fragment, reads a template line by line, and replaces the %%%img%%%, %%%width%%% and
 * %%%height%%% placeholders; the full-screen version also fills in a top margin and a start index.
 * If the template cannot be read, the error is only logged and the text built from whatever was
 * read is still returned.
 */
package ir.solvezo.opencartapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import ir.solvezo.opencartapp.model.BannerList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class manage slider
 */
public class ImageSliderManager {
	
	/**
	 * The constructor replaces this empty list with the caller's list, so later changes to that
	 * list are seen here.
	 */
	private ArrayList <Bitmap> myImageList=new ArrayList<Bitmap>();
	/**
	 * Starts at 0 and changes only through goNext and goPrevious.
	 */
	private int CurrentIndex=0;
	
	//Constructor
	public ImageSliderManager(ArrayList <Bitmap> MyList){
		myImageList=MyList;
	}

	/**
	 * Moves the current index down by one, wrapping to the last image
     */
	public void goNext(){
		// With three images, repeated calls go 0 → 2 → 1 → 0.
		if (CurrentIndex>0)
			CurrentIndex--;
		else
			CurrentIndex= myImageList.size()-1;
	}

	/**
	 * Moves the current index up by one, wrapping to the first image
     */
	public void goPrevious(){
		// With three images, repeated calls go 0 → 1 → 2 → 0.
		if (CurrentIndex<  myImageList.size()-1)
			CurrentIndex++;
		else
			CurrentIndex=0;
	}

	/**
	 * Get bitmap by current index
     */
	public Bitmap getBitmap(){
		
		if( myImageList.size() == 0){
			return null;
		}else{
			return  myImageList.get(CurrentIndex);
		}
	}

	/**
	 * Builds the slider HTML from the standard template, filling in the banner images and the size.
     */

	public static String getSliderHTML(Context context, BannerList BannersList,String width,String height) {
		// Each banner becomes a div. The image is wrapped in an anchor only when its link is not
		// empty. The link and image URL are HTML-encoded because they are placed inside
		// single-quoted attributes.
		String Result="";
		for(int i=0;i<BannersList.size();i++){
			String MyLink=BannersList.get(i).getLink();
			Result+="<div>";
			if( !MyLink.equals("")){
				Result+="<a href='"+TextUtils.htmlEncode(MyLink)+"'>";
			}


			Result+="<img data-u='image' src='"+TextUtils.htmlEncode(String.valueOf(BannersList.get(i).getImagefulllink()))+"' />";


			if( !MyLink.equals("")){
				Result+="</a>";
			}
			Result+="</div>";



		}

		// readLine drops line endings, so '\n' is added back to keep the template's line
		// structure.
		StringBuilder buf=new StringBuilder();
		BufferedReader json = null;
		try {
			json = new BufferedReader(
					new InputStreamReader(context.getAssets().open("sliderHtml/standard.html")));
			String str;
			while ((str=json.readLine()) != null) {
				buf.append(str);
				buf.append('\n');
			}

		} catch (IOException e) {
			Log.d("HTMLReultError",e.getMessage());
		}
		finally {
			try {
				// The reader is null if opening the asset failed, so it is closed only when it was
				// created.
				if (json != null) {
					json.close();
				}
			}  catch (IOException e) {
				Log.d("HTMLReultError1",e.getMessage());
			}
		}

		String String_jSlider1 = buf.toString();

		// String.replace swaps every literal occurrence, so the template can use each placeholder
		// more than once.
		String_jSlider1 = String_jSlider1.replace("%%%img%%%", Result);
		String_jSlider1 = String_jSlider1.replace("%%%width%%%", width);
		String_jSlider1 = String_jSlider1.replace("%%%height%%%", height);


		return String_jSlider1;
	}

	public static String getSliderHTML(Context context, List<String> BannersList,String width,String height) {
		String Result="";
		for(int i=0;i<BannersList.size();i++){
			Result+="<div>";
			Result+="<a href='op://"+String.valueOf(i)+"'>";
			Result+="<img data-u='image' src='"+TextUtils.htmlEncode(String.valueOf(BannersList.get(i)))+"' />";
			Result+="</a>";
			Result+="</div>";
		}

		StringBuilder buf=new StringBuilder();
		BufferedReader json = null;
		try {
			json = new BufferedReader(
					new InputStreamReader(context.getAssets().open("sliderHtml/standard.html")));
			String str;
			while ((str=json.readLine()) != null) {
				buf.append(str);
				buf.append('\n');
			}
		} catch (IOException e) {
			Log.d("HTMLReultError",e.getMessage());
		}
		finally {
			try {
				if (json != null) {
					json.close();
				}
			}  catch (IOException e) {
				Log.d("HTMLReultError1",e.getMessage());
			}
		}

		String String_jSlider1 = buf.toString();

		String_jSlider1 = String_jSlider1.replace("%%%img%%%", Result);
		String_jSlider1 = String_jSlider1.replace("%%%width%%%", width);
		String_jSlider1 = String_jSlider1.replace("%%%height%%%", height);


		return String_jSlider1;
	}

	public static String getSliderHTMLFullScreen(Context context, List<String> BannersList,String width,String height,String margintop,String index) {
		String Result="";
		for(int i=0;i<BannersList.size();i++){
			Result+="{";
			// Each URL becomes a JavaScript object literal with a fixed 500x500 size. The URL is
			// escaped for a single-quoted JS string, and every entry is followed by a comma,
			// including the last.
			Result+="src: '"+escapeJsString(String.valueOf(BannersList.get(i)))+"',";
			Result+="w: 500,";
			Result+="h: 500";
			Result+="},";
		}

		StringBuilder buf=new StringBuilder();
		BufferedReader json = null;
		try {
			json = new BufferedReader(
					new InputStreamReader(context.getAssets().open("sliderHtml/standardFullScreen.html")));
			String str;
			while ((str=json.readLine()) != null) {
				buf.append(str);
				buf.append('\n');
			}
		} catch (IOException e) {
			Log.d("HTMLReultError",e.getMessage());
		}
		finally {
			try {
				if (json != null) {
					json.close();
				}
			}  catch (IOException e) {
				Log.d("HTMLReultError1",e.getMessage());
			}
		}

		String String_jSlider1 = buf.toString();

		String_jSlider1 = String_jSlider1.replace("%%%img%%%", Result);
		String_jSlider1 = String_jSlider1.replace("%%%width%%%", width);
		String_jSlider1 = String_jSlider1.replace("%%%height%%%", height);
		// Only the full-screen template takes the top margin and the index of the image to open
		// first.
		String_jSlider1 = String_jSlider1.replace("%%%margintop%%%", margintop);
		String_jSlider1 = String_jSlider1.replace("%%%index%%%", index);

		return String_jSlider1;
	}



	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public int getDrawable(){
		return 0;
	}		
}
