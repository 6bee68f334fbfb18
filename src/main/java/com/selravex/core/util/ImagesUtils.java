/*
 * Shows an image in an ImageView, preferring bytes already in memory and otherwise loading a URL
 * through Picasso with the catalog cover drawable as placeholder. Before loading, the URL goes
 * through ProxyRewrite.rewriteUrlString. The public entry points either set a scale type or not,
 * then share loadImageInto. The remaining methods convert between Bitmap and PNG bytes and scale
 * bytes into a notification large icon.
 */
package com.selravex.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selravex.core.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;

public class ImagesUtils
{
    public static void loadCoverImageInto(final Context context, final ImageView imageView, String imageURL, byte[] imageData)
    {
        loadImageInto(context, imageView, imageURL, imageData);
    }

    public static void loadImageIntoChangeScaleType(final Context context, final ImageView imageView, String imageURL, byte[] imageData)
    {
        // Embedded images are fitted whole inside the view, while remote images are cropped to
        // fill it.
        if (imageData != null)
        {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        else
        {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        loadImageInto(context, imageView, imageURL, imageData);
    }

    private static void loadImageInto(final Context context, final ImageView imageView, String imageURL, byte[] imageData)
    {
        // The URL is used only when no byte array was given. loadImageFromData reports true for
        // any non-null array, whether or not the bytes decoded to a bitmap.
        boolean loadedFromData = loadImageFromData(imageView, imageData);
        if (!loadedFromData)
        {
            loadImage(context, imageURL, imageView);
        }
    }

    private static void loadImage(final Context context, String imageURL, final ImageView imageView)
    {
        createPicassoRequest(context, imageURL)
                .placeholder(R.drawable.ic_catalog_cover)
                .into(imageView);
    }

    public static boolean loadImageFromData(ImageView imageView, byte[] imageData)
    {
        boolean loadedFromData = false;
        if (imageData != null)
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            imageView.setImageBitmap(bitmap);
            loadedFromData = true;
        }
        return loadedFromData;
    }

    public static RequestCreator createPicassoRequest(Context context, String imageURL)
    {
        RequestCreator request = null;
        // A null or empty URL loads the placeholder drawable itself, so callers always get a
        // non-null RequestCreator to chain on.
        if (TextUtils.isEmpty(imageURL))
        {
            request = Picasso.with(context)
                    .load(R.drawable.ic_catalog_cover);
        }
        else
        {
            request = Picasso.with(context)
                    .load(ProxyRewrite.rewriteUrlString(context, imageURL));
        }

        return request;
    }

    public static byte[] toByteArray(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = null;
        byte[] byteArray = null;
        try
        {
            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect. Any failure, including a
            // null bitmap, is printed and null is returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception e)
                {
                    //swallow it
                }
            }
        }

        return byteArray;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Bitmap createBitmapForNotificationLargeIcon(Context context, byte[] imageData)
    {
        Bitmap largeIconBitmap = null;
        // The android.R.dimen notification large-icon sizes exist only from Honeycomb on, so older
        // versions get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Bitmap bitmap = toBitmap(imageData);
            if (bitmap != null)
            {
                try
                {
                    final int w = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                    final int h = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

                    // Scales and center-crops the bitmap to the exact icon size. If the bytes
                    // cannot be decoded, the result stays null.
                    largeIconBitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }

        return largeIconBitmap;
    }

    public static Bitmap toBitmap(byte[] imageData)
    {
        Bitmap bitmap = null;
        try
        {
            // A null array throws here, and an undecodable array makes decodeByteArray return
            // null; both cases end in a null result.
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return bitmap;
    }
}
