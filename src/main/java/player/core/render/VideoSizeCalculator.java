/*
 * Fits a video's width and height to an aspect ratio and a source rotation, both stored through
 * update. computeSize swaps the dimensions for sideways sources, corrects them to the ratio and,
 * in CROP mode, enlarges them to cover the input box. Until a positive ratio is stored, it returns
 * the input unchanged.
 */
package player.core.render;

import android.util.Pair;

import player.media.ScaleMode;

public class VideoSizeCalculator {
    // 视频宽高比(width / height)
    private float aspectRatio;

    // 输入视频原生旋转角度
    private int inputRotation;

    // 输出视频旋转角度
    private int outputRotation;

    public VideoSizeCalculator() {
        inputRotation = -1;
        aspectRatio = -1.0f;
    }

    private void normalizeRotation(int targetRotation) {
        // Rounds to the nearest multiple of 90 in the range 0..270, e.g. 100 gives (100+405)/90 =
        // 5 and 5 % 4 = 1, so 90; since update already normalizes its input, the result equals
        // inputRotation.
        outputRotation = ((targetRotation + 360 + 45) / 90 % 4) * 90;
    }

    public int getOutputRotation() {
        return outputRotation;
    }

    public Pair<Integer, Integer> computeSize(int width, int height, ScaleMode mode) {
        if (aspectRatio <= 0.0f) {
            return new Pair<>(width, height);
        }

        int finalWidth;
        int finalHeight;

        // 根据原始视频旋转度纠正宽高
        if (inputRotation % 180 == 90) {
            // At 90 or 270 degrees the frame is sideways, so width and height trade places.
            finalWidth = height;
            finalHeight = width;
        } else {
            finalWidth = width;
            finalHeight = height;
        }

        // 按宽高比调整
        float expectedRatio = aspectRatio;
        float givenRatio = finalWidth / (float) finalHeight;
        // Relative mismatch, e.g. ratio 1.5 against 1440x1080 (1.333) gives 0.125.
        float ratioDelta = expectedRatio / givenRatio - 1.0f;
        // Under 10% the side that is too short is stretched, which can pass the input size, e.g.
        // ratio 1.4 on 1440x1080 gives width 1080*1.4 = 1512; at 10% or more the other side
        // shrinks to fit inside, e.g. 0.125 gives height 1440/1.5 = 960.
        if (Math.abs(ratioDelta) < 0.1) {
            // 调整误差在允许的范围内, 按宽或高缩放
            if (ratioDelta > 0) {
                // 实际上想要宽一些, 按高度缩放
                finalWidth = (int) (finalHeight * aspectRatio);
            } else {
                // 实际上想要高一些, 按宽度缩放
                finalHeight = (int) (finalWidth / aspectRatio);
            }
        } else {
            // 调整误差过大, 在原尺寸内缩放
            if (ratioDelta > 0.0f) {
                // 实际上想要宽一些, 按宽度缩放
                finalHeight = (int) (finalWidth / aspectRatio);
            } else {
                // 实际上想要高一些, 按高度缩放
                finalWidth = (int) (finalHeight * aspectRatio);
            }
        }

        if (mode != null && mode == ScaleMode.CROP && finalWidth != 0 && finalHeight != 0) {
            // 按裁剪缩放进行调整
            // 比例仍然需要纠正, 但是对较小的一边进行超出裁剪
            float finalRatio = finalWidth / (float) finalHeight;
            // Compares with the unswapped input size: 1440x960 against 1440x1080 has a height that
            // is too small, so the width becomes 1.5*1080 = 1620 and the height 1080.
            if (finalWidth < width) {
                // 宽度太小, 按照宽度放大
                finalHeight = (int) (width / finalRatio);
                finalWidth = width;
            } else if (finalHeight < height) {
                // 高度太小, 按照高度放大
                finalWidth = (int) (finalRatio * height);
                finalHeight = height;
            }
        }

        return new Pair<>(finalWidth, finalHeight);
    }

    public boolean update(int rotation, float ratio) {
        // Adding 3600 lifts negatives down to -3600 into range, and +45 rounds to the nearest
        // quarter turn, e.g. -80 gives 3565/90 = 39, then 3510 % 360 = 270.
        rotation = (rotation + 3600 + 45) / 90 * 90 % 360;
        // Exact float comparison; false tells the caller that nothing changed.
        if (inputRotation == rotation && ratio == aspectRatio) {
            return false;
        }

        inputRotation = rotation;
        aspectRatio = ratio;
        normalizeRotation(inputRotation);
        return true;
    }
}
