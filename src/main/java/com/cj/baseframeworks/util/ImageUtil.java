/*
 * Shrinks and reorients images given by file path. getResizeBitmapFile makes sure the app's
 * external pictures folder exists and decodes the source through decodeSampledBitmap with a 480 or
 * 1024 pixel bound chosen by screen width. It then writes the result as a JPEG into that folder
 * under the source's file name. decodeSampledBitmap reads only the image bounds first, picks a
 * power-of-two sample size via calculateInSampleSize, and scales the decoded bitmap so its longer
 * side equals the bound when the original was at least that large. It then rotates the bitmap by
 * its EXIF orientation. Failures are logged and give null.
 */
package com.cj.baseframeworks.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.cj.baseframeworks.log.CJOGLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//**********************************************************************************************************************
// 이미지 유틸
//**********************************************************************************************************************
public class ImageUtil {
    public final static String TAG = "ImageUtil";

    /**
     * 선택한 파일 사이즈를 줄여서 새로운 파일 생성
     */
    public static File getResizeBitmapFile(Context context, String filePath) {
        try {
            // 로컬 폴더 만들기
            File saveFile = requestImageDirectory(context);
            // Null comes back only when the folder lookup threw, and then nothing is written.
            if (saveFile == null) {
                return null;
            }
            // 파일 이름만 가져오기
            String filename = filePath.substring(filePath.lastIndexOf("/"));

            // 내부에 파일 생성
            File imgFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + filename);

            // 사이즈 줄이기
            Bitmap resizeBitmap = null;
            // Screens 480 pixels wide or narrower get a 480 bound and others get 1024; the bound
            // limits the image's longer side.
            if (SystemUtil.getDeviceWidth(context) <= 480) {
                resizeBitmap = decodeSampledBitmap(filePath, 480);
            } else {
                resizeBitmap = decodeSampledBitmap(filePath, 1024);
            }

            // output stream에 생성 (파일 이름, 모드)
            FileOutputStream out = new FileOutputStream(imgFile);

            try {
                // 압축 (파일명, 퀄리티, file output stream)
                resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                // output stream 내보내기
                out.flush();
            } finally {
                // output stream close
                out.close();
            }

            // bitmap 객체 해제
            resizeBitmap.recycle();
            System.gc();

            return imgFile;

        } catch (FileNotFoundException e) {
            CJOGLog.e(TAG, "getResizeBitmapFile() FileNotFoundException Error : " + e.getMessage());
        } catch (IOException e) {
            CJOGLog.e(TAG, "getResizeBitmapFile() IOException Error : " + e.getMessage());
        } catch (Exception e) {
            CJOGLog.e(TAG, "getResizeBitmapFile() Exception Error : " + e.getMessage());
        }
        return null;
    }

    /**
     * Bitmap Image 사이즈 조절
     */
    public static Bitmap decodeSampledBitmap(final String path, int calcImageSize) {
        // A null path or a missing file returns null before any decoding.
        if (path == null) {
            return null;
        }

        File file     = new File(path);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap     = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // 비트맵 만들기전 가져올 이미지의 사이즈를 체크
        BitmapFactory.decodeFile(path, options);

        // For example, a 4000-pixel longest side with a 1024 bound gives 2. The image is decoded
        // at about 2000 pixels and then scaled by 0.512 to 1024.
        int scale = ImageUtil.calculateInSampleSize(options, calcImageSize);
        // The sample size is 0 when the image is smaller than the bound, so no subsampling or
        // rescaling happens and the image keeps its size.
        if (scale >= 1) {
            options.inSampleSize = scale;
        }
        options.inJustDecodeBounds = false;

        int rotateBy = 0;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return bitmap;
            }

            // The decoded bitmap carries no orientation, so the EXIF tag is read from the file
            // separately.
            ExifInterface exif     = new ExifInterface(path);
            String        exifValue = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (exifValue != null) {
                // A non-numeric tag throws NumberFormatException, which the general catch turns
                // into null.
                int exifValueInt = Integer.parseInt(exifValue);
                if (exifValueInt == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotateBy = 90;
                } else if (exifValueInt == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotateBy = 180;
                } else if (exifValueInt == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotateBy = 270;
                }
            }
            if (scale >= 1) {
                // Scaling by bound over longest side brings the longer side to exactly the bound,
                // e.g. 1024 / 2000 = 0.512.
                float resizeRate = getResizeRate(bitmap, calcImageSize);
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.round(bitmap.getWidth() * resizeRate),
                        Math.round(bitmap.getHeight() * resizeRate), true);
                // createScaledBitmap can return the same object when the size does not change, and
                // recycling it then would destroy the result.
                if (scaleBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = scaleBitmap;
                    System.gc();
                }
            }

            if (rotateBy > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateBy);

                // The rotation matrix swaps width and height for 90 and 270 degrees, and the
                // unrotated source is recycled afterwards.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
                System.gc();
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            // An out-of-memory error during decoding or scaling is caught here and yields null
            // instead of crashing.
            CJOGLog.e(TAG, "docodeSampleBitmap() OutOfMemoryError  : " + e.getMessage());
            System.gc();
        } catch (IOException e) {
            CJOGLog.e(TAG, "docodeSampleBitmap() IOExceptionError : " + e.getMessage());
        } catch (Exception e) {
            CJOGLog.e(TAG, "docodeSampleBitmap() ExceptionError : " + e.getMessage());
        }
        return null;
    }

    /**
     * Bitmap Image 리사이즈 비율
     */
    private static float getResizeRate(Bitmap image, int maxPixel) {
        int maxSize = Math.max(image.getWidth(), image.getHeight());

        // The result exceeds 1 for images smaller than maxPixel, but the caller applies it only
        // when sampling was chosen.
        return (float) maxPixel / (float) maxSize;
    }

    /**
     * 이미지 사이즈 조정을 위한 비율 산출
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        // Raw height and width of image
        final int height  = options.outHeight;
        final int width   = options.outWidth;
        int       inSample = 1;

        int maxImageSize = Math.max(height, width);

        // The log ratio with base 0.5 equals log2(longest side / maxSize), floored and raised back
        // to a power of two. For 4000 against 1024 that is floor(1.97) = 1, giving 2. For 600
        // against 1024 it is floor(-0.77) = -1, giving 0.5, which truncates to 0.
        inSample = (int) Math.pow(2d, (int) Math.floor(Math.log((double) maxSize / (double) maxImageSize) / Math.log(0.5d)));

        return inSample;
    }

    /**
     * 로컬 폴더 만들기
     */
    private static File requestImageDirectory(Context context) {
        try {
            String folderName = "";

            // The folder is the app-specific external Pictures directory, which is the same
            // location getResizeBitmapFile writes into.
            File folder = new File(folderName + context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            if (!folder.isDirectory() || !folder.exists()) {
                folder.mkdirs();
            }
            return folder;
        } catch (Exception e) {
            CJOGLog.e(TAG, "requestImageDirectory() Exception error : " + e.getMessage());
        }
        return null;
    }
}
