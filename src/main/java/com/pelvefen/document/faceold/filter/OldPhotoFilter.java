/*
 * Blends a photo with an overlay texture and fades it toward grey. Each pixel is multiplied by the
 * overlay, except where the overlay's red is exactly 0, such as transparent parts of the mask
 * layer; there white is used, so the photo shows through. The product is then mixed between its
 * luminance and its colour by the uniform old. A value of 1 keeps full colour, and 0.6 gives 60%
 * colour and 40% grey.
 */
package com.pelvefen.document.faceold.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class OldPhotoFilter extends GPUImageTwoInputFilter {

    private int oldUniformLocation;
    private float intensity;

    public OldPhotoFilter(float intensity) {
        super(
                "varying highp vec2 textureCoordinate;\n" +
                        " varying highp vec2 textureCoordinate2;\n" +
                        "\n" +
                        "uniform mediump float old;\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform sampler2D inputImageTexture2;\n" +
                        " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                        " if(overlay.r == 0.0){overlay = vec4(1.0,1.0,1.0,1.0);} \n" +
                        "     mediump vec4 other = base * overlay;\n" +
                        "    lowp float luminance = dot(other.rgb, luminanceWeighting);\n" +
                        "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
                        "    gl_FragColor = vec4(mix(greyScaleColor, other.rgb, old), other.w);\n" +
                        " }"
        );
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform location exists only once the program is built, so onInitialized pushes the
        // intensity after this lookup.
        oldUniformLocation = GLES20.glGetUniformLocation(getProgram(), "old");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    /**
     * Keeps the value so that later onInitialized() calls reapply it.
     */
    public void setIntensity(float oldIntensity) {
        intensity = oldIntensity;
        setFloat(oldUniformLocation, oldIntensity);
    }

}
