package com.sg.mivilix.yd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: lockCanvas gives a Canvas on a bitmap, so that GCanvas's own DrawThread
 * paints for real; each posted frame is copied to the screen bitmap.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {

	static final class BitmapHolder extends FakeSurfaceHolder {
		final Bitmap back = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		final Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas() {
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (screen) {
				new Canvas(screen).drawBitmap(back, 0, 0, null);
			}
		}
	}

	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public BitmapHolder getFakeSurfaceHolder() {
		return holder;
	}
}
