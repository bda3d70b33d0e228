/*
 * Lets a Unity game take a photo or pick one from the gallery, then optionally square-crop it,
 * scale it to fit a requested box and save it as JPEG over the requested path. openCamera and
 * openAlbum store the target path, box size and request kind, then ask for permission before
 * launching the system camera or picker. The host must forward onActivityResult, which routes by
 * request code through readyToCrop, beginCrop and handleCrop to resizePicture, and then doCallback
 * sends the path to the game. I_init must run first, because every launch and file call uses the
 * stored Activity.
 */
package com.soundcloud.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelvero.jz3d.GYPermissionHelper;
import com.pelvero.jz3d.UnityMessageSender;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.sdk.api.ICameraApi;
import com.pelvero.jz3d.utils.LogUtil;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;
import com.soundcloud.android.crop.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class CameraManager implements ICameraApi
{
    private static final String TAG = "CameraManager";
    /**
     * Static, so all instances share it; onSaveInstanceState stores it so the path can be restored
     * if the host Activity is recreated while the other app is open.
     */
    private static String mPhotoSrc = "";//用于定位图片路径
    private Activity mCurAct = null;//宿主Activity

    private Uri mUri = null;//图片保存地址
    private int mShowW = 1;//图片显示宽
    private int mShowH = 1;//图片显示高

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static int OPTION_CAMERA = 101;//相机参数
    private static int OPTION_ALBUM = 102;//相册参数
    private static int OPTION_CAPTURE = 103;
    /**
     * Chooses which game message doCallback sends; it stays 0 until an open call, and then
     * doCallback sends nothing.
     */
    private int mOption = 0;//用于分配回调

    /**
     * Only openAlbum changes this; the camera result always goes through readyToCrop.
     */
    private boolean mNeedCrop=true;//是否需要裁剪

    @Override
    public void I_init(Activity act)
    {
        mCurAct = act;
    }

    /**
     * Camera and album share the crop and resize steps, so mOption is the only thing that tells
     * the two results apart.
     */
    private void doCallback(String url)
    {
        if (mOption == OPTION_CAMERA)
        {
            UnityMessageSender.sendToGame("OnOpenCameraResult",url);
        }else if(mOption == OPTION_ALBUM)
        {
            UnityMessageSender.sendToGame("OnOpenAlbumResult",url);
        }
    }

    private void readyToCrop()
    {
        if (mUri == null) //如果Uri还是为空，则采取路径定位
        {
            // Fallback for the camera result, where mUri was cleared and the photo is the file at
            // mPhotoSrc.
            if (!mPhotoSrc.equals(""))
            {
                //定位Uri
                mUri = getFileUri(mPhotoSrc);
            }
            else
            {
                // With neither a Uri nor a path, the game is told through showTips and no crop
                // starts.
                showTips();
                return;
            }

        }
        //开始裁剪
        if (mUri != null)
            beginCrop(mUri);
    }

    /**
     * After a successful crop, the cropped file is scaled and the game is told; a crop error is
     * only logged, and any other result code sends nothing.
     */
    private void handleCrop(int resultCode, Intent result)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            resizePicture(Crop.getOutput(result));
        }
        else if (resultCode == Crop.RESULT_ERROR)
        {
            Log.e(TAG, "crop error");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("mPhotoSrc", mPhotoSrc);
    }

    @Override
    public void onRestoreInstanceState(Bundle save)
    {
        // A path already set in this instance wins over the saved one.
        if (mPhotoSrc.equals(""))
        {
            mPhotoSrc = save.getString("mPhotoSrc");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled camera, picker or crop is ignored, so the game gets no result message.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == OPTION_CAMERA)
            {
                // Cleared so readyToCrop builds the Uri from the file the camera wrote, not from a
                // Uri left by an earlier album pick.
                mUri = null;
                // Same default path that setPhotoSrc gives _openCamera, so the crop reads the file
                // the camera was told to write.
                if (mPhotoSrc.equals(""))
                {
                    File file = mCurAct.getExternalFilesDir(null);
                    if (file == null)
                    {
                        showTips();
                        return;
                    }
                    try
                    {
                        mPhotoSrc = file.getAbsolutePath() + "/photo/temp_photo";
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                readyToCrop();

            }
            else if (requestCode == OPTION_ALBUM)
            {
                // With no data, mUri keeps whatever value it had before.
                if (data != null)
                {
                    mUri = data.getData();
                }

                if (mUri != null)
                {
                    try
                    {
                        // Copies the picked image to mPhotoSrc, because beginCrop and
                        // resizePicture read from that path; a failed copy is only printed and the
                        // flow goes on.
                        FileUtils.copyFile(FileUtils.getPath(mCurAct, mUri),mPhotoSrc);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Without cropping, the copied file's path is sent as it is, with no scaling.
                if(mNeedCrop)
                    readyToCrop();
                else
                    doCallback(mPhotoSrc);
            }
            else if (requestCode == Crop.REQUEST_CROP)
            {
                handleCrop(resultCode, data);
            }
        }
    }

    @Override
    public void captureScreen(String photoSrc, int w, int h)
    {
    }

    @Override
    public void openCamera(String photoSrc, int w, int h)
    {
        // Stored before the permission request, because the camera result arrives later in
        // onActivityResult and reads these fields.
        mPhotoSrc = photoSrc;
        mShowW = w;
        mShowH = h;
        mOption = OPTION_CAMERA;

        GYPermissionHelper.openCamera(new IAction(){
            @Override
            public void onAction(int result, List<PermissionParam> necessaryDeniedList, List<PermissionParam> unnecessaryDeniedList) {
                // The camera opens only when the unnecessary-denied list is empty; neither result
                // nor the necessary-denied list is read here.
                if(unnecessaryDeniedList.size()>0)
                {
                    LogUtil.LOGD("onAction: 用户拒绝使用相机");
                }
                else
                {
                    _openCamera();
                }
            }
        }, mCurAct);
    }

    @Override
    public void openAlbum(String photoSrc, int w, int h)
    {
        mPhotoSrc = photoSrc;
        mShowW = w;
        mShowH = h;
        mOption = OPTION_ALBUM;

        //判断下参数
        mNeedCrop = w>0 && h>0;

        // mNeedCrop was just set, so a width or height of zero or less, such as 0 by 300, skips
        // crop and resize for the picked image.
        GYPermissionHelper.openAlbum(new IAction(){
            @Override
            public void onAction(int result, List<PermissionParam> necessaryDeniedList, List<PermissionParam> unnecessaryDeniedList) {
                if(unnecessaryDeniedList.size()<=0)
                {
                    _openAlbum();
                }
                else
                {
                    LogUtil.LOGD("onAction: 用户拒绝使用相册");
                }
            }
        }, mCurAct);
	}

    /**
     * EXTRA_OUTPUT makes the camera app write the full-size photo to mPhotoSrc instead of
     * returning a thumbnail in the result Intent.
     */
    private void _openCamera()
    {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (mPhotoSrc.equals(""))
        {
            setPhotoSrc();
        }

        File tempFile = null;
        try
        {
            tempFile = createImageFile();
        }
        catch (IOException ex)
        {
            LogUtil.LOGD("create temp photo failed");
        }

        Uri uri = null;
        // If no file could be made, the camera never opens and the game gets no message.
        if (tempFile != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mCurAct, mCurAct.getPackageName() + ".fileprovider", tempFile);
            } else {
                uri = Uri.fromFile(tempFile);
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            mCurAct.startActivityForResult(captureIntent, OPTION_CAMERA);
        }
    }

    private void _openAlbum()
    {
        // The chosen image comes back through onActivityResult as OPTION_ALBUM, with its Uri in
        // the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mCurAct.startActivityForResult(intent, OPTION_ALBUM);
    }

    /**
     * Default target inside the app's own external files folder; if that storage is unavailable,
     * mPhotoSrc is left unchanged.
     */
    public void setPhotoSrc()
    {
        File file = mCurAct.getExternalFilesDir(null);
        if (file == null)
        {
            return;
        }
        try
        {
            mPhotoSrc = file.getAbsolutePath() + "/photo/temp_photo";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This only builds the File object and makes its folder. The camera app writes the file
     * through EXTRA_OUTPUT.
     */
    private File createImageFile() throws IOException {
        File file = new File(mPhotoSrc);
        File parent = file.getParentFile();
        if (parent != null)
            parent.mkdirs();
        return file;
    }

    /**
     * Uses the same Android 7 Uri rule as _openCamera.
     */
    private Uri getFileUri(String photoSrc)
    {
        Uri uri = null;
        File file = new File(photoSrc);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mCurAct, mCurAct.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * The crop reads a copy of mPhotoSrc in the cache folder and writes to another cache file, and
     * its result returns as Crop.REQUEST_CROP; asSquare fixes a 1:1 crop frame. If the copy fails,
     * the error is only printed and the crop starts anyway.
     */
    private void beginCrop(Uri source)
    {
        Uri cropSource = Uri.fromFile(new File(mCurAct.getCacheDir(), "src"));
        Uri cropOutput = Uri.fromFile(new File(mCurAct.getCacheDir(), "dest"));
        try
        {
            FileUtils.copyFile(mPhotoSrc,cropSource.getPath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Crop.of(cropSource, cropOutput).asSquare().start(mCurAct);
    }

    public void resizePicture(Uri uri)
    {
        if (uri == null)
        {
            // A null Uri falls back to the file at mPhotoSrc.
            uri = Uri.fromFile(new File(mPhotoSrc));
        }
        Bitmap photo = null;
        try
        {
            photo = MediaStore.Images.Media.getBitmap(mCurAct.getContentResolver(), uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // An image that cannot be read sends nothing to the game, as a failed crop does.
        if (photo == null)
        {
            return;
        }
        int w = photo.getWidth();//获取bitmapWidth
        int h = photo.getHeight();//获取bitmapHeight
        float scaleWidth = ((float) mShowW) / w;//计算缩放比例
        float scaleHeight = ((float) mShowH) / h;
        // The smaller ratio keeps the whole image inside the box: for a 1000 by 500 photo and a
        // 200 by 200 box, the ratios are 0.2 and 0.4, so the scale is 0.2 and the result is 200 by
        // 100. A photo smaller than the box is scaled up.
        float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);//选择缩放
        try
        {
            ExifInterface exif = new ExifInterface(uri.getPath());

            // preRotate puts the EXIF rotation before the uniform scale, so the saved JPEG is
            // upright and needs no orientation tag.
            matrix.preRotate(CropUtil.exifToDegrees(exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 缩放图片动作
        Bitmap resizeBmp = Bitmap.createBitmap(photo,0,0,w, h, matrix, true);
        // With a scale of 1 and no rotation createBitmap returns photo itself, which is still saved.
        if (photo != resizeBmp && !photo.isRecycled())
        {
            photo.recycle();
        }

        // 保存修改后的图片
        File outFile = new File(mPhotoSrc);
        // The JPEG at quality 100 replaces the file at mPhotoSrc.
        try
        {
            FileOutputStream out = new FileOutputStream(outFile);
            if (resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, out))
            {
                out.flush();
                out.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs in finally, so the game gets the path even when writing the file fails.
            doCallback(mPhotoSrc);
        }
    }

    /**
     * Sends the game an OnExtraAPI message whose JSON flag is 1009, used when there is no path to
     * work with.
     */
    private void showTips()
    {
        try
        {
            JSONObject jo = new JSONObject();
            jo.put("flag", 1009);
            UnityMessageSender.sendToGame("OnExtraAPI",jo.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
