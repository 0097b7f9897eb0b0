// Stand-in for the location service's client library (a device service that can't be had here).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
