package com.selmemex.smart_movement.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;

import com.selmemex.smart_movement.main.settings.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera set-up and photo handling for the remote camera screen.
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

	// 照片最长边不超过此值
	private static final int MAX_PICTURE_SIDE = 1920;

	/**
	 * How far the phone is turned clockwise from upright, 0, 90, 180 or 270, from the
	 * accelerometer. rotatePicture uses it, so a photo taken with the phone sideways stands up.
	 */
	private static int orientation = 0;

	public static SensorEventListener mySensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			if (Math.abs(y) >= Math.abs(x)) {
				orientation = y >= 0 ? 0 : 180;
			} else {
				orientation = x < 0 ? 90 : 270;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Decodes the JPEG, scaled down by powers of two until the longer side is at most
	 * MAX_PICTURE_SIDE.
	 */
	public static Bitmap compressPicture(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / sample > MAX_PICTURE_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Turns the picture as the camera's mounting and the phone's position need. cameraType is
	 * the camera id, 0 back and 1 front.
	 */
	public static Bitmap rotatePicture(Bitmap bmp, int cameraType) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraType, info);
		int degrees;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			degrees = (info.orientation - orientation + 360) % 360;
		} else {
			degrees = (info.orientation + orientation) % 360;
		}
		if (degrees == 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Saves the picture as fileName.jpg in the app's pictures folder, tells the media scanner,
	 * and returns the file's Uri (null when writing fails).
	 */
	public static Uri savePicture(CameraActivity activity, Bitmap bmp, String fileName) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, fileName + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Uri uri = Uri.fromFile(file);
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		return uri;
	}

	public static void setBackCamera(CameraActivity activity, Camera camera, int width, int height) {
		setCamera(activity, camera, 0, width, height);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
	}

	public static void setFrontCamera(CameraActivity activity, Camera camera, int width, int height) {
		setCamera(activity, camera, 1, width, height);
	}

	/**
	 * Preview turned to the screen, JPEG pictures, and preview and picture sizes whose shape is
	 * nearest to width x height (width the longer side).
	 */
	private static void setCamera(CameraActivity activity, Camera camera, int cameraId, int width, int height) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// the front preview is mirrored
			camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
		} else {
			camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		}

		Camera.Parameters parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		Camera.Size preview = getBestSize(parameters.getSupportedPreviewSizes(), width, height);
		if (preview != null) {
			parameters.setPreviewSize(preview.width, preview.height);
		}
		Camera.Size picture = getBestSize(parameters.getSupportedPictureSizes(), width, height);
		if (picture != null) {
			parameters.setPictureSize(picture.width, picture.height);
		}
		camera.setParameters(parameters);
	}

	/**
	 * The size with the nearest aspect ratio; among equal ratios the one nearest in width.
	 */
	private static Camera.Size getBestSize(List<Camera.Size> sizes, int width, int height) {
		if (sizes == null || height == 0) {
			return null;
		}
		double ratio = (double) width / height;
		Camera.Size best = null;
		double bestRatioDiff = Double.MAX_VALUE;
		int bestWidthDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratioDiff = Math.abs((double) size.width / size.height - ratio);
			int widthDiff = Math.abs(size.width - width);
			if (ratioDiff < bestRatioDiff - 0.01
					|| (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && widthDiff < bestWidthDiff)) {
				best = size;
				bestRatioDiff = ratioDiff;
				bestWidthDiff = widthDiff;
			}
		}
		return best;
	}
}
