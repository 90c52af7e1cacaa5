/*
 * Ages a face photo by overlaying a wrinkle mask sized to the first detected face and running
 * OldPhotoFilter over the result. applyOldMask picks the mask and colour intensity from the age
 * and rejects turned faces. drawMask then places the scaled mask on a transparent layer the size
 * of the photo, and GPUImage renders photo and layer together. The static maskStep and maskScale
 * are shared by every call.
 */
package com.pelvefen.document.faceold.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.happylife.face_plus.bean.Face;
import com.happylife.face_plus.bean.FaceplusDetectResult;
import com.happylife.face_plus.bean.Point;
import com.pelvefen.document.R;
import com.pelvefen.document.faceold.face.bean.FaceDetectResult;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class OldMaskRenderer {

    public static float maskStep = 0.05f;
    public static float maskScale = 0.8f;

    /**
     * 渲染覆膜效果
     */
    public static Bitmap applyOldMask(Context context, Bitmap sourceBitmap, FaceDetectResult detectResult, int age) {
        // Intensity is maskScale less one maskStep per decade above 20, giving 0.8, 0.75, 0.7,
        // 0.65 and 0.6 for ages 20 to 60. Any other age keeps the age-20 mask and 0.8.
        float intensity = maskScale;
        int maskResourceId = R.drawable.old_mask_20;
        switch (age) {
            case 20:
                maskResourceId = R.drawable.old_mask_20;
                intensity -= maskStep * 0;
                break;
            case 30:
                maskResourceId = R.drawable.old_mask_40;
                intensity -= maskStep;
                break;
            case 40:
                maskResourceId = R.drawable.old_mask_60;
                intensity -= 2 * maskStep;
                break;
            case 50:
                maskResourceId = R.drawable.old_mask_80;
                intensity -= 3 * maskStep;
                break;
            case 60:
                maskResourceId = R.drawable.old_mask_99;
                intensity -= 4 * maskStep;
                break;
        }

        FaceplusDetectResult result = detectResult.getDetectResult();
        // Only the first face is used. With no face, or a pitch or yaw beyond 20 degrees either
        // way, null is returned and no filter runs.
        if (result.getFaces().size() > 0) {
            Face face = result.getFaces().get(0);
            if (Math.abs(face.getAttributes().getHeadpose().getPitch_angle()) > 20) {
                return null;
            }
            if (Math.abs(face.getAttributes().getHeadpose().getYaw_angle()) > 20) {
                return null;
            }
            float roll = face.getAttributes().getHeadpose().getRoll_angle();
            float yaw = face.getAttributes().getHeadpose().getYaw_angle();
            Point leftContour = face.getLandmark().getContour_left1();
            Point rightContour = face.getLandmark().getContour_right1();

            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setImage(sourceBitmap);

            Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskResourceId);
            // The mask width is the span between the first left and right contour points, and its
            // height is 1.6 times the face rectangle's height.
            Bitmap maskLayer = drawMask(sourceBitmap, maskBitmap,
                    rightContour.getX() - leftContour.getX(),
                    face.getFace_rectangle().getHeight() * 1.6f,
                    roll, leftContour, yaw);

            OldPhotoFilter filter = new OldPhotoFilter(intensity);
            filter.setBitmap(maskLayer);
            gpuImage.setFilter(filter);
            return gpuImage.getBitmapWithFilterApplied();
        } else {
            return null;
        }
    }

    /**
     * 将Mask绘制到与源图片等大的透明图片上
     *
     * @param width      人脸宽度
     * @param height     人脸高度
     * @param roll       roll角
     * @param start      起始绘制位置
     * @param yaw        yaw角
     */
    private static Bitmap drawMask(Bitmap bitmap, Bitmap maskBitmap, float width, float height, float roll, Point start, float yaw) {
        Matrix matrix = new Matrix();
        // The x scale is width / mask width × 1.2 and the y scale is height / mask width × 0.8. A
        // 200-pixel face width on a 400-pixel mask gives an x scale of 0.5 × 1.2 = 0.6.
        float scaleWidth = width / maskBitmap.getWidth();
        float scaleHeight = height / maskBitmap.getWidth();

        scaleWidth *= 1.2f;
        scaleHeight *= 0.8f;

        matrix.postScale(scaleWidth, scaleHeight);
        maskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0, maskBitmap.getWidth(),
                maskBitmap.getHeight(), matrix, true);

        // The layer matches the source size so it lines up with the photo as the filter's second
        // texture; pixels outside the mask stay transparent.
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // The mask starts 10% of the face width left of the left contour point and 45% of the face
        // height above it.
        canvas.drawBitmap(maskBitmap,
                start.getX() - width * 0.1f,
                start.getY() - height * 0.45f, null);
        canvas.save();
        canvas.restore();
        return target;
    }

}
