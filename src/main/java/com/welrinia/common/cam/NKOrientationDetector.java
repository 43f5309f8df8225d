/*
 * Keeps the last orientation reported by the system orientation listener, so callers can poll it.
 * It updates only while the listener is enabled and reads 0 before the first event.
 */
package com.welrinia.common.cam;

import android.content.Context;
import android.view.OrientationEventListener;

public class NKOrientationDetector extends OrientationEventListener {
	int Orientation;

	public NKOrientationDetector(Context context)
    {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
    	Orientation=orientation;
    }
    public int getOrientation(){
    	return Orientation;
    }

}
