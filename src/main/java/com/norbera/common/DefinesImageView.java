/*
 * Shows one image in an ImageView from one of several sources: a remote http address cached
 * through the shared download library, a local file path, a urn resource name, an asset image or a
 * drawable name, with a default resource as fallback. Static helpers do the work so other classes
 * can reuse them; BuildView and BuildView2 feed them this object's fields. The view's tag holds
 * this object, and several helpers resize the view with AdjustImageView only when that tag is set.
 * For remote images this object registers with the download library, and the DownloadLibraryUpdate
 * callbacks match the url before showing the downloaded file or the default image.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class DefinesImageView extends DefinesView implements DownloadLibraryHandler
{
  /**
   * Requested size in pixels, where 0 means unset. BuildView2 uses MATCH_PARENT for a missing
   * side, and AdjustImageView's default box when both are 0.
   */
  int width = 0;
  int height = 0;
  String img = "";
  /**
   * Created by the first build call and reused afterwards, so repeated builds update the same
   * view.
   */
  ImageView iv = null;
  boolean bRound = false;
  DownloadLibrary imageLibrary = null;
  /**
   * Remote address this object waits for. Download callbacks compare against it so that only the
   * matching download changes this view.
   */
  String url = "";
  int defaultImgRes = 0;
  /**
   * Visibility recorded when SetHidden is called before the view exists. Only BuildView's
   * drawable-name branch applies it.
   */
  boolean hidden = false;
  DefinesImageViewHandler imageViewHandler = null;
    
  public DefinesImageView(Context context, DefinesImageViewHandler handler)
  {
    super(context);
    imageViewHandler = handler;
    imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
  }

  public DefinesImageView(NorbeRaElement elem, Context context)
  {
    super(elem, context);
    imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
  }

  public void SetDimensions(int w, int h)
  {
    width = w;
    height = h;
  }
  
  public void SetImage(String image)
  {
    // A string starting with http is also kept as the url that download callbacks match. Other
    // strings are read as a path, asset or resource name at build time.
    img = image;
    if (img.startsWith("http"))
      url = img;
  }
  
  public void SetDefaultImgRes(int res)
  {
    defaultImgRes = res;
  }
  
  public void SetRounded(boolean val)
  {
    bRound = val;
  }

  public void SetHidden(boolean val)
  {
    // Once the view exists, the change is applied to it directly; before that it is only stored.
    // INVISIBLE keeps the view's space in the layout.
    if (iv != null)
    {
      if (val)
        iv.setVisibility(View.INVISIBLE);
      else
        iv.setVisibility(View.VISIBLE);
    }
    else
      hidden = val;
  }
  
  //############################
  // static helpers usable by other classes
  
  public static boolean BuildHttpImageView(
      Context context,
      String img,
      ImageView imgView,
      int defaultImgRes,
      DownloadLibraryHandler handler,
      boolean bRound)
  {
    // Three cases depending on library state. A downloaded item whose file still exists is shown
    // from disk. A downloaded item whose file is missing is reset and the default is shown. An
    // unknown or not-yet-downloaded item shows the default while the handler is registered for the
    // result. True is returned in every case.
    DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
    DownloadLibraryItem item = imageLibrary.GetItem(img);
      if (item != null)
      {
        if (item.GetLocal())
        {
          File f = new File(item.GetFilePath());
          if (f.exists() && !f.isDirectory())
          {            
            if (bRound)
            {
              // Rounded images skip the density and resize handling used in the plain branch.
              Bitmap bmp = EPUtility.getRoundedCornerBitmap(BitmapFactory.decodeFile(item.GetFilePath()));
              imgView.setImageBitmap(bmp);
            }
            else
            {
              try
              {
                Resources res = context.getResources();
                BitmapDrawable drawable = new BitmapDrawable(res,
                    BitmapFactory.decodeFile(item.GetFilePath()));
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                // The target density controls how the bitmap's pixels are scaled on screen:
                // high-density screens get DENSITY_HIGH and all others the default density.
                if (NorbeRaActivity.bHighDensity)
                {
                  drawable.setTargetDensity(DisplayMetrics.DENSITY_HIGH);
                }else
                  drawable.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
                
                // Only images wider than 320 pixels get their view resized to the screen width;
                // smaller ones keep the current layout.
                if (w > 320)
                  AdjustImageView(imgView, w, h);
                
                imgView.setImageDrawable(drawable);
              } 
              catch (OutOfMemoryError e)
              {
                Log.e("DefinesImageView", "setImageDrawable out of memory: " + e.getLocalizedMessage());
              } 
              catch (Exception e)
              {
                Log.e("DefinesImageView", "setImageDrawable exception: " + e.getLocalizedMessage());
              }
            }
          }
          else
          {
            // The item counts as local but its file is gone, so it is reset in the library and
            // only the default image is shown. This branch registers no handler and starts no
            // download.
            imageLibrary.ResetItem(item.GetURL()); 
            try
            { 
              imgView.setImageResource(defaultImgRes);
            } 
            catch (OutOfMemoryError e)
            {
              Log.e("DefinesImageView", "setImageDrawable out of memory: " + e.getLocalizedMessage());
            } 
            catch (Exception e)
            {
              Log.e("DefinesImageView", "setImageDrawable exception: " + e.getLocalizedMessage());
            }
          }
        }        
        else
        {
          imgView.setImageResource(defaultImgRes);
          // Registering before Download lets the handler receive the completion callback for this
          // item.
          imageLibrary.Register(handler);
          item.Download();
        }
      }
      else
      { 
        try
        { 
          imgView.setImageResource(defaultImgRes);
        } 
        catch (OutOfMemoryError e)
        {
          Log.e("DefinesImageView", "setImageDrawable out of memory: " + e.getLocalizedMessage());
        } 
        catch (Exception e)
        {
          Log.e("DefinesImageView", "setImageDrawable exception: " + e.getLocalizedMessage());
        }
        
        // The handler is registered before the item is added. A failed AddItem is logged only when
        // EP_DEBUG is set, and true is still returned.
        imageLibrary.Register(handler);
        if (!imageLibrary.AddItem(img))
          if (ApplicationData.EP_DEBUG)
            Log.i("DefinesImageView", "BuildView2: failure to add item - " + img);
      }
      return true;
  }
  
  public static boolean BuildReceiverImageView(
      Context context,
      String img,
      ImageView imgView,
      int defaultImgRes,
      ImageReceivedCallback receivedCallback)
  {
    // Used when images are not stored. An empty name shows the default. An http address shows the
    // default and starts an ImageReceiver with the callback and view, and any exception from
    // creating it is rethrown unchecked. Anything else is looked up as a drawable name.
    if (img.equals(""))
      imgView.setImageResource(defaultImgRes);
    else if (img.startsWith("http"))
    {        
      try
      { 
        imgView.setImageResource(defaultImgRes);
      } 
      catch (OutOfMemoryError e)
      {
        Log.e("DefinesImageView", "setImageDrawable out of memory: " + e.getLocalizedMessage());
      } 
      catch (Exception e)
      {
        Log.e("DefinesImageView", "setImageDrawable exception: " + e.getLocalizedMessage());
      }
      try
      {        
        new ImageReceiver(img, receivedCallback, imgView);
      } catch (Exception e)
      {
        throw new RuntimeException(e);
      }          
    }
    else
    {
      int resID = ApplicationData.GetDrawableResource(img, context);
      imgView.setImageResource(resID);        
    }   
    return true;
  }
  
  public static boolean BuildImageView(
      Context context,
      String img,
      ImageView imgView,
      boolean bStoreImages,
      int defaultImgRes,
      ImageReceivedCallback receivedCallback,
      DownloadLibraryHandler handler,
      boolean bRound)
  {
    boolean result = true;
    // When bStoreImages is set, the library-backed path handles http, file paths, urn names and
    // drawable names. Otherwise the receiver path is used.
    if (bStoreImages)
    {
      if (img.startsWith("http"))
      {
        result = BuildHttpImageView(context, img, imgView, defaultImgRes, handler, bRound);
      }
      else if (img.contains("/"))
      {//local file image
        try
        {
          // decodeFile returns null when the path cannot be read as an image, which ends the
          // method with false. An error thrown while decoding or setting is logged and also leads
          // to false.
          Bitmap bmp = BitmapFactory.decodeFile(img); 
          if (bmp == null)
            return false;
          {
            Object obj = imgView.getTag();
            DefinesImageView div = (DefinesImageView)imgView.getTag();
            // Views not tagged with a DefinesImageView keep their own layout; only tagged views
            // are resized to the bitmap's aspect ratio.
            if (div != null)
              AdjustImageView(imgView, bmp.getWidth(), bmp.getHeight());
            imgView.setImageBitmap(bmp);
          }
          return true;
        }        
        catch (java.lang.OutOfMemoryError e)
        {
          Log.e("DefinesImageView", "OutOfMemoryError: " + e.getLocalizedMessage());
          Toast.makeText(context, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
          Log.e("DefinesImageView", "Exception: " + e.getLocalizedMessage());
        }
        result = false;
      }
      else if (img.startsWith("urn:norbera:all:file:res:"))
      {
        // Only the six-field form is reduced to its last field, e.g.
        // "urn:norbera:all:file:res:logo" becomes "logo". Otherwise the whole string is looked
        // up.
        String arry[] = img.split(":");
        if (arry.length == 6)
          img = arry[5];
        
        int resID = ApplicationData.GetDrawableResourceWithOptions(img, context, true);
        // A result of 0 means no drawable was found, so the same name is tried under the images
        // asset folder; for example, logo becomes images/logo.
        if (resID != 0)
           imgView.setImageResource(resID); 
        else
        {         
          img = "images/" + img;
          Bitmap bmp = ApplicationData.GetBitmapFromAssetImages(img, context); 
          Object obj = imgView.getTag();
          DefinesImageView div = (DefinesImageView)imgView.getTag();
          if (bmp != null)
          {
            if (div != null)
              AdjustImageView(imgView, bmp.getWidth(), bmp.getHeight());
            imgView.setImageBitmap(bmp);
          }
          else
            Log.e("DefinesImageView", "Unable to set bmp, invalid");
        }       
      }
      else if (!img.equals(""))
      {
        // Non-empty names without a slash or a known prefix are looked up as drawables.
        int resID = ApplicationData.GetDrawableResource(img, context);
        imgView.setImageResource(resID);
      }
      else
      {
        imgView.setImageResource(defaultImgRes);
      }
    }
    else
      result = BuildReceiverImageView(
          context,
          img,
          imgView,
          defaultImgRes,
          receivedCallback);
    
    return result;
  }  
  
  public static void AdjustImageView(ImageView iv, int w, int h)
  {
    // With a known size, the view takes the full screen width and a height that keeps the aspect
    // ratio; for example, 800x400 on a 720-wide screen gives 720x360. On screens that are not high
    // density, an integer ratio of 4 (600x150, or 640x150, since 640/150 is 4) instead gives a
    // fixed 600x150 on screens at least 600 wide, or screenWidth by screenWidth/4 on narrower
    // ones.
    if (w > 0 && h > 0)
    {
      if (NorbeRaActivity.bHighDensity)
      {
        int ow = NorbeRaActivity.screenWidth;
        int oh = (int)(((float)ow * h) / w);
        iv.setLayoutParams(new LinearLayout.LayoutParams(ow, oh));
      }
      else
      {
        if (NorbeRaActivity.screenWidth >= 600)
        {
          if ((w/h) != 4)
          {
            int ow = NorbeRaActivity.screenWidth;
            int oh = (int)(((float)ow * h) / w);
            iv.setLayoutParams(new LinearLayout.LayoutParams(ow, oh));
          }
          else
          {
            iv.setLayoutParams(new LinearLayout.LayoutParams(600, 150));
          }
        }
        else if (NorbeRaActivity.screenWidth < 600)
        {
          if ((w/h) != 4)
          {
            int ow = NorbeRaActivity.screenWidth;
            int oh = (int)(((float)ow * h) / w);
            iv.setLayoutParams(new LinearLayout.LayoutParams(ow, oh));
          }
          else
          {
            iv.setLayoutParams(new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, (int)((float)NorbeRaActivity.screenWidth/4)));
          }
        }        
      }
    }
    else if (NorbeRaActivity.bHighDensity)
    {
      if (NorbeRaActivity.screenWidth >= 480)
      {
        iv.setLayoutParams(new LinearLayout.LayoutParams(480, 120));
      }
      else if (NorbeRaActivity.screenWidth < 480)
      {        
        iv.setLayoutParams(new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, (int)((float)NorbeRaActivity.screenWidth/4)));
      }
    }
    else
    {
      if (NorbeRaActivity.screenWidth >= 480)
      {
        iv.setLayoutParams(new LinearLayout.LayoutParams(480, 120));
      }
      else if (NorbeRaActivity.screenWidth < 480)
      {        
        iv.setLayoutParams(new LinearLayout.LayoutParams(NorbeRaActivity.screenWidth, (int)((float)NorbeRaActivity.screenWidth/4)));
      }
    }
  }
  
  //#######
  
  public View BuildView2(Context context)
  {
    // Unlike BuildView, this goes through BuildImageView and so handles remote, file, urn and
    // drawable images, with this object acting as both the receiver callback and the download
    // handler.
    if (iv == null)
    {
      iv = new ImageView(context);  
      // The tag lets the static helpers recognise this view and apply AdjustImageView to it.
      iv.setTag(this);
      iv.setBackgroundColor(0x0);
    }
    
      // Explicit dimensions take precedence. Only when both are 0 does AdjustImageView's default
      // box apply.
      if (width != 0 && height != 0)
        iv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
      else if (width != 0)
        iv.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
      else if (height != 0)
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
      
      iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
      if (width == 0 && height == 0)
        AdjustImageView(iv, 0, 0);
      // Fetched from ApplicationData the same way the static helpers fetch it; the download
      // callbacks unregister through this field.
      imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
      if (BuildImageView(
          context,
          img,
          iv,
          this.storeImages,
          this.defaultImgRes,
          this,
          this,
          bRound) == false)
        Log.e("DefinesImageView", "BuildView2:BuildImageView Failed " + img);
   
    return iv;
  }

  @Override
  public View BuildView(Context context)
  {
    if (iv == null)
    {
      iv = new ImageView(context);  
      iv.setTag(this);
    }
      // Simpler than BuildView2. An http address is only recorded in url, with no download started
      // and no image set. A slash path is read from assets. Any other name is a drawable, and only
      // that branch applies hidden.
      if (img.startsWith("http"))
      {
        url = img;
      }
      else if (img.contains("/"))
      {//local asset image
        iv.setImageBitmap(ApplicationData.GetBitmapFromAssetImages(img, context));
      }
      else if (!img.equals(""))
      {
        int resID = ApplicationData.GetDrawableResource(img, context);
        iv.setImageResource(resID);       
        if (hidden)
          iv.setVisibility(View.INVISIBLE);
        else
          iv.setVisibility(View.VISIBLE);
      }
      else
      {
        Log.e("DefinesImageView", "No name specified for image");
      }
   
    return iv;
  }

  @Override
  public void DownloadLibraryUpdate(String url)
  { 
    // The library calls this for every finished download, so the static helper checks the url
    // first. Whenever it returns false, the default image is set if defaultImgRes is nonzero. The
    // imageViewHandler is told only about this object's own url.
    if (!DownloadLibraryUpdate(
        this.url,
        url,
        iv,
        imageLibrary,
        this))
    {
      if (defaultImgRes != 0)
        iv.setImageResource(defaultImgRes);
    }    
    if (this.imageViewHandler != null)
    {
      if (url.equals(this.url))
      {
        if (ApplicationData.EP_DEBUG)
          Log.i("DefinesImageView", "OnDefinesImageViewUpdate(" + url + ")");
        this.imageViewHandler.OnDefinesImageViewUpdate(this.url);
      }
    }
  }
  
  @Override
  public void DownloadLibraryAuthenticationError(String url)
  {}
  
  @Override
  public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
  {
    // Only a failure for this object's url changes the view; failures for other urls are ignored.
    DownloadLibraryUpdateFailed(
        this.url,
        url,
        iv,
        defaultImgRes,
        imageLibrary,
        this);
  }
  
  @Override
  public void DownloadLibraryUpdatePercent(String url, int percent)
  {
  }
  
  public static boolean DownloadLibraryUpdate(
      String imgView_url,
      String url,
      ImageView iv,
      DownloadLibrary imageLibrary,
      DownloadLibraryHandler handler)
  {
    // Returns true only when the url matches, the library and view exist, the item is known and
    // its path yields a drawable. Once the url matches and both the library and the view exist,
    // the handler is unregistered even if loading then fails.
    if (imgView_url.equals(url))
    {
      if (imageLibrary != null && iv != null)
      {
        imageLibrary.UnRegister(handler);
        DownloadLibraryItem item = imageLibrary.GetItem(imgView_url);
        if (item != null)
        {
          File f = new File(item.GetFilePath());
          if (f.exists())
          {
            if (ApplicationData.EP_DEBUG)
            Log.i("DefinesImageView", "createFromPath: iv=" + iv + " path=" + item.GetFilePath());
          }
          else
          {
            if (ApplicationData.EP_DEBUG)
              Log.i("DefinesImageView", "image path does not exist: " + item.GetFilePath());
          }          
          try
          {
            // A path ending in a slash names a directory, so no drawable is created from it.
            if (!item.GetFilePath().endsWith("/"))
            {
              Drawable drw = Drawable.createFromPath(item.GetFilePath());
              if (drw != null)
              {
                int w = drw.getIntrinsicWidth();
                int h = drw.getIntrinsicHeight();
                // The loaded drawable's intrinsic size sets the aspect ratio that AdjustImageView
                // uses, and only for views tagged with a DefinesImageView.
                DefinesImageView div = (DefinesImageView)iv.getTag();
                if (div != null)
                  AdjustImageView(iv, w, h);
                iv.setImageDrawable(drw);
                return true;
              }
              else
                Log.e("DefinesImageView", "Unable to create drawable from path: " + item.GetFilePath());
            } 
            else
              Log.e("DefinesImageView", "Unable to create drawable from dir path: " + item.GetFilePath());
          }
          catch (java.lang.OutOfMemoryError e)
          {
            Log.e("DefinesImageView", "OutOfMemoryError: " + e.getLocalizedMessage());
          }
        }
        else
        {
          Log.e("DefinesImageView", "Unable to retrieve item from library");
        }
      }
      else
      {
        Log.e("DefinesImageView", "Invalid imageLibrary in DownloadLibraryUpdate");
      }
    }
    return false;
  }
  
  public static void DownloadLibraryUpdateFailed(
      String url_a,
      String url_b,
      ImageView iv,
      int defaultImgRes,
      DownloadLibrary imageLibrary,
      DownloadLibraryHandler handler)
  {
    // Same url check as the success path. A matching failure unregisters the handler and shows
    // defaultImgRes.
    if (url_a.equals(url_b))
    {
      Log.e("DefinesImageView", "DownloadLibraryUpdateFailed: " + url_a);
      if (imageLibrary != null)
        imageLibrary.UnRegister(handler);
      // set to default image
      if (iv != null)
        iv.setImageResource(defaultImgRes);
    }
  }

}
