// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public abstract class RokonActivity extends Activity {
	private final Handler loop = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		public void run() {
			f e = f.i();
			if (e != null && !e.frozen) {
				f.a_3 = f.u();
				d();
				e.step(f.a_3);
			}
			loop.postDelayed(this, 20);
		}
	};

	public void a() {}
	public void b() {}
	public void c() {}
	public void d() {}
	public void a(GL10 gl) {}
	public void a(l hotspot) {}
	public void b(l hotspot) {}
	public void c(l hotspot) {}
	public void a(int x, int y, boolean onHotspot) {}
	public void b(int x, int y, boolean onHotspot) {}
	public void a(int x, int y) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		f.a_3 = f.u();
		a();
		b();
		c();
		loop.postDelayed(frame, 20);
	}

	/** Creates the engine for this activity and shows the layout res/layout/main.xml; no loading image is drawn. */
	public void a(String loadingImage) {
		f.instance = new f(this);
		f.b = getResources().getDisplayMetrics().widthPixels;
		f.c = getResources().getDisplayMetrics().heightPixels;
		setContentView(getResources().getIdentifier("main", "layout", getPackageName()));
	}

	@Override
	protected void onDestroy() {
		loop.removeCallbacks(frame);
		super.onDestroy();
	}

	/** Touches in game coordinates (the 320x480 game stretched over the screen). */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		f e = f.i();
		int x = (int) (event.getX() * e.m() / f.b), y = (int) (event.getY() * e.n() / f.c);
		l spot = e.hotspotAt(x, y);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (spot != null) {
				b(spot);
				a(spot);
				if (e.scene != null) e.scene.dispatch(spot);
			}
			a(x, y, spot != null);
			break;
		case MotionEvent.ACTION_MOVE:
			if (spot != null) a(spot);
			b(x, y, spot != null);
			break;
		case MotionEvent.ACTION_UP:
			if (spot != null) c(spot);
			a(x, y);
			break;
		}
		return true;
	}
}
