/*
 * Supports picking, capturing and processing images. Gallery and camera intents are started with
 * fixed request codes. The result Intent that reaches the caller's onActivityResult is what
 * decodeUri and the getRealPathFromURI variants read, resolving a content Uri to a file path
 * through the MediaStore DATA column. Paths are then decoded into bitmaps, downsampled or scaled,
 * and can be saved, viewed or Base64-encoded; the methods share no state.
 */
package com.galdatro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
    /**
     * Request codes for telling a gallery pick from a camera shot when the result arrives.
     */
    public static final int SELECT_IMAGE_FROM_GALLERY_CODE = 1;
    public static final int TAKE_PHOTO_CODE = 2;

    public static void selectImageFromGallery(Activity act) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        act.startActivityForResult(pickPhoto, SELECT_IMAGE_FROM_GALLERY_CODE);
    }

    /**
     * Started from the fragment, so the result goes to the fragment's onActivityResult.
     */
    public static void selectImageFromGallery(Fragment fragment) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        fragment.startActivityForResult(pickPhoto, SELECT_IMAGE_FROM_GALLERY_CODE);
    }

    /**
     * Needs a Uri the MediaStore can resolve to a row with a DATA path; decoding goes through
     * getBitmapFromPathAndResize, so the image is only downsampled by powers of two, not scaled to
     * exactly reqWidth.
     */
    public static Bitmap decodeUri(Context ctx, Intent data, int reqWidth) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();

        return getBitmapFromPathAndResize(picturePath, reqWidth);
    }

    /**
     * Fits the longer side to reqWidth and keeps the aspect ratio with integer division, e.g.
     * 1200x800 with 600 gives 600x400; images already within reqWidth keep their size.
     */
    public static Bitmap resizeBitmap(Bitmap origBitmap, int reqWidth) {
        int w = origBitmap.getWidth();
        int h = origBitmap.getHeight();
        int newW = w;
        int newH = h;
        if (reqWidth < w || reqWidth < h) {
            if (w > h) {
                newW = reqWidth;
                newH = h * reqWidth / w;
            } else {
                newH = reqWidth;
                newW = w * reqWidth / h;
            }
        }

        // Filtering is off, so scaling picks nearest pixels rather than smoothing.
        return Bitmap.createScaledBitmap(origBitmap, newW, newH, false);
    }

    public static void takeImageFromCamera(Activity act, String photoPath) {
        File photoFile = new File(photoPath);
        // The authority must match a FileProvider declared as package name plus .fileprovider, and
        // photoPath must lie under a path it exposes, or getUriForFile throws; the camera writes
        // the photo to that file.
        Uri photoURI = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", photoFile);
        Intent pickPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        act.startActivityForResult(pickPhoto, TAKE_PHOTO_CODE);
    }

    public static void takeImageFromCamera(Fragment fragment, String photoPath) {
        File photoFile = new File(photoPath);
        // The fragment must be attached, since its activity supplies the context and package name.
        Uri photoURI = FileProvider.getUriForFile(fragment.getActivity(),
                fragment.getActivity().getPackageName() + ".fileprovider", photoFile);
        Intent pickPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        fragment.startActivityForResult(pickPhoto, TAKE_PHOTO_CODE);
    }

    public static String getRealPathFromURI(Context ctx, Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    /**
     * Ignores data and returns the most recently added external image, or null when there is none.
     */
    public static String getRealPathFromURIForCamera(Context ctx, Intent data) {
        String[] projection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED;
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, sortOrder, null, sortOrder + " ASC");
        String picturePath = null;
        // Walks all rows so the last (most recently added) image path is returned
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // For a plain path, parsing and toString give back the same text, so this is the
                // DATA path.
                Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                picturePath = uri.toString();
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return picturePath;
    }

    public static Bitmap blur(Bitmap bitmap, int radius) {
        return bitmap;
    }

    public static Bitmap getBitmapFromPath(String picturePath) {
        // Full-size decode; BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(picturePath);
    }

    public static Bitmap getBitmapFromPathAndResize(String picturePath, int newSize) {

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the bounds are read, so no pixels are allocated; the file is opened again below
            // because this pass consumes the stream.
            o.inJustDecodeBounds = true;

            File pictureFile = new File(picturePath);
            BitmapFactory.decodeStream(new FileInputStream(pictureFile), null, o);

            //Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles scale while both halved sides stay at least newSize, e.g. 4000x3000 with
            // 500: 2000x1500 and 1000x750 pass, 500x375 fails, so scale is 4.
            while (o.outWidth / scale / 2 >= newSize &&
                    o.outHeight / scale / 2 >= newSize) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The decoder keeps every scale-th pixel in each direction, giving 1000x750 in that
            // example.
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(pictureFile), null, o2);

        } catch (FileNotFoundException e) {
        }
        // Reached only when the file is missing; an unreadable image gives null from decodeStream
        // instead.
        return null;
    }

    public static void saveBitmapToSD(Bitmap bmp, String imgPath) throws IOException {
        File f = new File(imgPath);
        FileOutputStream os = new FileOutputStream(f);
        // PNG is lossless, so the quality argument is ignored; an existing file at imgPath is
        // overwritten.
        bmp.compress(Bitmap.CompressFormat.PNG, 90, os);
        os.flush();
        os.close();
    }

    public static void openImageInGallery(Activity act, String picture) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + picture), "image/*");
        act.startActivity(i);
    }

    public static Bitmap getBitmapFromAsset(Context ctx, String strName) throws IOException {
        AssetManager assetManager = ctx.getAssets();
        InputStream istr = assetManager.open(strName);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        return bitmap;
    }


    public static String toBase64(String mCurrentPhotoPath) {
        Bitmap bm = BitmapFactory.decodeFile(mCurrentPhotoPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Recompresses at JPEG quality 100, so the output is not the original file bytes.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] b = baos.toByteArray();

        // Base64.DEFAULT wraps lines, so the string contains newlines.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Throws IllegalArgumentException if the provider lacks the DATA column; finally still
            // closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
